package com.valdador;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdador.Ad.Ad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

	@Test
	public void mobFoxThenAdMobWithoutAnAdLeaveTheNoAdText() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Ad()).commit();
		host.getSupportFragmentManager().executePendingTransactions();

		LinearLayout parent = (LinearLayout) host.findViewById(R.id.parent);
		assertEquals(1, parent.getChildCount());
		assertEquals(host.getString(R.string.no_ad), ((TextView) parent.getChildAt(0)).getText().toString());
	}
}
