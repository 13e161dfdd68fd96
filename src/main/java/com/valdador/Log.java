/*
 * Every method asks isLoggable about the fixed valdador tag but writes under the caller's tag, so
 * one property switches all of the app's output at once.
 */
package com.valdador;

/**
 * The app's logging. Messages reach android.util.Log only while logging is enabled for the
 * "valdador" tag (adb shell setprop log.tag.valdador DEBUG).
 */
public class Log {

	private static final String Tag = "valdador";

	public static boolean enabled() {
		return android.util.Log.isLoggable(Tag, android.util.Log.DEBUG);
	}

	public static void i(String tag, String msg) {
		if (enabled())
			android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		if (enabled())
			android.util.Log.v(tag, String.valueOf(msg));
	}

	/**
	 * Traces parsed content.
	 */
	public static void content(String tag, String msg) {
		if (enabled())
			android.util.Log.d(tag, String.valueOf(msg));
	}
}
