/*
 * Stand-in for PayPal's checkout library (a billing service that cannot run here): it takes the
 * settings the app makes and opens a checkout screen that always answers unpaid.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public class PayPal {

	private static PayPal _instance;
	private String _appId;
	private String _language;

	public static PayPal getInstance() {
		return _instance;
	}

	/**
	 * Context and server are ignored here; the PayPal library uses server to pick the sandbox or
	 * live environment.
	 */
	public static PayPal initWithAppID(Context context, String appId, int server) {
		_instance = new PayPal();
		_instance._appId = appId;
		return _instance;
	}

	public void setLanguage(String language) {
		_language = language;
	}

	public void setFeesPayer(int feesPayer) {
	}

	public void setShippingEnabled(boolean enabled) {
	}

	public void setDynamicAmountCalculationEnabled(boolean enabled) {
	}

	/** The Intent of the checkout screen for this payment. */
	public Intent checkout(PayPalPayment payment, Context context) {
		Intent intent = new Intent(context, PayPalCheckoutActivity.class);
		intent.putExtra("appId", _appId);
		intent.putExtra("language", _language);
		intent.putExtra("currency", payment.getCurrencyType());
		intent.putExtra("subtotal", String.valueOf(payment.getSubtotal()));
		return intent;
	}
}
