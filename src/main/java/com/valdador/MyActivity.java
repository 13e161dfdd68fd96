/*
 * Base activity that keeps process-wide static records of which activity name was created, which
 * is in focus and which content was marked changed, so subclasses can check one another's state.
 * Its lifecycle overrides set and clear these records. It also shows a toast when no network is
 * found, caches the screen size once and creates one shared Polling. It closes cursor factories
 * handed to it, the last one on destroy.
 */
package com.valdador;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.DB.MyCursorFactory;

public class MyActivity extends Activity {

	private static final String NoNetworkMessage = "Network connection failed. Please connect to the internet for any updated information.";
	protected static Polling _polling;
	public static String ActivityInFoccus = null;
	public static String ActivityCreated = null;
	public static String ActivityContentChanged = null;
	public static int ScreenHeight = -1;
	public static int ScreenWidth = -1;
	public String ActivityName = "MyActivity";
	private MyCursorFactory _fact;

	@Override
	public void onCreate(Bundle b) {

		ActivityCreated = ActivityName;
		super.onCreate(b);

		checkNetworkState();
		getScreenDimensions();

		// Created once per process with the application context, so it is not bound to this
		// activity and later activities reuse it.
		if (_polling == null)
			_polling = new Polling(getApplicationContext());
	}

	// ---------------------------------//
	private void getScreenDimensions() {
		try {
			// -1 marks "not measured yet"; once the first activity sets both, later ones skip the
			// measurement.
			if ((ScreenHeight == -1) || (ScreenWidth == -1)) {
				ScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
				ScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ----------------------------------//
	public boolean inFoccus(String activityName) {

		boolean b = false;
		// Focus is null between onPause and the next onResume, which makes this false for any
		// name.
		if (ActivityInFoccus != null) {
			Log.i("...........................activity in focus =  ", ActivityInFoccus);
			if (ActivityInFoccus.equals(activityName))
				b = true;
		}
		return b;
	}

	// ---------------------------------------//
	public void markContentChanged(String contentName) {

		// Only one name is held; marking another replaces it.
		ActivityContentChanged = contentName;
	}

	// ---------------------------------------//
	public void unmarkContentChanged(String contentName) {

		// Clears whatever name is held; the argument is not compared.
		ActivityContentChanged = null;
	}

	// ---------------------------------------//
	public boolean contentChanged(String contentName) {

		boolean b = false;
		if (ActivityContentChanged != null) {
			if (ActivityContentChanged.equals(contentName))
				b = true;
		}

		return b;
	}

	// --------------------------------//
	@Override
	public void onResume() {
		Log.i("...........................activity in focus =  ", ActivityName + "                  ;");
		// Focus is this instance's name, also when it comes back after another activity was
		// created or backed out of.
		ActivityInFoccus = ActivityName;
		super.onResume();
	}

	// -------------------------------//
	@Override
	public void onPause() {
		ActivityInFoccus = null;
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// --------------------------------//
	protected void checkNetworkState() {

		try {
			if (!networkConnectionAvailable())
				Toast.makeText(this, MyActivity.NoNetworkMessage, Toast.LENGTH_LONG).show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// --------------------------------//
	protected boolean networkConnectionAvailable() {
		try {

			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null) {

					return netInfo.isConnected();

				}
			}
			return false;

		} catch (Exception e) {
			e.printStackTrace();
		}
		// An exception during the check returns true, so a failed check shows no toast; only a
		// missing manager or no active network returns false.
		return true;

	}

	// ---------------------------------------//
	protected void manageCursorFactory(MyCursorFactory fact) {
		// The factory passed in before is closed here; the last one is closed in onDestroy.
		if (_fact != null && _fact != fact)
			_fact.close();
		_fact = fact;
	}

	// --------------//

	@Override

	public void onBackPressed() {
		// Both records are cleared before super, so a lookup after leaving by back matches no
		// name.
		ActivityCreated = null;
		ActivityInFoccus = null;
		super.onBackPressed();
	}

	// --------------------------------//
	public void onDestroy() {
		super.onDestroy();

		try {
			if (_fact != null)
				_fact.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
