/*
 * Base class for Robolectric screen tests. A @Before resets the static download pool and polling
 * so every test starts from nothing. Its static helpers do four kinds of work: they wait on
 * dialogs and the pool through Wait.until, compare a stub image's colour with the colour an image
 * view shows, click with the main looper idled, and lay a list out to reach its rows or search a
 * view tree for a text.
 */
package com.valdador;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Download.DownloadPool;
import com.valdador.host.Wait;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The content screens' tests. Each starts with no Polling and an empty download pool: both are
 * static and would keep the download actions of earlier tests, bound to their application.
 */
public abstract class ScreenTest {

	protected final Application _app = RuntimeEnvironment.getApplication();

	@Before
	public void freshPolling() {
		// The steps run in order: the sticky Polling execution is stopped by its class name, then
		// every queued action is dropped, then MyActivity's static polling reference is nulled.
		DownloadPool.stopExecutionSticky(Polling.class.getName());
		DownloadPool.clearAllActions();
		MyActivity._polling = null;
	}

	/** Waits for a dialog other than the one given to show, and returns it. */
	protected static AlertDialog dialog(String what, Dialog not) {
		// The latest dialog is read again on each poll. It must differ from not (null accepts any
		// dialog), exist and be showing. Wait.until fails the test after 15 s.
		Wait.until(what, 15000, () -> ShadowDialog.getLatestDialog() != not && ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Waits until the download pool has run and dropped every action queued for once. */
	protected static void synced() {
		// A new DownloadPool instance is only used to ask; the wait ends once no action of any
		// kind is left in it.
		Wait.until("the downloads", 15000, () -> !new DownloadPool().containsAnyAction());
	}

	/** Waits for the reload dialog of the screen in front and accepts it. */
	protected static void reload() {
		click(dialog("the reload dialog", null).getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** The colour of a file the stub server serves: each image there has its own. */
	protected static int colour(String file) throws IOException {
		byte[] png = Files.readAllBytes(Path.of("stubs/server/files", file));
		// Only the top-left pixel is read, so each stub image counts as one flat colour. shown()
		// reads the same pixel, so the two values compare directly.
		return BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0);
	}

	/** The colour an image view shows. */
	protected static int shown(View image) {
		// The casts expect an ImageView holding a BitmapDrawable; any other view or drawable
		// throws ClassCastException.
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getPixel(0, 0);
	}

	/** Clicks the view and runs what the click posted. */
	protected static void click(View view) {
		view.performClick();
		// Work the click posted to the main looper runs here, so the caller sees its effect at
		// once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows a list or gallery shows once laid out. */
	protected static View row(ViewGroup list, int index) {
		// An exact 480x800 measure and layout makes the list create its child rows. Only rows that
		// fit in 800 px exist, and the assert fails for an index past them.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		assertTrue("no row " + index, index < list.getChildCount());
		return list.getChildAt(index);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Whether a shown view under root displays the text. */
	protected static boolean shows(View root, String text) {
		if (!root.isShown())
			return false;
		// Depth-first search. A view that is not shown ends the descent, so texts in hidden
		// subtrees never match.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
			return true;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (shows(((ViewGroup) root).getChildAt(i), text))
					return true;
		return false;
	}
}
