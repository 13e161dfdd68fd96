/*
 * Stand-in for PayPal's checkout library: the payment the app describes.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalPayment {

	private String _currencyType;
	private String _recipient;
	private BigDecimal _subtotal;
	private int _paymentType;
	private PayPalInvoiceData _invoiceData;

	public void setCurrencyType(String currencyType) {
		_currencyType = currencyType;
	}

	public String getCurrencyType() {
		return _currencyType;
	}

	public void setRecipient(String recipient) {
		_recipient = recipient;
	}

	public void setSubtotal(BigDecimal subtotal) {
		_subtotal = subtotal;
	}

	public BigDecimal getSubtotal() {
		return _subtotal;
	}

	public void setPaymentType(int paymentType) {
		_paymentType = paymentType;
	}

	public void setInvoiceData(PayPalInvoiceData invoiceData) {
		_invoiceData = invoiceData;
	}
}
