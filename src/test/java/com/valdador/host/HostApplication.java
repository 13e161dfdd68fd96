package com.valdador.host;

import android.app.Application;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app as Robolectric hosts it for tests and the start (robolectric.properties), with what a
 * device gives every app and Robolectric lacks: a mounted SD card and storage that reports free space.
 */
public class HostApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/", 1000000, 900000, 900000);
	}
}
