/*
 * Checks the splash screen's sequence. It shows intro_1 as the background of the content view's
 * first child, then swaps to intro_2. After a further wait it starts VALDADOR_HOME with
 * InitialStart set to true and finishes itself.
 */
package com.valdador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.valdador.host.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	private static int shownImage(ValdadorSplash splash) {
		View image = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		// The shadow records the drawable resource the background was made from, so the image is
		// identified by resource id rather than by pixels.
		return shadowOf(image.getBackground()).getCreatedFromResId();
	}

	@Test
	public void showsBothIntroImagesThenOpensHomeWithInitialStart() {
		ValdadorSplash splash = Robolectric.buildActivity(ValdadorSplash.class).setup().get();
		assertEquals(R.drawable.intro_1, shownImage(splash));

		Wait.until("the second intro image", 15000, () -> shownImage(splash) == R.drawable.intro_2);
		ShadowActivity shadow = shadowOf(splash);
		// peek leaves an intent queued while get consumes it; while the second image shows,
		// nothing has been started yet.
		assertEquals(null, shadow.peekNextStartedActivity());

		Wait.until("the home screen", 15000, () -> shadow.peekNextStartedActivity() != null);
		Intent home = shadow.getNextStartedActivity();
		assertEquals(VALDADOR_HOME.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra(VALDADOR_HOME.InitialStart, false));
		assertTrue(splash.isFinishing());
	}
}
