/*
 * Polls a condition every 50 ms, idling the main looper before each check so posted work has run.
 * It fails the test, naming what was awaited, once the deadline has passed.
 */
package com.valdador.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Lets the app's own threads run in real time while the main looper is idled, until a condition
 * holds.
 */
public class Wait {

	public static void until(String what, long timeoutMillis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			// Runs main-looper tasks posted by the app's background threads, so their callbacks
			// land before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// The order is idle, check, then the deadline test, so a condition that holds at the
			// last poll still passes; a timeout of 0 gives exactly one check.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
