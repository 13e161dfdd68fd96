/*
 * Stand-in for PayPal's checkout library: one invoice line.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalInvoiceItem {

	private String _name, _id;
	private BigDecimal _totalPrice, _unitPrice;
	private int _quantity;

	public void setName(String name) {
		_name = name;
	}

	public void setID(String id) {
		_id = id;
	}

	public void setTotalPrice(BigDecimal totalPrice) {
		_totalPrice = totalPrice;
	}

	public void setUnitPrice(BigDecimal unitPrice) {
		_unitPrice = unitPrice;
	}

	public void setQuantity(int quantity) {
		_quantity = quantity;
	}
}
