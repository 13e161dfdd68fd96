/*
 * Tests flyer and gallery images, which the screens and ImageDownloadPool fetch from the
 * StubServer. Screens start empty and download the missing images after a reload. Later they load
 * the images from the pool's cache, where each file is named by its url's hashCode. Other tests
 * cover a recycled view fed by a stale load, gallery sections and swipes, a full disk, a dropped
 * connection, and file handles left after cached loads.
 */
package com.valdador;

import static com.valdador.host.HostApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.Download.ImageDownloadPool;
import com.valdador.Flyer.FlyerActivity;
import com.valdador.Gallery.GalleryActivity;
import com.valdador.Gallery.GallerySelection;
import com.valdador.host.BrokenDownload;
import com.valdador.host.Wait;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/** Flyers and the gallery. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest extends ScreenTest {

	/**
	 * Sends a down at fromX and an up at toX 100 ms later, with no move events between. Going
	 * right to left (fromX greater) moves the full-size image forward, and the reverse moves it
	 * back.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	/**
	 * Builds one image entry as server XML; section is extra raw markup and is left empty for
	 * flyers.
	 */
	private static String image(String kind, String id, String file, String section) {
		return "<" + kind + "><Id>" + id + "</Id><Url>/files/" + file + "</Url>" + section + "</" + kind + ">";
	}

	@Test
	public void flyersDownloadTheMissingImagesWithProgressThenFillTheGallery() throws IOException {
		server().apply("<c>" + image("Flyer", "1", "flyer1.png", "") + image("Flyer", "2", "flyer2.png", "") + "</c>");
		Activity flyers = Robolectric.buildActivity(FlyerActivity.class).setup().get();
		assertTrue(shows(flyers.getWindow().getDecorView(), _app.getString(R.string.flyer_no_image_text)));

		synced();
		reload();
		Gallery gallery = flyers.findViewById(R.id.flyer_gallery);
		Wait.until("the flyers in the gallery", 30000, () -> gallery.getAdapter() != null);
		ProgressBar progress = flyers.findViewById(R.id.progess);
		// Two images to fetch: the bar counts both and is hidden once the downloads are done.
		assertEquals(2, progress.getMax());
		assertEquals(2, progress.getProgress());
		assertFalse(progress.isShown());
		assertEquals(2, gallery.getCount());
		View first = row(gallery, 0).findViewById(R.id.image);
		int flyer1 = colour("flyer1.png");
		// The image is decoded asynchronously, so the test waits until the first row shows
		// flyer1's colour.
		Wait.until("the first flyer", 15000, () -> shown(first) == flyer1);

		// Opened again, the cached flyers go into the gallery without a download.
		Activity again = Robolectric.buildActivity(FlyerActivity.class).setup().get();
		// The second screen finds both flyers cached and shows them without the download text.
		assertEquals(2, ((Gallery) again.findViewById(R.id.flyer_gallery)).getCount());
		assertFalse(shows(again.getWindow().getDecorView(), _app.getString(R.string.flyer_download_text)));

		// A view bound to the second flyer while the first one's image still loads shows only the second.
		List<Runnable> loads = new ArrayList<Runnable>();
		// Background loads are queued here instead of run, so the test decides which one finishes
		// first.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		View view = gallery.getAdapter().getView(0, null, gallery);
		// Rebinding the same view to position 1 leaves two loads queued for it: flyer1's first,
		// then flyer2's.
		gallery.getAdapter().getView(1, view, gallery);
		ImageView image = view.findViewById(R.id.image);
		loads.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		// The stale flyer1 load has finished, but the view still shows the loading placeholder
		// because it now belongs to flyer 2.
		assertEquals(R.drawable.loading, shadowOf(image.getDrawable()).getCreatedFromResId());
		loads.get(1).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(colour("flyer2.png"), shown(image));
	}

	@Test
	public void aSectionShowsOnlyItsImagesAndTapsAndSwipesChangeTheFullSizeOneWithWrapAround() throws IOException {
		String press = "<Section>PressShots</Section>";
		// Three of the four images are in PressShots; the SingleReleases one must not appear in
		// this section.
		server().apply("<c>" + image("Gallery", "1", "press1.png", press) + image("Gallery", "2", "press2.png", press)
				+ image("Gallery", "3", "single1.png", "<Section>SingleReleases</Section>")
				+ image("Gallery", "4", "personal1.png", press) + "</c>");
		Activity selection = Robolectric.buildActivity(GallerySelection.class).setup().get();
		click(selection.findViewById(R.id.press_shots));
		Intent open = shadowOf(selection).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
		assertTrue(shows(screen.getWindow().getDecorView(), _app.getString(R.string.gallery_no_image_text)));

		synced();
		reload();
		Gallery strip = screen.findViewById(R.id.gallery);
		Wait.until("the thumbnails", 30000, () -> strip.getAdapter() != null);
		// The strip keeps the XML order of press1, press2 and personal1, and the large image
		// starts on the first of them.
		assertEquals(3, strip.getCount());
		assertEquals(colour("press2.png"), shown(row(strip, 1).findViewById(R.id.image)));
		View full = screen.findViewById(R.id.img);
		assertEquals(colour("press1.png"), shown(full));

		strip.performItemClick(row(strip, 2), 2, 2);
		assertEquals(colour("personal1.png"), shown(full));
		// Forward from the last image, personal1, wraps to press1. Back from press1 wraps to
		// personal1, and back again gives press2.
		swipe(full, 300, 100);
		assertEquals(colour("press1.png"), shown(full));
		swipe(full, 100, 300);
		assertEquals(colour("personal1.png"), shown(full));
		swipe(full, 100, 300);
		assertEquals(colour("press2.png"), shown(full));
	}

	@Test
	public void aFullCardGivesTheSpaceErrorAndADroppedDownloadIsNotKeptAsCached() throws IOException {
		String[] error = new String[1];
		boolean[] done = new boolean[1];
		ImageDownloadPool flyers = new ImageDownloadPool(_app, ImageDownloadPool.Dir.Flyer) {
			public void onError(String e) {
				error[0] = e;
			}

			public void onAllImagesDownloaded() {
				done[0] = true;
			}
		};
		// The cache directory reports no free or available blocks, so the pool reports
		// NoSpaceError instead of saving the flyer.
		ShadowStatFs.registerStats(flyers.getCacheDir(), 1000000, 0, 0);
		flyers.add(server().baseUrl() + "/files/flyer1.png");
		flyers.start();
		Wait.until("the pool's answer", 15000, () -> error[0] != null || done[0]);
		assertEquals(ImageDownloadPool.NoSpaceError, error[0]);
		assertFalse(flyers.allImagesExistsInCache());

		try (BrokenDownload network = new BrokenDownload()) {
			ImageDownloadPool gallery = new ImageDownloadPool(_app, ImageDownloadPool.Dir.Gallery);
			String url = network.url("photo.png");
			File cached = new File(gallery.getCacheDir(), String.valueOf(url.hashCode()));
			gallery.add(url);
			gallery.start();
			// The drop waits until the first Sent bytes are on disk, which makes sure a partial
			// file exists for the pool to remove.
			Wait.until("the first bytes", 15000, () -> cached.length() == BrokenDownload.Sent);
			network.drop();
			Wait.until("the broken image removed", 15000, () -> !cached.exists());
		}
	}

	@Test
	public void loadingACachedImageLeavesNoFileOpen() throws IOException {
		ImageDownloadPool pool = new ImageDownloadPool(_app, ImageDownloadPool.Dir.Gallery);
		String url = server().baseUrl() + "/files/press1.png";
		// Puts the image straight into the cache under the url's hashCode, so the pool loads it
		// from file without a download.
		Files.copy(Path.of("stubs/server/files/press1.png"), new File(pool.getCacheDir(), String.valueOf(url.hashCode())).toPath());
		int open = openFiles();
		for (int i = 0; i < 20; i++)
			assertNotNull(pool.getImageBitmap(url));
		// Twenty loads that each left a descriptor open would add twenty; allowing fewer than five
		// extra covers descriptors opened elsewhere in the meantime.
		assertTrue("left open: " + (openFiles() - open), openFiles() - open < 5);
		for (int i = 0; i < 20; i++)
			assertNotNull(pool.getImageBitmapThumbnail(url));
		assertTrue("left open: " + (openFiles() - open), openFiles() - open < 5);
	}

	private static int openFiles() {
		// Counts this process's open file descriptors through /proc/self/fd, which exists only on
		// Linux.
		return new File("/proc/self/fd").list().length;
	}
}
