/*
 * Drives a PayPal account checkout through the PayPal mobile library for an invoice built from
 * caller-supplied items. The expected order is: construct with the Activity, get a
 * PaypalParameters from getPaypalParameters and fill it, then call init. Items are added with
 * addData, and checkout attaches the item list to the payment and starts the library's checkout
 * screen. The result comes back through the Activity's activity-result callback with the given
 * request code. init must run before checkout, because _paypal and _paypalPayment stay null until
 * then.
 */
package com.PayPal;

import android.app.Activity;
import android.content.Intent;

import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalInvoiceData;
import com.paypal.android.MEP.PayPalInvoiceItem;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PaypalAccountPayment {
    
    
    private com.paypal.android.MEP.PayPalPayment _paypalPayment;
    
    // invoice data
    private ArrayList<PayPalInvoiceItem> _paypalInvoice;
    
    private Activity _activity;
    
    // paypal instace
    private PayPal _paypal;
    
    private static final int server = 1;
    
    
    public PaypalAccountPayment(Activity activity)
    {
        _activity = activity;
        
        // invoice data
        _paypalInvoice = new ArrayList<PayPalInvoiceItem>();
    }
    
    public void init(PaypalParameters param)
    {
        // The library instance is process-wide, so AppId is used only when none exists yet; a
        // later init with a different AppId keeps the first instance.
        _paypal=PayPal.getInstance();
	if(_paypal == null)
        {	
            _paypal = PayPal.initWithAppID(_activity, param.AppId, server);
        }
        _paypal.setLanguage(param.Language);
				
	_paypal.setFeesPayer(0);
	
	_paypal.setShippingEnabled(true);
		
	_paypal.setDynamicAmountCalculationEnabled(false);
	
	_paypalPayment=new com.paypal.android.MEP.PayPalPayment();
			
	_paypalPayment.setCurrencyType(param.Currency);
		
	// The recipient is applied only when provided, leaving the payment's own value otherwise.
	if(param.Recipient != null)
	_paypalPayment.setRecipient(param.Recipient);
	
	_paypalPayment.setSubtotal(param.SubTotal);
		
	_paypalPayment.setPaymentType(0);
        
    }
    
    /**
     * Items accumulate across checkouts on the same object until cleared.
     */
    public void clearData()
    {
        _paypalInvoice.clear();
    }
    
    public void addData(PayPalInvoiceItem item)
    {
        _paypalInvoice.add(item);
    }
    
    private void addDummyData()
    {
        PayPalInvoiceItem item1 = new PayPalInvoiceItem();
        item1.setName("Pink Stuffed Bunny");
	item1.setID("87239");
	item1.setTotalPrice(new BigDecimal("10.00")); // Sub-total (quantity * unit price)
	item1.setUnitPrice(new BigDecimal("2.00"));
	item1.setQuantity(3);
	
	addData(item1);
    }
    
    public void checkout(int reqCode)
    {
        // set invoice data
	PayPalInvoiceData data = new PayPalInvoiceData();
	data.setInvoiceItems(this._paypalInvoice);
		
	this._paypalPayment.setInvoiceData(data);
		
	// Uses the payment built by the last init together with the items added so far.
	Intent checkoutIntent = this._paypal.checkout(_paypalPayment, _activity);
	_activity.startActivityForResult (checkoutIntent, reqCode);
    }
    
    
    /**
     * An inner class, so it needs an enclosing instance; getPaypalParameters supplies one, already
     * holding the defaults en_US, USD and a zero subtotal.
     */
    public class PaypalParameters
    {
        public String Language = "en_US";
        public String Currency = "USD";
        public String Recipient = null;
        public String AppId = null;
        public BigDecimal SubTotal = new BigDecimal(0);
    }
    
    public PaypalParameters getPaypalParameters()
    {
        return new PaypalParameters();
        
    }
    
}
