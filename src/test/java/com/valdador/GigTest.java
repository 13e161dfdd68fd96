/*
 * Checks the gig list against gigs served by the StubServer. The screen starts empty and offers a
 * reload once the server has data. After that it lists gigs by date, opens a gig's url in the
 * browser, and asks to reload again each time it comes back to the front. A single test runs these
 * steps in order, and each step relies on the state the step before left.
 */
package com.valdador;

import static com.valdador.host.HostApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valdador.Blog.BlogActivity;
import com.valdador.Gig.GigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GigTest extends ScreenTest {

	/**
	 * Builds one gig as server XML. Venue, country and city are fixed, and an empty url gives a
	 * gig with nothing to open.
	 */
	private static String gig(String id, String title, String date, String url) {
		return "<Gig><Id>" + id + "</Id><Title>" + title + "</Title><Venue>Pier Nine</Venue><Eventdate>" + date
				+ "</Eventdate><Country>Australia</Country><Url>" + url + "</Url><City>Sydney</City></Gig>";
	}

	@Test
	public void gigsArriveByDateAndAChangedGigAsksToReloadWhileTheScreenIsInFront() {
		// The later gig comes first in the XML, so the list's order proves the sort by date.
		server().apply("<c>" + gig("1", "Harbour Lights", "2030-05-20", "/files/gig1.png")
				+ gig("2", "Opening Night", "2030-03-14", "") + "</c>");
		ActivityController<GigActivity> screen = Robolectric.buildActivity(GigActivity.class).setup();
		GigActivity gigs = screen.get();
		assertTrue(shows(gigs.getWindow().getDecorView(), _app.getString(R.string.no_gig_text)));

		AlertDialog asked = dialog("the reload dialog", null);
		assertEquals(_app.getString(R.string.new_content_reload_text), shadowOf(asked).getMessage());
		synced();
		click(asked.getButton(DialogInterface.BUTTON_POSITIVE));
		ListView list = gigs.findViewById(R.id.gig_list);
		assertEquals(2, list.getCount());
		View first = row(list, 0), second = row(list, 1);
		assertEquals("Opening Night", text(first, R.id.title));
		assertEquals("Thursday, March 14, 2030", text(first, R.id.event_date));
		assertEquals("Sydney", text(first, R.id.city));
		assertEquals("Monday, May 20, 2030", text(second, R.id.event_date));

		// A gig with an empty url only shows a toast. A gig with a url opens it with ACTION_VIEW,
		// the relative path joined to the server's base URL.
		first.performClick();
		assertEquals(_app.getString(R.string.nothing_to_display_text), ShadowToast.getTextOfLatestToast());
		second.performClick();
		Intent open = shadowOf(gigs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(server().baseUrl() + "/files/gig1.png", open.getDataString());
		// The view that showed a url, bound again to the gig without one, shows none.
		assertEquals("", text(list.getAdapter().getView(0, second, list), R.id.url));

		// Back from the browser, with a gig changed on the server meanwhile.
		server().apply("<c>" + gig("2", "Opening Night (sold out)", "2030-03-14", "") + "</c>");
		// Pausing and resuming, as on return from the browser, is enough for the screen to check
		// the server again and ask to reload.
		screen.pause().resume();
		AlertDialog again = dialog("the second reload dialog", asked);
		synced();
		click(again.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("Opening Night (sold out)", text(row((ListView) gigs.findViewById(R.id.gig_list), 0), R.id.title));

		// Back from another of the app's screens opened over the list, with a gig changed meanwhile.
		screen.pause();
		// Another screen of the app, opened and closed while the list is paused, must not stop the
		// list from asking once it resumes.
		Robolectric.buildActivity(BlogActivity.class).setup().get().onBackPressed();
		server().apply("<c>" + gig("2", "Opening Night (moved)", "2030-03-21", "") + "</c>");
		screen.resume();
		AlertDialog third = dialog("the reload dialog after the other screen", again);
		synced();
		click(third.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("Opening Night (moved)", text(row((ListView) gigs.findViewById(R.id.gig_list), 0), R.id.title));
	}
}
