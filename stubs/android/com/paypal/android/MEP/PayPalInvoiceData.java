/*
 * Stand-in for PayPal's checkout library: the invoice of a payment.
 */
package com.paypal.android.MEP;

import java.util.ArrayList;

public class PayPalInvoiceData {

	private ArrayList<PayPalInvoiceItem> _items;

	public void setInvoiceItems(ArrayList<PayPalInvoiceItem> items) {
		_items = items;
	}
}
