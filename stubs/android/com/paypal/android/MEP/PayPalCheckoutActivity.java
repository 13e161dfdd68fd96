/*
 * Stand-in for PayPal's checkout screen: no payment can be made here, so it answers unpaid
 * (RESULT_CANCELED) at once. Only a test's own call may hand back a paid result.
 */
package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

public class PayPalCheckoutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
