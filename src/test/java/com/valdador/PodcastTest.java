/*
 * Covers the podcast screen under Robolectric: loading and syncing the podcast table from the host
 * server, saving a podcast into a folder picked through BrowseDialog, and playing rows through
 * MyMediaPlayer. It also tests the FileDownloadPool that does the saving. open loads records into
 * the server, builds the screen and keeps its controller in _screen, so a test can later pause,
 * resume or destroy it. row, titles and background read the list and its drawables back. reload,
 * from ScreenTest, is called after each open or resume and before the list is read.
 */
package com.valdador;

import static com.valdador.host.HostApplication.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Audio.AudioPlayerTemp;
import com.Download.DownloadPool;
import com.Download.FileDownloadPool;
import com.landenex.MyMediaPlayer;
import com.lamerman.BrowseDialog;
import com.valdador.Podcast.PodcastActivity;
import com.valdador.host.BrokenDownload;
import com.valdador.host.Wait;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PodcastTest extends ScreenTest {

	/**
	 * Controller of the screen built by the latest open; later lifecycle steps in a test go
	 * through it.
	 */
	private ActivityController<PodcastActivity> _screen;

	/**
	 * deleted is either empty or an attribute string such as deleted="1" placed inside the opening
	 * tag. The title is Show plus the id, and the URL is a server-relative file path.
	 */
	private static String podcast(int id, String file, String deleted) {
		return "<Podcast" + deleted + "><PodcastId>" + id + "</PodcastId><Title>Show " + id + "</Title><Url>/files/"
				+ file + "</Url></Podcast>";
	}

	private PodcastActivity open(String records) {
		server().apply("<c>" + records + "</c>");
		_screen = Robolectric.buildActivity(PodcastActivity.class).setup();
		return _screen.get();
	}

	/**
	 * Builds a fresh view for row i from the adapter with no convertView, so each call reflects
	 * the adapter's current data rather than whatever the ListView has laid out.
	 */
	private static View row(PodcastActivity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.podcast_list);
		return list.getAdapter().getView(i, null, list);
	}

	private static List<String> titles(PodcastActivity a) {
		List<String> t = new ArrayList<String>();
		ListView list = (ListView) a.findViewById(R.id.podcast_list);
		// Gives an empty list when no adapter is set yet, instead of failing on an empty screen.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			t.add(((TextView) row(a, i).findViewById(R.id.title)).getText().toString());
		return t;
	}

	/**
	 * Returns the drawable resource a view's background was created from; play, stop and pause
	 * states are compared this way.
	 */
	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void emptyTableShowsTheEmptyViewThenSyncsInsertUpdateAndDeleteNewestFirst() {
		PodcastActivity a = open("");
		assertEquals(a.getString(R.string.no_podcast_comment_text),
				((TextView) a.findViewById(R.id.podcast_empty_view)).getText().toString());

		// Records given in id order 1, 3, 2 must list as 3, 2, 1, newest first, whatever order
		// they arrive in.
		server().apply("<c>" + podcast(1, "a.wav", "") + podcast(3, "c.wav", "") + podcast(2, "b.wav", "") + "</c>");
		// Pausing and resuming the screen is what brings in the new records here; reload then
		// rebuilds the list.
		_screen.pause().resume();
		reload();
		assertEquals(List.of("Show 3", "Show 2", "Show 1"), titles(a));

		// A rename of podcast 2 and a delete of podcast 3 in one batch; podcast 1 is absent from
		// the batch and must still be listed.
		server().apply("<c><Podcast><PodcastId>2</PodcastId><Title>Show two</Title><Url>/files/b.wav</Url></Podcast>"
				+ podcast(3, "c.wav", " deleted=\"1\"") + "</c>");
		// Holding the cursor in use before the sync lets the test check that replacing it closed
		// it.
		Cursor listed = ((CursorAdapter) ((ListView) a.findViewById(R.id.podcast_list)).getAdapter()).getCursor();
		_screen.pause().resume();
		reload();
		assertEquals(List.of("Show two", "Show 1"), titles(a));
		// The reload closed the list it replaced, and leaving closes the last one.
		assertTrue(listed.isClosed());
		listed = ((CursorAdapter) ((ListView) a.findViewById(R.id.podcast_list)).getAdapter()).getCursor();
		// Destroying the screen must also close the last cursor it held.
		_screen.pause().stop().destroy();
		assertTrue(listed.isClosed());
	}

	@Test
	public void aPodcastOverTwentyOneMegabytesSavesWithTheBarFull() throws Exception {
		File show = new File(_app.getCacheDir(), "long.wav");
		try (RandomAccessFile f = new RandomAccessFile(show, "rw")) {
			// 22 << 20 is 22 × 1,048,576 = 23,068,672 bytes, just over twenty-one megabytes.
			// setLength extends the file to that size without the test writing any bytes.
			f.setLength(22 << 20);
		}
		// The URL is the local file's own file: URI instead of a server path.
		PodcastActivity a = open("<Podcast><PodcastId>7</PodcastId><Title>Long show</Title><Url>" + show.toURI()
				+ "</Url></Podcast>");
		reload();
		File folder = new File(a.getFilesDir(), "long");
		assertTrue(folder.mkdirs());
		ProgressBar progress = save(a, folder);
		String saved = a.getString(R.string.download_successfull_text);
		// A longer wait than for the small file, since this one is far larger; once it is saved,
		// the bar must still read 100.
		Wait.until("the saved toast", 60000, () -> saved.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(100, progress.getProgress());
	}

	@Test
	public void rowAndPlayAllStartThePlayerWhichPlaysInOrderAndBackStopsAll() {
		StringBuilder records = new StringBuilder();
		List<String> all = new ArrayList<String>();
		// Twelve podcasts with ids 10 to 21. Each entry is inserted at the head of all, so all
		// ends newest first: Show 21 first, Show 10 last. Entries take the url::::title form that
		// the audioUrls extra is expected to carry.
		for (int id = 10; id <= 21; id++) {
			records.append(podcast(id, "show" + id + ".wav", ""));
			all.add(0, server().baseUrl() + "/files/show" + id + ".wav::::Show " + id);
			// Registers each URL with ShadowMediaPlayer as a 1000 ms track with no preparation
			// delay, so playback moves on only as the main looper's clock is advanced.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server().baseUrl() + "/files/show" + id + ".wav"),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		PodcastActivity a = open(records.toString());
		reload();
		ShadowActivity screen = shadowOf(a);

		// Row 1 is Show 20; its play button must start the player with just its own entry.
		row(a, 1).findViewById(R.id.play).performClick();
		assertArrayEquals(new String[] { all.get(1) }, screen.getNextStartedActivity().getStringArrayExtra("audioUrls"));
		// Play all must pass every entry, in list order.
		a.findViewById(R.id.playall).performClick();
		Intent playAll = screen.getNextStartedActivity();
		assertEquals(all, List.of(playAll.getStringArrayExtra("audioUrls")));

		MyMediaPlayer player = Robolectric.buildActivity(MyMediaPlayer.class, playAll).setup().get();
		// Runs the main looper's pending tasks so the player's start-up work is done before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		TextView title = (TextView) player.findViewById(R.id.title);
		View play = player.findViewById(R.id.play);
		String[] urls = playAll.getStringArrayExtra("audioUrls");
		// Splits url::::title and checks whether that URL is the one AudioPlayerTemp is playing.
		IntPredicate playing = i -> AudioPlayerTemp.isPlayingUrl(urls[i].split("::::")[0]);
		assertTrue(playing.test(0));
		assertEquals("Show 21", title.getText().toString());
		// The list rows follow playback: the playing row shows stop_view and the others play_view.
		assertEquals(R.drawable.stop_view, background(row(a, 0).findViewById(R.id.play)));
		assertEquals(R.drawable.play_view, background(row(a, 1).findViewById(R.id.play)));

		// Starting from index 0, next, next, prev ends on index 1, Show 20, with only that track
		// playing.
		player.findViewById(R.id.next).performClick();
		player.findViewById(R.id.next).performClick();
		player.findViewById(R.id.prev).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Show 20", title.getText().toString());
		assertTrue(playing.test(1));
		assertFalse(playing.test(0));

		// Advancing 1100 ms passes the 1000 ms length registered above, so the track completes and
		// playback moves on to index 2, Show 19.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals("Show 19", title.getText().toString());
		assertTrue(playing.test(2));

		// The play button toggles: a pause shows play_view and a resume shows pause_view. After
		// stop, play starts the same track again.
		play.performClick();
		assertFalse(playing.test(2));
		assertEquals(R.drawable.play_view, background(play));
		play.performClick();
		assertTrue(playing.test(2));
		assertEquals(R.drawable.pause_view, background(play));
		player.findViewById(R.id.stop).performClick();
		assertFalse(playing.test(2));
		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(playing.test(2));

		// Backing out of the podcast screen must stop the player as well.
		a.onBackPressed();
		assertFalse(playing.test(2));
	}

	@Test
	public void longPressSavesThePodcastIntoTheChosenFolderAndYesOnCancelStopsIt() throws Exception {
		// tone.wav comes from stubs/server/files, and the saved copy is compared with that file
		// byte for byte.
		PodcastActivity a = open(podcast(5, "tone.wav", ""));
		reload();
		String saved = a.getString(R.string.download_successfull_text);

		File folder = new File(a.getFilesDir(), "music");
		assertTrue(folder.mkdirs());
		ProgressBar progress = save(a, folder);
		// The save dialog holding the progress bar is open while downloading and must close once
		// the file is saved.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		Wait.until("the saved toast", 30000, () -> saved.equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/files/tone.wav")),
				Files.readAllBytes(new File(folder, "tone.wav").toPath()));
		assertEquals(100, progress.getProgress());
		assertFalse(dialog.isShowing());

		// The download thread waits to report its first chunk while the test holds the main queue.
		File other = new File(a.getFilesDir(), "other");
		assertTrue(other.mkdirs());
		// Locking the queue object keeps the cancel ahead of any progress the download thread
		// posts. idle can run inside the block because this thread already holds the monitor, and
		// Java monitors are reentrant.
		synchronized (Looper.getMainLooper().getQueue()) {
			save(a, other);
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Cancel asks for confirmation, and the positive button of that second dialog answers
			// yes.
			dialog.findViewById(R.id.cancel).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
		}
		// A cancelled save must delete its partial file. After a short pause and another idle, no
		// success toast may have been posted for it.
		Wait.until("the partial file removed", 15000, () -> !new File(other, "tone.wav").exists());
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(saved, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theFilePoolKeepsNoBrokenDownloadAndReportsNothingMoreAfterAStop() throws Exception {
		File folder = new File(_app.getFilesDir(), "pool");
		assertTrue(folder.mkdirs());
		Exception[] error = new Exception[1];
		// try-with-resources closes the BrokenDownload when the check ends. The test drops the
		// network only after the partial file has reached BrokenDownload.Sent bytes.
		try (BrokenDownload network = new BrokenDownload()) {
			FileDownloadPool pool = new FileDownloadPool(_app, folder.getPath()) {
				public void onError(Exception e) {
					error[0] = e;
				}
			};
			pool.add(network.url("show.wav"));
			pool.start();
			File partial = new File(folder, "show.wav");
			Wait.until("the first bytes", 15000, () -> partial.length() == BrokenDownload.Sent);
			network.drop();
			Wait.until("the error", 15000, () -> error[0] != null);
			// After the break, the pool must have reported an error and kept no partial file in
			// the folder.
			assertFalse("the broken download is kept", partial.exists());
		}

		// The stop comes as the first file is done; the second is already in the folder.
		Files.write(new File(folder, "flyer1.png").toPath(), new byte[] { 1 });
		List<String> reported = new ArrayList<String>();
		Thread[] run = new Thread[1];
		FileDownloadPool pool = new FileDownloadPool(_app, folder.getPath()) {
			public void onFileDownloaded(String url) {
				reported.add(url);
				// Recording the callback's thread lets the test join it; stop is called from
				// inside the first onFileDownloaded.
				run[0] = Thread.currentThread();
				stop();
			}

			public void onAllFilesDownloaded() {
				reported.add("all done");
			}
		};
		String tone = server().baseUrl() + "/files/tone.wav";
		pool.add(tone);
		pool.add(server().baseUrl() + "/files/flyer1.png");
		pool.start();
		Wait.until("the first file", 15000, () -> run[0] != null);
		// Waiting for that thread to end means nothing more can arrive, so only tone's URL may be
		// reported, with no second file and no all-done call.
		run[0].join(15000);
		assertEquals(List.of(tone), reported);
	}

	/** A long press on the row, then the folder picker answering with the folder. */
	private static ProgressBar save(PodcastActivity a, File folder) {
		row(a, 0).performLongClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(BrowseDialog.class.getName(), pick.intent.getComponent().getClassName());
		// Answering the picker with RESULT_OK and RESULT_PATH set to the folder starts the save;
		// the latest alert dialog then holds the progress bar.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", folder.getPath()));
		return (ProgressBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.progess);
	}
}
