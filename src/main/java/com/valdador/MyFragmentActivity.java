/*
 * Base activity that records, in static fields shared by all its instances, which screen was last
 * created, which is resumed and which was marked as having changed content. onCreate measures the
 * display once per process, warns with a toast when no network is connected, and builds one
 * Polling object that later activities reuse. onResume, onPause and onBackPressed keep the focus
 * fields current, so inFoccus and contentChanged can answer for any screen by name.
 */
package com.valdador;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

public class MyFragmentActivity extends FragmentActivity {

    /**
     * Per-instance name copied into the static slots; a subclass must assign its own value before
     * super.onCreate and super.onResume run, or every screen records the default.
     */
    public String ActivityName = "MyActivity";

    public static String ActivityInFoccus = null;

    public static String ActivityCreated = null;

    /**
     * -1 means not yet measured; both sizes are measured together and kept for the life of the
     * process.
     */
    public static int ScreenHeight = -1;

    public static int ScreenWidth = -1;

    public static String ActivityContentChanged = null;

    /**
     * Built once with the application context so it is not tied to the activity that happened to
     * create it; nothing in this class calls start on it.
     */
    protected static Polling _polling = null;

    private static final String NoNetworkMessage = "Network connection failed. Please connect to the internet for any updated information.";

    /**
     * Used to launch this activity
     */
    private Bundle _bundlePassed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityCreated = ActivityName;
        super.onCreate(savedInstanceState);
        _bundlePassed = getIntent().getExtras();
        checkNetworkState();
        getScreenDimensions();
        if (_polling == null) {
            _polling = new Polling(getApplicationContext());
        }
    }

    private void getScreenDimensions() {
        try {
            if (ScreenHeight == -1 || ScreenWidth == -1) {
                Display display = getWindowManager().getDefaultDisplay();
                ScreenHeight = display.getHeight();
                ScreenWidth = display.getWidth();
            }
        } catch (Exception e) {
            // After a failure the sizes stay -1, so the next activity created tries to measure
            // again.
            e.printStackTrace();
        }
    }

    /**
     * True only when the name matches the latest onResume with no onPause since: A resumes, A
     * pauses, B resumes, so inFoccus("A") is false and inFoccus("B") is true.
     */
    public boolean inFoccus(String activityName) {
        boolean isInFoccus = false;
        if (ActivityInFoccus != null) {
            Log.i("...........................activity in focus =  ", ActivityInFoccus);
            if (ActivityInFoccus.equals(activityName)) {
                isInFoccus = true;
            }
        }
        return isInFoccus;
    }

    /**
     * A single slot: marking "B" after "A" overwrites it, so contentChanged("A") then returns
     * false.
     */
    public void markContentChanged(String activityName) {
        ActivityContentChanged = activityName;
    }

    /**
     * Clears the mark whatever name is passed, even one that was not marked.
     */
    public void unmarkContentChanged(String activityName) {
        ActivityContentChanged = null;
    }

    public boolean contentChanged(String activityName) {
        return (ActivityContentChanged != null && ActivityContentChanged.equals(activityName));
    }

    @Override
    public void onResume() {
        Log.i("...........................activity in focus =  ", ""+ActivityName+"                  ;");
        // This instance's name, not the last created one, so an activity that comes back after
        // another was created or backed out of reads as in focus.
        ActivityInFoccus = ActivityName;
        super.onResume();
    }

    @Override
    public void onPause() {
        ActivityInFoccus = null;
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void restartActivity() {
        try {
            Intent i = new Intent(this, this.getClass());
            finish();
            // Copying the original extras lets the new instance read the same bundle through
            // getIntent in onCreate.
            if (this._bundlePassed != null) {
                i.putExtras(_bundlePassed);
            }
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void checkNetworkState() {
        try {
            if (!networkConnectionAvailable()) {
                Toast.makeText(this, NoNetworkMessage, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean networkConnectionAvailable() {
        // Starts true, so an exception while querying returns true and checkNetworkState shows no
        // toast; a null manager or no active network gives false.
        boolean result = true;
        try {
            ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            result = conn != null && conn.getActiveNetworkInfo() != null
                    && conn.getActiveNetworkInfo().isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Cleared before super.onBackPressed, which may finish the activity, so no screen reads as
        // created or focused until the next onCreate or onResume.
        ActivityCreated = null;
        ActivityInFoccus = null;
        super.onBackPressed();
    }

}
