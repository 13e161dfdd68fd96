/*
 * Runs checkout as a chain of server actions queued in one DownloadPool, each moving the screen on
 * from its callbacks. onCreate reserves the basket's items at once. A successful reservation
 * offers a payment choice; a failed one shows the message and fetches items, which closes the
 * screen. A successful payment result sends the buyer details, transaction id and the item lists
 * kept from the reservation through SavePurchase, and the basket is cleared when that succeeds.
 * Those parallel lists are shared state filled during reservation, so that step must come before
 * saving.
 */
package com.valdador.Store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.DB.DB;
import com.DB.MyCursorFactory;
import com.Download.DownloadAction;
import com.Download.DownloadPool;
import com.payment.PayPalDirectPaymentActivity;
import com.valdador.Log;
import com.valdador.R;
import com.valdador.Store.Purchase.ReserveItems;
import com.valdador.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckOutActivity extends Activity {

	/**
	 * Request code that ties the payment activity's result back to onActivityResult.
	 */
	private static final int PayPalPayment = 1;

	private DownloadPool _downloadPool;

	/**
	 * Parallel lists with one entry per basket row in cursor order; index i in each list describes
	 * the same row.
	 */
	private ArrayList<String> _items, _Type, _itemQuant, _itemSize, _itemAmount,
			_itemShipping;

	private Basket _basket;

	private SavePurchase _savePurchase;

	private GetItems _getItems;
	private String _fname, _mname, _lname, _no, _email, _city, _country,
			_zipCode, _shippAddr, _transactionId;

	/**
	 * Key of the progress dialog shown during reservation, used to dismiss it from the callbacks.
	 */
	private static final String Reserving = "reserving";

	private ReserveItems _reserveItems;

	private Handler _handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		_handler = new Handler();
		_basket = new Basket(this);
		// Each action's outcome is routed into displayAPIMessageAndClose, which posts its work to
		// the UI thread.
		_savePurchase = new SavePurchase(this) {
			@Override
			protected void onError(HashMap<String, String> fields) {
				displayAPIMessageAndClose(fields, false, false);
			}

			@Override
			protected void onSuccess(HashMap<String, String> fields) {
				// The basket is emptied only when saving succeeds; on error it stays as it was.
				_basket.clear();
				displayAPIMessageAndClose(fields, true, false);
			}
		};
		// Both callbacks close the screen once the item fetch ends, whatever it returned.
		_getItems = new GetItems(this) {
			@Override
			public void onContentChanged() {
				displayAPIMessageAndClose(null, false, true);
			}

			@Override
			public void onComplete() {
				displayAPIMessageAndClose(null, false, true);
			}
		};
		_reserveItems = new ReserveItems(this) {
			@Override
			protected void onError(HashMap<String, String> fields) {
				displayAPIMessageAndClose(fields, false, false);
				// After a failed reservation the items are fetched again, and that fetch closes
				// this screen when it ends.
				CheckOutActivity.this.getItems();
			}

			@Override
			protected void onSuccess(HashMap<String, String> fields) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.MyProgressDialog.dismissProgress(Reserving);
						choosePaymentMethod();
					}
				});
			}
		};
		_downloadPool = new DownloadPool();
		reserveItemsBeforeLeavingForPurchase();
	}

	/**
	 * Shows RespMsg on success or ErrorMsg otherwise when fields are given. With closeAfterMessage
	 * it also dismisses both progress dialogs by key and finishes. The reserve and save errors
	 * pass false, so the screen stays open until the item fetch closes it.
	 */
	private void displayAPIMessageAndClose(final HashMap<String, String> fields, final boolean success, final boolean closeAfterMessage) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (fields != null) {
						if (success) {
							Toast.makeText(CheckOutActivity.this,
									fields.get("RespMsg"), Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(CheckOutActivity.this,
									fields.get("ErrorMsg"), Toast.LENGTH_SHORT).show();
						}
					}
					if (closeAfterMessage) {
						Utils.MyProgressDialog.dismissProgress("wait");
						Utils.MyProgressDialog.dismissProgress(Reserving);
						finish();
					}
				}
			});
		} catch (Exception we) {
			we.printStackTrace();
		}
	}

	/**
	 * Copies each basket row's id, type, quantity, size, amount and shipping into the parallel
	 * lists, then starts the reserve action behind a progress dialog. The containsAction check
	 * stops a second reservation from being queued while one is pending. The listener removes the
	 * action when it completes, so it can be queued again.
	 */
	private void reserveItemsBeforeLeavingForPurchase() {
		try {
			MyCursorFactory fact = _basket.getItems();
			Cursor cur = fact.getCursor();
			_items = new ArrayList<String>();
			_Type = new ArrayList<String>();
			_itemQuant = new ArrayList<String>();
			_itemSize = new ArrayList<String>();
			_itemAmount = new ArrayList<String>();
			_itemShipping = new ArrayList<String>();
			if (cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					String id = cur.getString(cur
							.getColumnIndex(DB.StoreBasket.Id.toString())), type = cur
							.getString(cur.getColumnIndex(DB.StoreBasket.Type
									.toString())), quant = cur.getString(cur
							.getColumnIndex(DB.StoreBasket.Quantity.toString())), size = cur
							.getString(cur.getColumnIndex(DB.StoreBasket.Size
									.toString())), amt = cur.getString(cur
							.getColumnIndex(DB.StoreBasket.Amount.toString())), shipAmt = cur
							.getString(cur
									.getColumnIndex(DB.StoreBasket.ShippingAmount
											.toString()));
					_items.add(id);
					_Type.add(type);
					_itemQuant.add(quant);
					_itemSize.add(size);
					_itemAmount.add(amt);
					_itemShipping.add(shipAmt);
					cur.moveToNext();
				}
			}
			fact.close();
			// Only ids, types, quantities and sizes go to the reservation; amounts and shipping
			// are kept for savePurchase.
			_reserveItems.setParameters(_items, _Type, _itemQuant, _itemSize);
			if (!_downloadPool.containsAction(_reserveItems)) {
				Utils.MyProgressDialog.createNewInstance(this, Reserving,
						getString(R.string.please_wait));
				_downloadPool.addAction(_reserveItems,
						new DownloadAction.DownloadActionListener() {

							@Override
							public void onDownloadStarted() {

							}

							@Override
							public void onDownloadCompleted() {
								_downloadPool.removeAction(_reserveItems);
							}
						});
			}
		} catch (Exception we) {
			we.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Any other result code, including a cancel, closes checkout without saving anything.
			if (requestCode == PayPalPayment) {
				// result code set by the payment activity on success
				if (resultCode == 1118481) {
					Log.i("transaction id ind returned inside actiity", data.getExtras().getString("transactionId") + "  ;");
					Toast.makeText(this, data.getExtras().getString("transactionId"), Toast.LENGTH_SHORT).show();
					savePurchase(data);
				} else {
					finish();
				}
			}
		} catch (Exception we) {
			we.printStackTrace();
		}
	}

	/**
	 * Reads buyer details from the returned extras under the payment activity's keys, and the
	 * middle name is always sent empty. Cancelling the wait dialog finishes the activity. Once the
	 * save completes, the item fetch runs and closes the screen.
	 */
	private void savePurchase(Intent data) {
		try {
			Bundle bundle = data.getExtras();
			_fname = bundle.getString(PayPalDirectPaymentActivity.FirstName);
			_mname = "";
			_lname = bundle.getString(PayPalDirectPaymentActivity.LastName);
			_no = bundle.getString(PayPalDirectPaymentActivity.ContactNumber);
			_email = bundle.getString(PayPalDirectPaymentActivity.Email);
			_city = bundle.getString(PayPalDirectPaymentActivity.City);
			_country = bundle.getString(PayPalDirectPaymentActivity.CountryCode);
			_zipCode = bundle.getString(PayPalDirectPaymentActivity.ZipCode);
			_shippAddr = bundle.getString(PayPalDirectPaymentActivity.StreetAddress);
			_transactionId = bundle.getString("transactionId");
			// Reuses the item lists filled during reservation instead of reading the basket again.
			_savePurchase.setPurchaseParameters(_fname, _mname, _lname, _no,
					_email, _city, _country, _zipCode, _shippAddr,
					_transactionId, _items, _Type, _itemQuant, _itemSize,
					_itemAmount, _itemShipping);
			Utils.MyProgressDialog.createNewInstance(CheckOutActivity.this,
					"wait", getResources().getString(R.string.please_wait));
			Utils.MyProgressDialog.get("wait").setOnCancelListener(
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							CheckOutActivity.this.finish();
						}
					});
			_downloadPool.addAction(_savePurchase,
					new DownloadAction.DownloadActionListener() {

						@Override
						public void onDownloadStarted() {
						}

						@Override
						public void onDownloadCompleted() {
							_downloadPool.removeAction(_savePurchase);
							getItems();
						}
					});
		} catch (Exception we) {
			we.printStackTrace();
		}
	}

	/**
	 * Queues the item fetch only once; a call while one is pending does nothing, so several paths
	 * can trigger it safely.
	 */
	private void getItems() {
		try {
			if (!_downloadPool.containsAction(_getItems)) {
				_downloadPool.addAction(_getItems,
						new DownloadAction.DownloadActionListener() {

							@Override
							public void onDownloadStarted() {

							}

							@Override
							public void onDownloadCompleted() {
								_downloadPool.removeAction(_getItems);
							}
						});
			}
		} catch (Exception we) {
			we.printStackTrace();
		}
	}

	private void reserveItems() {
	}

	/**
	 * List index 0 starts the paypal method and any other index starts creditCard, posted 200 ms
	 * later through _handler.
	 */
	private void choosePaymentMethod() {
		try {
			String[] paymentMethods = { "Paypal", "Credit card" };
			new AlertDialog.Builder(CheckOutActivity.this)
					.setTitle("Choose payment method :")
					.setItems(paymentMethods,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										final int which) {
									_handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (which == 0) {
												startPayment("paypal");
											} else {
												startPayment("creditCard");
											}
										}
									}, 200);
								}
							}).show();
		} catch (Exception we) {
			we.printStackTrace();
		}
	}

	/**
	 * Reads the basket total at this moment, rounded by Utils.Round to 2 places. It also sends
	 * testMode false, a ten-minute page timeout, account values from string resources and currency
	 * AUD. The result comes back to onActivityResult under PayPalPayment.
	 */
	private void startPayment(String paymentMethod) {
		try {
			Intent i = new Intent(CheckOutActivity.this,
					PayPalDirectPaymentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("totalAmount",
					Utils.Round(_basket.getTotal(), 2) + "");
			bundle.putBoolean("testMode", false);
			bundle.putInt("pageTimeOut", 1000 * 60 * 10);// 10 minutes in milliseconds
			bundle.putString("userId", getString(R.string.paypal_user_id));
			bundle.putString("password", getString(R.string.paypal_password));
			bundle.putString("signature",
					getString(R.string.paypal_api_signature));
			bundle.putString("recipient", getString(R.string.lbuss_acc));
			bundle.putString("currencyCode", "AUD");
			bundle.putString("paymentMethod", paymentMethod);
			bundle.putString("appId", getString(R.string.lapp_id));
			i.putExtras(bundle);
			startActivityForResult(i, PayPalPayment);
		} catch (Exception we) {
			we.printStackTrace();
		}
	}
}
