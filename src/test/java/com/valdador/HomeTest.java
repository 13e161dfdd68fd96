/*
 * Exercises the home screen, VALDADOR_HOME: what it reports to the server at start, how this
 * device's id is formed, which section each button opens, the push service toggle, and the cache
 * cleanup on leaving. home() builds the screen with InitialStart false. started() takes the next
 * activity the screen launched, so each check sees only what its own click started.
 */
package com.valdador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.DB.DB;
import com.Download.ImageDownloadPool;
import com.XML.XML;
import com.Zennenex.Preferences;
import com.valdador.Biography.BiographyActivity;
import com.valdador.Flyer.FlyerActivity;
import com.valdador.Gallery.GallerySelection;
import com.valdador.Gig.GigActivity;
import com.valdador.Podcast.PodcastActivity;
import com.valdador.PushService.PushService;
import com.valdador.SocialMedia.SocialMedia;
import com.valdador.Store.StoreSelection;
import com.valdador.Twitter.TwitterActivity;
import com.valdador.Youtube.YoutubeActivity;
import com.valdador.host.HostApplication;
import com.valdador.host.Wait;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private final Application _app = RuntimeEnvironment.getApplication();

	private VALDADOR_HOME home() {
		// The location test, which needs the start-up report, builds its own screen with
		// InitialStart true instead.
		Intent i = new Intent(_app, VALDADOR_HOME.class).putExtra(VALDADOR_HOME.InitialStart, false);
		return Robolectric.buildActivity(VALDADOR_HOME.class, i).setup().get();
	}

	/**
	 * Takes the next queued start, so each call sees a new launch, and returns null when nothing
	 * was started.
	 */
	private static String started(VALDADOR_HOME home) {
		Intent next = shadowOf(home).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void homeSendsTheNetworkLocationForThisDevice() {
		// A network-provider fix fed to the shadow LocationManager. Home sends its latitude and
		// longitude to the server as strings under this device's id.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(26.4499);
		here.setLongitude(80.3319);
		shadowOf((LocationManager) _app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		Robolectric.buildActivity(VALDADOR_HOME.class,
				new Intent(_app, VALDADOR_HOME.class).putExtra(VALDADOR_HOME.InitialStart, true)).setup();

		String device = XML.getDeviceId(_app);
		// The report arrives asynchronously, so the test polls the server until a location for
		// this device appears.
		Wait.until("the location on the server", 15000, () -> HostApplication.server().location(device) != null);
		assertArrayEquals(new String[] { "26.4499", "80.3319" }, HostApplication.server().location(device));
	}

	@Test
	public void devicesWithoutBluetoothOrTheRightToThePhoneIdStillSendIdsOfTheirOwn() {
		// With no Bluetooth and no READ_PHONE_STATE, the id still changes with ANDROID_ID, so two
		// devices that differ only there get different ids.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		shadowOf((TelephonyManager) _app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		Settings.Secure.putString(_app.getContentResolver(), Settings.Secure.ANDROID_ID, "5d0a9e1c2b3f4a01");
		String one = XML.getDeviceId(_app);
		Settings.Secure.putString(_app.getContentResolver(), Settings.Secure.ANDROID_ID, "5d0a9e1c2b3f4a02");
		assertNotEquals(one, XML.getDeviceId(_app));
	}

	@Test
	public void tiltedButtonsOpenTheirSectionsAndPlainButtonsForwardTheirTouch() {
		VALDADOR_HOME home = home();
		// Each row pairs a tilted button and a plain button with the screen both must open; the
		// blog buttons lead to TwitterActivity.
		Object[][] sections = { { R.id.dj_diary_tilted, R.id.get_gig, GigActivity.class },
				{ R.id.blog_tilted, R.id.get_blog, TwitterActivity.class },
				{ R.id.flyers_tilted, R.id.get_flyer, FlyerActivity.class },
				{ R.id.gallery_tilted, R.id.get_gallery, GallerySelection.class },
				{ R.id.videos_tilted, R.id.get_videos, YoutubeActivity.class },
				{ R.id.biography_tilted, R.id.get_biography, BiographyActivity.class },
				{ R.id.social_media_tilted, R.id.media, SocialMedia.class },
				{ R.id.store_tilted, R.id.get_store, StoreSelection.class },
				{ R.id.podcast_tilted, R.id.get_podcast, PodcastActivity.class } };
		for (Object[] section : sections) {
			String name = ((Class<?>) section[2]).getName();
			home.findViewById((Integer) section[0]).performClick();
			assertEquals(name, started(home));

			View plain = home.findViewById((Integer) section[1]);
			long now = SystemClock.uptimeMillis();
			// The plain button gets a real down and up instead of performClick, because it must
			// pass on the touch itself and still open the same section.
			plain.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
			plain.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
			// Runs what the up event posted before the test checks what was started.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(name, started(home));
		}
	}

	@Test
	public void firstRunStartsPushAndThePushButtonTogglesIt() {
		ShadowApplication app = shadowOf(_app);
		VALDADOR_HOME home = home();
		// The first home screen starts PushService and records push_enabled as true.
		assertEquals(PushService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertEquals("true", new Preferences(_app).get("push_enabled"));

		// The system now lists the service as running.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(_app, PushService.class);
		ActivityManager am = (ActivityManager) _app.getSystemService(Context.ACTIVITY_SERVICE);
		// Listing PushService among the running services makes the next click stop it and record
		// false.
		shadowOf(am).setServices(Collections.singletonList(running));
		View push = home.findViewById(R.id.push);
		push.performClick();
		assertEquals(R.drawable.push_on, shadowOf(push.getBackground()).getCreatedFromResId());
		assertEquals(PushService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertEquals("false", new Preferences(_app).get("push_enabled"));

		shadowOf(am).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
		// With nothing listed as running, the same button starts the service again.
		push.performClick();
		assertEquals(R.drawable.push_off, shadowOf(push.getBackground()).getCreatedFromResId());
		assertEquals(PushService.class.getName(), app.getNextStartedService().getComponent().getClassName());

		// Once the preference is written, a new home screen leaves push alone.
		home();
		// The preference now exists, so a second home screen starts no service.
		assertEquals(null, app.getNextStartedService());
	}

	@Test
	public void backDropsCachedFlyersThatNoRowNamesAndEmptiesTheGallery() throws Exception {
		// A flyer row names this url, so its cached file must survive the cleanup.
		String named = "http://127.0.0.1/files/named.png";
		HashMap<String, String> row = new HashMap<String, String>();
		row.put(DB.Flyer.Url.toString(), named);
		new DB(_app).insertData(DB.TABLE.Flyer.toString(), row);
		File flyers = new ImageDownloadPool(_app, ImageDownloadPool.Dir.Flyer).getCacheDir();
		// Cache files are named by the url's hashCode in decimal, which is how the test builds the
		// paths of the kept and dropped files.
		File kept = new File(flyers, String.valueOf(named.hashCode()));
		File dropped = new File(flyers, String.valueOf("http://127.0.0.1/files/gone.png".hashCode()));
		File gallery = new File(new ImageDownloadPool(_app, ImageDownloadPool.Dir.Gallery).getCacheDir(), "123");
		assertTrue(kept.createNewFile() && dropped.createNewFile() && gallery.createNewFile());

		home().onBackPressed();
		// Back on home starts the cleanup; the test waits for both deletions before checking that
		// the named file survived.
		Wait.until("the cleanup", 15000, () -> !dropped.exists() && !gallery.exists());
		assertTrue(kept.exists());
		assertFalse(dropped.exists());
	}
}
