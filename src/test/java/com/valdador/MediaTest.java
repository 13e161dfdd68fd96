/*
 * Drives the video, timeline, biography and social-link screens under Robolectric. Before each
 * screen is built, records are loaded into the host server, and the test then waits for the
 * screen's background download to fill its list. Views are read back through the ScreenTest
 * helpers; video builds one feed record, and opened reads the view intent a screen started. A
 * screen is built afresh after the records change, since the tests check what a newly set-up
 * screen loads.
 */
package com.valdador;

import static com.valdador.host.HostApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valdador.Biography.BiographyActivity;
import com.valdador.SocialMedia.SocialMedia;
import com.valdador.Twitter.TimeLine;
import com.valdador.Twitter.TwitterActivity;
import com.valdador.Youtube.YoutubeActivity;
import com.valdador.host.Wait;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Videos, the Twitter timeline, the biography and the social links. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest extends ScreenTest {

	/**
	 * Builds one Video record with every field; the thumbnails are server-relative paths named
	 * after the id, so video2's small thumbnail is /files/video2_small.png.
	 */
	private static String video(String id, String title, String published) {
		return "<Video><Id>" + id + "</Id><Title>" + title + "</Title><Description>A song.</Description><Published>"
				+ published + "</Published><Author>sampleuploader</Author><Keywords>live</Keywords><ThumbnailBig>/files/"
				+ id + "_big.png</ThumbnailBig><ThumbnailSmall>/files/" + id + "_small.png</ThumbnailSmall></Video>";
	}

	/**
	 * Takes the next activity the screen started, requires an ACTION_VIEW intent and returns its
	 * data URI. Each call consumes one started intent, so calls must follow the clicks in the same
	 * order.
	 */
	private static String opened(Activity screen) {
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		return open.getDataString();
	}

	@Test
	public void videosComeFromTheFeedAndATapOpensTheVideo() throws IOException {
		// An empty feed leaves the empty view once its download is done, and the screen asks no more.
		Activity empty = Robolectric.buildActivity(YoutubeActivity.class).setup().get();
		// The screen shows a ProgressDialog while it asks; keeping this object lets the wait watch
		// that same dialog close.
		Dialog asking = ShadowDialog.getLatestDialog();
		assertTrue(asking instanceof ProgressDialog);
		Wait.until("an empty feed", 30000, () -> !asking.isShowing());
		// The latest dialog is still the same object, so finishing an empty download opened no
		// second request.
		assertSame(asking, ShadowDialog.getLatestDialog());
		assertTrue(shows(empty.getWindow().getDecorView(), _app.getString(R.string.videos_no_content_text)));

		// video2 is published later than video1, so newest first puts video2 in row 0 and video1
		// in row 1.
		server().apply("<c>" + video("video1", "Live at the Corner Hall", "2030-01-10T08:00:00.000Z")
				+ video("video2", "The artist's studio diary", "2030-02-03T15:30:00.000Z") + "</c>");
		Activity videos = Robolectric.buildActivity(YoutubeActivity.class).setup().get();
		Wait.until("the videos", 30000, () -> ((ListView) videos.findViewById(R.id.list)).getCount() == 2);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ListView list = videos.findViewById(R.id.list);
		assertEquals("The artist's studio diary", text(row(list, 0), R.id.title));
		assertEquals("Live at the Corner Hall", text(row(list, 1), R.id.title));
		// Row 0, the newest video, must come to show video2's small thumbnail; the wait allows for
		// the image loading after the list.
		int thumbnail = colour("video2_small.png");
		View image = row(list, 0).findViewById(R.id.image);
		Wait.until("the thumbnail", 15000, () -> shown(image) == thumbnail);
		// Clicking row 1, the older video1, must open the watch page for its id on the server's
		// base URL.
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals(server().baseUrl() + "/watch?v=video1", opened(videos));
	}

	@Test
	public void anEmptyTimelineShowsADialogThatClosesTheScreenAndTweetsListNewestFirst() {
		Activity empty = Robolectric.buildActivity(TwitterActivity.class).setup().get();
		AlertDialog none = dialog("the no tweets dialog", null);
		assertEquals(_app.getString(R.string.no_tweet_text), shadowOf(none).getMessage());
		// Confirming the no-tweets dialog must finish the screen instead of leaving an empty list
		// behind.
		click(none.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(empty.isFinishing());

		// Tweet 2 has the later pubDate, so it is expected in row 0, with its date shown exactly
		// as sent.
		server().apply("<c><Tweet><Id>1</Id><pubDate>Mon, 06 Jan 2030 09:00:00 GMT</pubDate><description>Studio day one."
				+ "</description></Tweet><Tweet><Id>2</Id><pubDate>Fri, 01 Feb 2030 18:45:00 GMT</pubDate><description>"
				+ "Tour dates are up!</description></Tweet></c>");
		Activity tweets = Robolectric.buildActivity(TwitterActivity.class).setup().get();
		ListView list = tweets.findViewById(R.id.list);
		// The test treats the adapter being set as the end of loading; by then the progress loader
		// must be hidden.
		Wait.until("the tweets", 30000, () -> list.getAdapter() != null);
		assertFalse(tweets.findViewById(R.id.progress_loader).isShown());
		assertEquals(2, list.getCount());
		assertEquals("Tour dates are up!", text(row(list, 0), R.id.tweet));
		assertEquals("Fri, 01 Feb 2030 18:45:00 GMT", text(row(list, 0), R.id.posted_date));
		assertEquals("Studio day one.", text(row(list, 1), R.id.tweet));

		// Fetched again, the timeline holds each tweet once.
		AtomicInteger fetched = new AtomicInteger();
		// A TimeLine outside any screen whose onFetchingDone counts finished fetches; an
		// AtomicInteger keeps the count readable from the waiting test thread.
		TimeLine timeline = new TimeLine(_app) {
			@Override
			public void onFetchingDone() {
				fetched.incrementAndGet();
			}
		};
		timeline.fetch();
		Wait.until("the first fetch", 30000, () -> fetched.get() == 1);
		// The second fetch starts only after the first is counted, so the two never overlap; the
		// same two records fetched twice must still give two tweets, not four.
		timeline.fetch();
		Wait.until("the second fetch", 30000, () -> fetched.get() == 2);
		assertEquals(2, timeline.getTimeLine().size());
	}

	@Test
	public void theBiographyShowsItsTextAndEachSocialButtonOpensItsPage() {
		Activity biography = Robolectric.buildActivity(BiographyActivity.class).setup().get();
		assertEquals(_app.getString(R.string.biography_text), text(biography.getWindow().getDecorView(), R.id.text));

		Activity social = Robolectric.buildActivity(SocialMedia.class).setup().get();
		// Each social button id paired with the page it must open; opened consumes the intent from
		// each click in turn.
		Object[][] links = { { R.id.facebook, "http://www.facebook.com/exampleartistfanpage" },
				{ R.id.twitter, "http://www.twitter.com/exampleartist" }, { R.id.youtube, "http://www.youtube.com/exampleartist" },
				{ R.id.cloud, "http://www.soundcloud.com/exampleartist" } };
		for (Object[] link : links) {
			click(social.findViewById((Integer) link[0]));
			assertEquals(link[1], opened(social));
		}
	}
}
