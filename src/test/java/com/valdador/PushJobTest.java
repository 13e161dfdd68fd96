/*
 * Drives the push and polling services under Robolectric against the host server, then checks
 * stored preferences, notifications, alarms and the push screen. PushService starts MyPushService,
 * and each connection ends by setting a PushTest alarm. The tests create each started service by
 * hand and watch alarmTarget to know a connection is over. The last message id in Preferences
 * carries state between connections, and PushDisplayActivity's entries are static, so tests set
 * both to a known start. open shows the push screen for one check and always backs out, and poll
 * performs one MyPollingService run.
 */
package com.valdador;

import static com.valdador.host.HostApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.DB.DB;
import com.Download.DownloadPool;
import com.Melvirex.MyPollingService;
import com.Melvirex.MyPushService;
import com.Melvirex.PushDisplayActivity;
import com.Melvirex.PushTest;
import com.Zennenex.Preferences;
import com.valdador.Blog.BlogActivity;
import com.valdador.Gig.GigActivity;
import com.valdador.PushService.PushService;
import com.valdador.host.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

	private final Application _app = RuntimeEnvironment.getApplication();
	/**
	 * Managers taken from the application itself, so their shadows see what the services post and
	 * schedule.
	 */
	private final NotificationManager _manager = (NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final ShadowNotificationManager _notes = shadowOf(_manager);
	private final ShadowAlarmManager _alarms = shadowOf((AlarmManager) _app.getSystemService(Context.ALARM_SERVICE));

	/**
	 * A gig with fixed venue, date, country and image; only id, title and city vary, and city is
	 * what the polling test's nearness check turns on.
	 */
	private static String gig(String id, String title, String city) {
		return "<Gig><Id>" + id + "</Id><Title>" + title + "</Title><Venue>Hall</Venue><Eventdate>2030-01-01</Eventdate>"
				+ "<Country>India</Country><Url>/files/gig1.png</Url><City>" + city + "</City></Gig>";
	}

	/**
	 * Class name of the component targeted by the next scheduled alarm's PendingIntent, or null
	 * when none is scheduled; peeking leaves the alarm in place.
	 */
	private String alarmTarget() {
		ShadowAlarmManager.ScheduledAlarm alarm = _alarms.peekNextScheduledAlarm();
		return alarm == null ? null : shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
	}

	/** Opens the push screen, hands its rows to the check, then leaves it. */
	private void open(Intent intent, java.util.function.Consumer<ListAdapter> check) {
		PushDisplayActivity screen = Robolectric.buildActivity(PushDisplayActivity.class, intent).setup().get();
		try {
			check.accept(((ListView) screen.findViewById(R.id.push_list)).getAdapter());
		} finally {
			screen.onBackPressed(); // stops the screen's polling
		}
	}

	private static String row(ListAdapter adapter, int i) {
		// Builds row i with no convertView or parent and returns its text.
		return ((TextView) adapter.getView(i, null, null).findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void pushStreamsChangesToEntriesAndANotificationUntilPushIsOff() {
		// Starting from id 0 makes every message the server holds new.
		new Preferences(_app).set("push_last_message_id", "0");
		server().apply("<c>" + gig("7", "Night", "Kanpur")
				+ "<Comment><Id>3</Id><BlogId>1</BlogId><CommentText>Hi</CommentText></Comment></c>");

		// Starting PushService must start MyPushService. Robolectric only records started
		// services, so the test creates MyPushService itself from that intent.
		ServiceController<PushService> push = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		Intent started = shadowOf(_app).getNextStartedService();
		assertEquals(MyPushService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(MyPushService.class, started).create();
		// A connection counts as over once it has set an alarm and posted a notification.
		Wait.until("the push connection to end", 15000,
				() -> alarmTarget() != null && !_notes.getAllNotifications().isEmpty());
		assertEquals(PushTest.class.getName(), alarmTarget());
		// The gig and the comment are two messages, so the stored last id becomes 2.
		assertEquals("2", new Preferences(_app).get("push_last_message_id"));
		Notification note = _notes.getAllNotifications().get(0);
		Intent tap = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(PushDisplayActivity.class.getName(), tap.getComponent().getClassName());

		int[] count = new int[1];
		// The newest entry, the comment, comes first, and tapping each row opens its own screen.
		// count keeps the number of entries for the later check.
		open(tap, rows -> {
			count[0] = rows.getCount();
			assertEquals("Comment has been added", row(rows, 0));
			assertEquals("Gig has been added", row(rows, 1));
			rows.getView(0, null, null).performClick();
			assertEquals(BlogActivity.class.getName(), shadowOf(_app).getNextStartedActivity().getComponent().getClassName());
			rows.getView(1, null, null).performClick();
			assertEquals(GigActivity.class.getName(), shadowOf(_app).getNextStartedActivity().getComponent().getClassName());
		});

		// The next connection sends the stored id: only the new message arrives.
		_alarms.getNextScheduledAlarm(); // taken off, so the next connection's end shows
		// Same gig id with a new title, so this arrives as an update.
		server().apply("<c>" + gig("7", "Late Night", "Kanpur") + "</c>");
		Robolectric.buildService(MyPushService.class).create();
		Wait.until("the next connection to end", 15000, () -> alarmTarget() != null);
		// Only this one message is new, taking the id from 2 to 3; the screen gains exactly one
		// entry, at the top.
		assertEquals("3", new Preferences(_app).get("push_last_message_id"));
		open(tap, rows -> {
			assertEquals(count[0] + 1, rows.getCount());
			assertEquals("Gig has been updated", row(rows, 0));
		});

		while (shadowOf(_app).getNextStoppedService() != null)
			; // the connections stopped themselves
		// Destroying PushService must stop MyPushService and leave no alarm scheduled.
		push.destroy();
		assertEquals(MyPushService.class.getName(), shadowOf(_app).getNextStoppedService().getComponent().getClassName());
		assertNull(alarmTarget());
	}

	@Test
	public void aBurstOfCommentChangesArrivesWholeOverSuccessiveConnections() throws Exception {
		new Preferences(_app).set("push_last_message_id", "0");
		// The static entries field is reached through reflection, since the test cannot see it
		// otherwise.
		java.lang.reflect.Field entries = PushDisplayActivity.class.getDeclaredField("_updationIn");
		entries.setAccessible(true);
		entries.set(null, null); // the entries are static: start them empty, as a new process does
		StringBuilder added = new StringBuilder("<c>"), updated = new StringBuilder("<c>");
		// Six comments with ids 101 to 106, each sent once as added and once as updated, make
		// twelve messages.
		for (int id = 101; id <= 106; id++) {
			added.append("<Comment><Id>" + id + "</Id><BlogId>1</BlogId><CommentText>Hi</CommentText></Comment>");
			updated.append("<Comment><Id>" + id + "</Id><BlogId>1</BlogId><CommentText>Bye</CommentText></Comment>");
		}
		server().apply(added + "</c>"); // messages 1-6
		server().apply(updated + "</c>"); // messages 7-12: more than one 512-byte answer holds

		ServiceController<PushService> push = Robolectric.buildService(PushService.class).create();
		// At most three connections, ending early once the stored id reaches 12.
		for (int connection = 1; connection <= 3 && !"12".equals(new Preferences(_app).get("push_last_message_id")); connection++) {
			push.startCommand(0, connection); // push on again: a new connection from the last id handled
			Robolectric.buildService(MyPushService.class, shadowOf(_app).getNextStartedService()).create();
			Wait.until("connection " + connection + " to end", 15000, () -> alarmTarget() != null);
			_alarms.getNextScheduledAlarm(); // the PushTest alarm it set, taken off for the next one
		}
		assertEquals("12", new Preferences(_app).get("push_last_message_id"));
		open(new Intent(_app, PushDisplayActivity.class), rows -> {
			// The six updates are the newest messages, so rows 0 to 5 read updated and rows 6 to
			// 11 added.
			assertEquals(12, rows.getCount());
			for (int i = 0; i < 12; i++) // newest first
				assertEquals(i < 6 ? "Comment has been updated" : "Comment has been added", row(rows, i));
		});
		push.destroy();
	}

	@Test
	public void aConnectionTheServerHoldsWithoutDataEndsAtTheReadTimeout() throws Exception {
		java.lang.reflect.Field timeOut = MyPushService.class.getDeclaredField("_timeOut");
		timeOut.setAccessible(true);
		// Keeps the current timeout so the finally block can put it back.
		int given = timeOut.getInt(null);
		timeOut.setInt(null, 1000); // one second stands for the two minutes
		server().pushWait(30000); // the server holds the request open with nothing to send
		try {
			ServiceController<PushService> push = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
			Robolectric.buildService(MyPushService.class, shadowOf(_app).getNextStartedService()).create();
			// A connection that ends by timeout must still set the next PushTest alarm.
			Wait.until("the connection to time out and set the next alarm", 10000, () -> alarmTarget() != null);
			assertEquals(PushTest.class.getName(), alarmTarget());
			push.destroy();
		} finally {
			// The field is static, so restoring it and the server's wait keeps the short timeout
			// and long hold out of later tests.
			timeOut.setInt(null, given);
			server().pushWait(1000);
		}
	}

	@Test
	public void aSecondLocationRequestBeforeTheFixAddsNoActionThatStaysBehind() {
		new Polling(_app).stop(); // the pool's actions dropped: a new Polling starts it empty
		Polling polling = new Polling(_app);
		polling.updateUserLocation();
		polling.updateUserLocation(); // as start() twice does, before any location has come
		// The location arrives only after both requests, so both were pending together; afterwards
		// the pool must hold no location action.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(26.4499);
		here.setLongitude(80.3319);
		shadowOf((LocationManager) _app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse("a location action stays in the pool", new DownloadPool().containsAnyAction());
		polling.stop();
	}

	/** One run of the polling service as the alarm starts it; the run ends with its next alarm set. */
	private void poll() {
		// Running the main looper lets the broadcast or alarm start MyPollingService before its
		// intent is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(_app).getNextStartedService();
		assertEquals(MyPollingService.class.getName(), started.getComponent().getClassName());
		ServiceController<MyPollingService> run = Robolectric.buildService(MyPollingService.class, started).create();
		// The run is over once the service stops itself, and it must then have set the next
		// PushTest alarm.
		Wait.until("the polling run", 30000, () -> shadowOf(run.get()).isStoppedBySelf());
		run.destroy();
		assertEquals(PushTest.class.getName(), alarmTarget());
	}

	private boolean notified(String text) {
		shadowOf(android.os.Looper.getMainLooper()).idle(); // the services post it through the main thread
		for (Notification n : _notes.getAllNotifications())
			if (text.equals(String.valueOf(shadowOf(n).getContentText())))
				return true;
		return false;
	}

	private boolean gigNotified() {
		return notified("New gig has been added");
	}

	@Test
	public void pollingNotifiesAGigNearTheFixedPointOnceAndListsCommentChanges() {
		// The geocoder's answer for the fixed point: Kanpur, Uttar Pradesh (UP), India (IN).
		server().apply("<c><Place><Id>1</Id><Lat>26.4499</Lat><Lng>80.3319</Lng>"
				+ "<address_component><long_name>Kanpur</long_name><short_name>Kanpur</short_name></address_component>"
				+ "<address_component><long_name>Uttar Pradesh</long_name><short_name>UP</short_name></address_component>"
				+ "<address_component><long_name>India</long_name><short_name>IN</short_name></address_component></Place>"
				+ gig("2", "Far", "Lucknow") + "<Comment><Id>4</Id><BlogId>1</BlogId><CommentText>Yes</CommentText></Comment></c>");
		// The PushTest broadcast starts the first polling run; each later run is started by firing
		// the alarm the previous run set.
		_app.sendBroadcast(new Intent(_app, PushTest.class));
		poll();
		assertFalse(gigNotified()); // Lucknow is not near
		assertTrue(notified("Comment content has changed"));
		DB db = new DB(_app);
		// Besides the notification, the comment change is stored in the BlogComment table.
		assertTrue(db.recordExists(DB.TABLE.BlogComment.toString(), " `Id` = '4' "));

		server().apply("<c>" + gig("1", "Near", "Kanpur") + "</c>");
		// Notifications are cleared before each run, so the checks see only what that run posted.
		_manager.cancelAll();
		_alarms.fireAlarm(_alarms.peekNextScheduledAlarm());
		poll();
		assertTrue(gigNotified());
		// The notified gig is recorded in GigNotification; the far gig never is.
		assertTrue(db.recordExists(DB.TABLE.GigNotification.toString(), " `GigId` = '1' "));
		assertFalse(db.recordExists(DB.TABLE.GigNotification.toString(), " `GigId` = '2' "));

		server().apply("<c>" + gig("1", "Near again", "Kanpur") + "</c>");
		_manager.cancelAll();
		_alarms.fireAlarm(_alarms.peekNextScheduledAlarm());
		poll();
		// Gig 1 is already recorded in GigNotification, so its update brings no second
		// notification.
		assertFalse(gigNotified());

		// The push screen also lists, first, the comment change that polling found.
		open(new Intent(_app, PushDisplayActivity.class),
				rows -> assertEquals("Comment content has changed", row(rows, 0)));
	}
}
