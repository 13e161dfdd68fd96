/*
 * Runs a payment form that charges an amount either by card details sent through PayPalPayment or
 * by a PayPal account checkout through PaypalAccountPayment, then returns a result code and
 * customer details to the caller. initialize() reads the configuration from the launching intent's
 * extras, binds the views and optionally starts a page countdown that sets _timeExpired. The
 * continue button calls performPayment(), which checks the expiry flag, then validated(), then
 * confirmAndPay(); the Yes answer posts pay(), which picks a path from _paymentMethod. Both
 * success paths call setIntentData() to copy the form into the intent and then finish with
 * Success; back navigation always reports Failure.
 */
package com.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PayPal.PayPalPayment;
import com.PayPal.PaypalAccountPayment;
import com.Validation.Validation;
import com.paypal.android.MEP.PayPalInvoiceItem;
import com.pelvenor.MonthYearPickerDialog;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PayPalDirectPaymentActivity extends Activity
{
	/**
	 * Keys this activity reads from the launching intent's extras in initialize(); PageTimeOut is
	 * read as an int in milliseconds and is optional.
	 */
	public static final String PaymentMode 	= "paymentMethod";
	public static final String TestMode 	= "testMode";
	public static final String TotalAmount 	= "totalAmount";
	public static final String UserId 		= "userId";
	public static final String Password 	= "password";
	public static final String Signature 	= "signature";
	public static final String CurrencyCode = "currencyCode";
	public static final String Recipient	= "recipient";
	public static final String AppId		= "appId";
	public static final String PageTimeOut	= "pageTimeOut";
	
	/**
	 * Keys setIntentData() writes into the returned intent, with the transaction id and the
	 * customer's form entries.
	 */
	public static final String TransactionId	= "transactionId";
	public static String FirstName 		= "firstName";
	public static String LastName 		= "lastName";
	public static String StreetAddress 	= "streetAddress";
	public static String City 			= "city";
	public static String State 			= "state";
	public static String ZipCode 		= "zipcode";
	public static String CountryCode 	= "contryCode";
	public static String Email 			= "email";
	public static String ContactNumber   = "contactNo";
	
	public class Mode 
	{
		public static final String Paypal = "paypal";
		public static final String CreditCard = "creditCard";
	} 
	
	/**
	 * Result codes passed to setResult(): Success after a completed or test payment, Failure from
	 * onBackPressed().
	 */
	public static final int Success = 1118481;
	public static final int Failure = 0;
	
	/**
	 * Passed to PaypalAccountPayment.checkout() in payViaPaypalAccount().
	 */
	public static final int Creditcard = 4656;
	protected Button _cont;
	protected String ConfirmPayment = "Are you sure you want to continue ?";
	private EditText _amount;
	private PaypalAccountPayment _paypalPayment;
	private String _paymentMethod;
	private String _totalAmount = null;
	private boolean _testMode = false;
	private EditText _acct;
	private EditText _expiryDate;
	private EditText _cvv2;
	private EditText _firstName;
	private EditText _lastName;
	private EditText _streetAddress;
	private EditText _city;
	private EditText _state;
	private EditText _zipCode;
	private EditText _countryCode;
	private EditText _email;
	private EditText _contactNo;
	private Validation _validation;
	private SimpleDateFormat _dateTextBoxFormat;
	private SimpleDateFormat _format;
	private TextView _time;
	private CountDownTimer _expiryTimer;
	private TextView _formExpiryText;
	/**
	 * Written by getStringFromMilliSec() on each countdown tick; they hold the last hours, minutes
	 * and seconds shown.
	 */
	private int _h;
	private int _m;
	private int _s;
	private Handler _handler;
	/**
	 * Set only by the countdown's onFinish(); expired() reads it before each real payment attempt.
	 */
	private boolean _timeExpired = false;
	private RadioButton _visaCard,_masterCard,_amexCard,_discoverCard; 
	private String _userId,_password,_signature,_currencyCode,_recipient,_appId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paypal);		
		try 
		{
			initialize();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	protected RelativeLayout _root;
	
	protected void initialize()
	{
		try
		{
			
			// Without extras every configuration field stays null and test mode stays false, and
			// the page runs with neither a timeout nor a hidden card section.
			Bundle received = getIntent().getExtras();
			if(received!=null)
			{
				_totalAmount= received.getString(TotalAmount);
				_testMode = received.getBoolean(TestMode);
				
				_userId = received.getString(UserId);
				_password = received.getString(Password);
				_signature = received.getString(Signature);
				
				_currencyCode = received.getString(CurrencyCode);
				_paymentMethod = received.getString(PaymentMode);
				_recipient = received.getString(Recipient);
				_appId	= received.getString(AppId);
				
				// setTimeOut() runs before _time is bound a few lines below; this works because
				// CountDownTimer delivers its ticks through the main looper after initialize()
				// returns.
				if(received.containsKey(PageTimeOut))
					setTimeOut(received.getInt(PageTimeOut));
				else
					setNoTimeOut();
				
				// In account mode the card type, number, CVV2 and expiry rows are hidden, and
				// validated() skips their checks because they apply only to Mode.CreditCard.
				if(_paymentMethod.equals(Mode.Paypal))
				{
					findViewById(R.id.select_card_text).setVisibility(View.GONE);
					findViewById(R.id.cards).setVisibility(View.GONE);
					findViewById(R.id.card_row).setVisibility(View.GONE);
					findViewById(R.id.cvv_row).setVisibility(View.GONE);
					findViewById(R.id.expiry_row).setVisibility(View.GONE);
				}
			}
			_paypalPayment = new PaypalAccountPayment(PayPalDirectPaymentActivity.this);			
			_amount = (EditText)findViewById(R.id.amount);
			_format = new SimpleDateFormat("hh:mm:ss");
			if(_totalAmount!=null)_amount.setText(_totalAmount);
			_acct = (EditText)findViewById(R.id.acct);
			_cvv2 = (EditText)findViewById(R.id.cvv2);						
			_expiryDate = (EditText)findViewById(R.id.expiry);
			_formExpiryText = (TextView)findViewById(R.id.form_complete_text);
			_time	= (TextView)findViewById(R.id.time);
			// The expiry box is filled only through the month-year picker.
			_expiryDate.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					selectExpiryDate();
				}
			});
			
			_firstName = (EditText)findViewById(R.id.first_name);
			_lastName = ((EditText)findViewById(R.id.last_name));
			_streetAddress = ((EditText)findViewById(R.id.address));
			_city = ((EditText)findViewById(R.id.city));
			_state = ((EditText)findViewById(R.id.state));
			_zipCode = ((EditText)findViewById(R.id.zipcode));
			_countryCode = ((EditText)findViewById(R.id.country_code));
			_expiryDate = ((EditText)findViewById(R.id.expiry));
			_email	= ((EditText)findViewById(R.id.email));
			_contactNo = ((EditText)findViewById(R.id.no));			
			
			_root = (RelativeLayout)findViewById(R.id.root);
			_cont = (Button)findViewById(R.id.cont);
			_cont.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					onCheckoutInitiate();
				}
			});
			
			// With focus and alerts on, each failing check in validated() shows its own message
			// and moves focus to the offending field.
			_validation = new Validation(this);
			_validation.setFoccusToElements(true);
			_validation.ShowAlerts(true);			
			
			// Format of the expiry text box; the picker writes an unpadded month, such as
			// "3-2031", which this pattern still parses when paying.
			_dateTextBoxFormat = new SimpleDateFormat("MM-yyyy");
			
			_visaCard = (RadioButton)findViewById(R.id.visa_card);
			_masterCard = (RadioButton)findViewById(R.id.master_card);
			_amexCard = (RadioButton)findViewById(R.id.amex_card);
			_discoverCard = (RadioButton)findViewById(R.id.discover_card);
			_visaCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					changeAlphaOfRadioButtons();
				}
			});
			_masterCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					changeAlphaOfRadioButtons();
				}
			});
			_amexCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					changeAlphaOfRadioButtons();					
				}
			});
			_discoverCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					changeAlphaOfRadioButtons();
				}
			});
			
			_handler = new Handler();
			// Called once here so the initial alpha matches the checked state before any listener
			// fires.
			changeAlphaOfRadioButtons();
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/*******************HANDLERS****************/
	public void onCheckoutInitiate()
	{		
		performPayment();
	}

	/**
	 * Shows a non-cancelable dialog when the countdown has run out, and its OK button goes back
	 * with Failure. The flag is returned whether or not the dialog could be shown.
	 */
	private boolean expired() 
	{
		try 
		{
			if(this._timeExpired)
			{
				new AlertDialog.Builder(PayPalDirectPaymentActivity.this)
				.setMessage("Your session is over now. Please return to this page again.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						onBackPressed();			
					}
				})
				.setCancelable(false)
				.setOnCancelListener(new DialogInterface.OnCancelListener() 
				{
					
					@Override
					public void onCancel(DialogInterface dialog) 
					{
						onBackPressed();						
					}
				})
				.show();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return this._timeExpired;
	}
	
	/**
	 * Test mode skips the expiry check and validation altogether. Otherwise a failed check simply
	 * returns, leaving the button enabled for another try.
	 */
	public void performPayment()
	{
		try 
		{
			if(_testMode) 
				performFalseTransaction();
			else
				if(!expired())
					if(validated())
					{
						confirmAndPay();
						// show() does not block, so the button is disabled while the confirmation
						// dialog is open; the No button, a failed account checkout and the end of
						// the card thread enable it again.
						_cont.setEnabled(false);
					}
		}catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Checked card shows its background fully opaque (255) and the others dimmed to 150, so all
	 * four are repainted on every change.
	 */
	private void changeAlphaOfRadioButtons()
	{
		try 
		{
			RadioButton[] cards = new RadioButton[]{_visaCard,_masterCard,_amexCard,_discoverCard};
			for(RadioButton rb : cards)
				if(rb.isChecked()) 
					rb.getBackground().setAlpha(255);
				else
					rb.getBackground().setAlpha(150);
		}catch (Exception  e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hides the countdown label and time when the intent carries no PageTimeOut.
	 */
	private void setNoTimeOut() 
	{
		try 
		{
			// called before the fields are bound in initialize()
			this._formExpiryText = (TextView)findViewById(R.id.form_complete_text);
			this._time = (TextView)findViewById(R.id.time);
			this._formExpiryText.setVisibility(View.GONE);
			this._time.setVisibility(View.GONE);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setTimeOut(int millisec) {
		try
		{
			// Counts down from the given milliseconds with a tick each second; on finish the
			// display is forced to zero because the last tick may come before zero.
			this._expiryTimer = new CountDownTimer(millisec, 1000) 
			{
				
				@Override
				public void onTick(long millisUntilFinished) 
				{
					_time.setText(getStringFromMilliSec(millisUntilFinished));
				}
				
				@Override
				public void onFinish() 
				{					
					_time.setText("0:0:0");
					_timeExpired = true;					
				}
			};
			this._expiryTimer.start();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Splits milliseconds into unpadded h:m:s. For 3,725,000 ms: 3,725,000 / 3,600,000 = 1 h,
	 * remainder 125,000 gives 2 min, remainder 5,000 gives 5 s, so the text is "1:2:5".
	 */
	private String getStringFromMilliSec(long milliSec) 
	{
		long duration = milliSec;
		// The cast applies to duration before the division, so values must fit in an int; timeouts
		// read with getInt always do.
		this._h = (int) duration / 3600000;
		duration = duration % 3600000;
		this._m = (int) duration / 60000;
		duration = duration % 60000;
		this._s = (int) (duration) / 1000;
		return new StringBuilder().append(_h).append(":").append(_m).append(":").append(_s)
		.toString();
	}

	/**
	 * @brief method to trigger false transaction 
	 */
	private void performFalseTransaction() 
	{
		try
		{
			// Fills the form with demo data and sets Success before the delay, so the caller
			// receives Success even though no payment is made.
			setFalseData();
			final ProgressDialog dialog = new ProgressDialog(PayPalDirectPaymentActivity.this);
			dialog.setMessage("Performing false transaction...");
			dialog.show();
			// Waits two seconds off the main thread, then dismisses the dialog and finishes on the
			// UI thread, because views may only be touched there.
			final Thread th = new Thread() 
			{
				public void run()
				{
					try 
					{
						Thread.sleep(2 *1000);
						PayPalDirectPaymentActivity.this.runOnUiThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								dialog.dismiss();
								finish();
							}
						});
					}catch (Exception e) {
						e.printStackTrace();
					}					
				}
			};
			th.start();
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void setFalseData() 
	{
		try
		{
			// The current time in milliseconds is used as the demo card number and, below, as the
			// transaction id.
			this._acct.setText(new StringBuilder().append(System.currentTimeMillis()).toString());
			this._expiryDate.setText("04-23-2011");
			this._cvv2.setText("2345324");
			this._firstName.setText("dmeo first name");
			this._lastName.setText("demo last name");
			this._streetAddress.setText("street ahgfhgsfdhgs");
			this._city.setText("city 1");
			this._state.setText("state 1");
			this._zipCode.setText("234234");
			this._countryCode.setText("UN");
			this._email.setText("demo@demo.com");
			this._contactNo.setText("6575767867867");
			setIntentData(new StringBuilder().append(System.currentTimeMillis()).toString());
			setResult(Success,getIntent());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @brief method to select the expiry date of the credit card
	 */
	private void selectExpiryDate() 
	{
		try 
		{
			Calendar cal = Calendar.getInstance();
			Date setDate;
			// Non-blank text is parsed as MM-yyyy; text that cannot be parsed throws into the
			// catch, so the picker is not shown.
			if(!this._expiryDate.getText().toString().trim().equals(""))
				setDate = this._dateTextBoxFormat.parse(this._expiryDate.getText().toString());
			else
			{ 
				setDate = new Date();
				setDate.setTime(System.currentTimeMillis());
			}
			cal.setTime(setDate);
			MonthYearPickerDialog picker = new MonthYearPickerDialog(this).setMonthYearPickerDialogListener(new MonthYearPickerDialog.MonthYearPickerDialogListener() {		
				@Override
				public void onSet(String monthString, int monthInt,	int yearindex, String yearString) {
					// The picker's month is zero-based, so the value 2 becomes "3-2031" in the box
					// for March 2031.
					_expiryDate.setText(new StringBuilder().append((monthInt+1)).append("-").append(yearString).toString());
				}
				
				@Override
				public void onCancel() {
					
				}
			});
			picker.show();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * @brief method to validate forms
	 * @return true on valid data
	 */
	private boolean validated() 
	{
		// Checks run in form order and stop at the first failure. checkIfEmpty and checkForSpaces
		// return true on a problem, while the other checks return false on one.
		try 
		{
			/** Amount **/
			if(this._validation.checkIfEmpty(this._amount,"Amount")) return false;
			if(this._validation.checkForSpaces(this._amount,"Amount")) return false;
			/** Account **/
			if(this._paymentMethod.equals(Mode.CreditCard)) 
			{
				if(this._validation.checkIfEmpty(this._acct,"Card no")) return false;
				if(this._validation.checkForSpaces(this._acct,"Card no")) return false;
				if(!this._validation.checkIfInteger(this._acct,"Card no")) return false;			
			}
			if(this._paymentMethod.equals(Mode.CreditCard)) 
			{
				if(this._validation.checkIfEmpty(this._cvv2,"CVV2 no")) return false;
				if(this._validation.checkForSpaces(this._cvv2,"CVV2 no")) return false;
				if(!this._validation.checkIfInteger(this._cvv2,"CVV2 no")) return false;
			}
			if(this._paymentMethod.equals(Mode.CreditCard)) 
			{
				if(this._validation.checkIfEmpty(this._expiryDate,"Expiry date")) return false;
			}
			
			// Email must have no spaces or special characters, must not be empty, needs at least 4
			// characters and must pass the format check.
			if(this._validation.checkForSpaces(this._email,"Email")) return false;
			if(!this._validation.noSpecialCharacters(this._email,"Email")) return false;
			if(this._validation.checkIfEmpty(this._email,"Email")) return false;
			if(!this._validation.checkMinLength(this._email,4,"Email")) return false;
			if(!this._validation.validEmail(this._email,"Email")) return false;
			
			if(this._validation.checkIfEmpty(this._firstName,"First name")) return false;
			if(!this._validation.noSpecialCharacters(this._firstName,"First name")) return false;
			
			if(this._validation.checkIfEmpty(this._lastName,"Last name")) return false;
			if(!this._validation.noSpecialCharacters(this._lastName,"Last name")) return false;
			// Contact number is optional: it is checked as an integer only when something other
			// than spaces was entered.
			if(!this._contactNo.getText().toString().trim().equals(""))
				if(!this._validation.checkIfInteger(this._contactNo,"Contact no")) return false;
			
			if(this._validation.checkIfEmpty(this._countryCode,"Country")) return false;
			if(!this._validation.noSpecialCharacters(this._countryCode,"Country")) return false;
			
			if(this._validation.checkIfEmpty(this._state,"State")) return false;
			if(!this._validation.noSpecialCharacters(this._state,"State")) return false;
			
			if(this._validation.checkIfEmpty(this._city,"City")) return false;
			if(!this._validation.noSpecialCharacters(this._city,"City")) return false;
			
			if(this._validation.checkIfEmpty(this._streetAddress,"Address")) return false;
			if(!this._validation.noSpecialCharacters(this._streetAddress,"Address")) return false;
			
			if(this._validation.checkIfEmpty(this._zipCode,"ZipCode")) return false;
			if(this._validation.checkForSpaces(this._zipCode,"ZipCode")) return false;
			if(!this._validation.checkIfInteger(this._zipCode,"ZipCode")) return false;
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	private void confirmAndPay() 
	{
		try 
		{
			// Non-cancelable, so only Yes or No can close it.
			new AlertDialog.Builder(PayPalDirectPaymentActivity.this)
			.setMessage(ConfirmPayment)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
			{				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// Yes runs pay() on the main thread 200 ms later rather than inside the click
					// callback.
					_handler.postDelayed(new Runnable() 
					{						
						@Override
						public void run() 
						{
							pay();							
						}
					}, 200);
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// No undoes the disabling done in performPayment().
					_cont.setEnabled(true);
				}
			})
			.setCancelable(false)
			.show();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void pay()
	{		
		// With a null mode nothing happens; any value other than Mode.CreditCard takes the account
		// path.
		if(this._paymentMethod!=null)
			if(this._paymentMethod.equals(Mode.CreditCard))
				payViaCreditCard();
			else
				payViaPaypalAccount();
	}

	private void payViaPaypalAccount() 
	{
		try
		{
			// Charges _totalAmount from the intent, not the amount text box, as a single invoice
			// item holding the whole total. The item id is the current time in milliseconds.
			PaypalAccountPayment.PaypalParameters param = this._paypalPayment.getPaypalParameters();
			param.AppId = _appId;
			// Account payments default to AUD when no currency was passed; card payments below
			// default to USD.
			param.Currency = _currencyCode==null?"AUD":_currencyCode;
			param.Recipient = _recipient;
			// A missing or non-numeric total makes the BigDecimal constructor throw, which reaches
			// the catch below.
			param.SubTotal = new BigDecimal(this._totalAmount);   
			PayPalInvoiceItem item = new PayPalInvoiceItem();
			item.setName("Purchased items");
			item.setTotalPrice(new BigDecimal(this._totalAmount));
			item.setID(new StringBuilder().append(System.currentTimeMillis()).toString());
			// Order kept: clear earlier items, add this one, init with the parameters, then check
			// out.
			this._paypalPayment.clearData();
			this._paypalPayment.addData(item);
			this._paypalPayment.init(param);
			this._paypalPayment.checkout(Creditcard);
		}catch (Exception e) {
			// On any failure the button is enabled again and the exception text is shown, so the
			// user can retry.
			e.printStackTrace();
			_cont.setEnabled(true);
			Toast.makeText(PayPalDirectPaymentActivity.this,e.toString(),Toast.LENGTH_LONG).show();
		}	
	}
	
	private void payViaCreditCard() 
	{
		try 
		{
			// Callbacks for the card payment. onError shows the URL-decoded message on the UI
			// thread, and onSuccess stores the transaction id and finishes with Success.
			final PayPalPayment paypalPayment = new PayPalPayment() 
			{				
				@Override
				public void onError(String errorCode, final String message) 
				{
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							Toast.makeText(PayPalDirectPaymentActivity.this,URLDecoder.decode(message),Toast.LENGTH_LONG).show();								
						}
					});
				}
				
				@Override
				public void onSuccess(String transactionId) 
				{
					setIntentData(transactionId);
					setResult(Success,PayPalDirectPaymentActivity.this.getIntent());
					PayPalDirectPaymentActivity.this.finish();
				}
			};
			String amount = this._amount.getText().toString();
			String acct = this._acct.getText().toString();			
			String expDate = this._expiryDate.getText().toString();
			Calendar cal = Calendar.getInstance();
			cal.setTime(this._dateTextBoxFormat.parse(expDate));
			// the NVP API takes the expiry as MMYYYY (February 2031 is 022031)
			expDate = new SimpleDateFormat("MMyyyy").format(cal.getTime());
			String cvv2 = this._cvv2.getText().toString();
			// With no card type checked, cardType stays null and is passed to setParameters() as
			// null.
			PayPalPayment.CardType cardType = null;
			if(this._visaCard.isChecked()) cardType = PayPalPayment.CardType.Visa;
			else if(this._masterCard.isChecked()) cardType = PayPalPayment.CardType.MasterCard;
			else if(this._amexCard.isChecked()) cardType = PayPalPayment.CardType.Amex;
			else if(this._discoverCard.isChecked()) cardType = PayPalPayment.CardType.Discover;
			paypalPayment.setParameters(amount, cardType, acct, expDate, cvv2,
					this._firstName.getText().toString(), this._lastName.getText().toString(),
					this._streetAddress.getText().toString(), this._city.getText().toString(),
					this._state.getText().toString(), this._zipCode.getText().toString(),
					this._countryCode.getText().toString(), _currencyCode==null?"USD":_currencyCode);					
			final ProgressDialog dialog = new ProgressDialog(PayPalDirectPaymentActivity.this);
			dialog.setMessage("Please wait ....");
			dialog.show();
			// pay() is made on a worker thread so the main thread stays free while the progress
			// dialog shows.
			final Thread th = new Thread()
			{
				@Override
				public void run()
				{
					paypalPayment.pay(_signature,_userId,_password);
					PayPalDirectPaymentActivity.this.runOnUiThread(new Runnable() { 
						@Override
						public void run() {
							// Runs after pay() returns on either outcome, so the button is enabled
							// again and the dialog closed even after an error.
							_cont.setEnabled(true);
							dialog.dismiss();
						}
					});
				}
			};
			th.start();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setIntentData(String transactionId) 
	{
		try 
		{
			// getExtras() returns a copy, so the changed bundle has to be put back with
			// putExtras(). Without extras, b is null and the catch skips all the writes.
			Bundle b = this.getIntent().getExtras();
			b.putString(TransactionId, transactionId);
			b.putString(FirstName, this._firstName.getText().toString());
			b.putString(LastName, this._lastName.getText().toString());
			b.putString(StreetAddress, this._streetAddress.getText().toString());
			b.putString(City, this._city.getText().toString());
			b.putString(State, this._state.getText().toString());
			b.putString(ZipCode, this._zipCode.getText().toString());
			b.putString(CountryCode, this._countryCode.getText().toString());
			b.putString(Email, this._email.getText().toString());
			b.putString(ContactNumber, this._contactNo.getText().toString());
			this.getIntent().putExtras(b);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		try 
		{
			// Only RESULT_OK counts as success, and its PAY_KEY extra is stored as the transaction
			// id. Every other code goes back through onBackPressed(), which reports Failure.
			switch (resultCode) 
			{
				case Activity.RESULT_OK:
					setIntentData(data.getStringExtra("com.paypal.android.PAY_KEY"));
					setResult(Success,this.getIntent());
					this.finish();
					break;
				case Activity.RESULT_CANCELED:
					onBackPressed();					
					break;
				default:
					onBackPressed();					
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown so onTick() and onFinish() do not run after the activity is
		// destroyed.
		if(this._expiryTimer!=null)
			this._expiryTimer.cancel();
	}

	@Override
	public void onBackPressed() {
		// Failure is set before super so the caller sees it; every cancel, expiry and non-OK
		// result route ends here.
		setResult(Failure);
		super.onBackPressed();
	}
}
