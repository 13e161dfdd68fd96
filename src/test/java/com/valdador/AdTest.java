/*
 * Robolectric test that builds the StoreSelection screen and checks that, with no ad delivered,
 * its parent layout holds only the no_ad text.
 */
package com.valdador;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdador.Store.StoreSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

	@Test
	public void mobFoxThenAdMobWithoutAnAdLeaveTheNoAdTextOnTheStoreScreen() {
		// setup drives the activity through create, start and resume before the checks run.
		StoreSelection store = Robolectric.buildActivity(StoreSelection.class).setup().get();

		LinearLayout parent = (LinearLayout) store.findViewById(R.id.parent);
		assertEquals(1, parent.getChildCount());
		assertEquals(store.getString(R.string.no_ad), ((TextView) parent.getChildAt(0)).getText().toString());
	}
}
