/*
 * Drives the store's checkout from start to finish under Robolectric against the StubServer.
 * checkout() fills the basket and opens the checkout screen, pay() picks a payment method from the
 * dialog, and fill() and payNow() complete and confirm the form. The tests then read back what the
 * server recorded under this device's id. Every test starts in freshBasket, which clears the
 * basket and reloads the store items, so no basket carries over between tests. A screen's result
 * reaches the screen that started it only when a test passes it on with handBack.
 */
package com.valdador;

import static com.valdador.StoreTest.add;
import static com.valdador.StoreTest.detail;
import static com.valdador.StoreTest.dialog;
import static com.valdador.StoreTest.message;
import static com.valdador.StoreTest.next;
import static com.valdador.StoreTest.reloaded;
import static com.valdador.StoreTest.section;
import static com.valdador.StoreTest.store;
import static com.valdador.StoreTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.PayPal.PayPalPayment;
import com.XML.XML;
import com.payment.PayPalDirectPaymentActivity;
import com.paypal.android.MEP.PayPalCheckoutActivity;
import com.pelvenor.ItemPicker;
import com.pelvenor.MonthYearPicker;
import com.valdador.Store.Basket;
import com.valdador.Store.CheckOutActivity;
import com.valdador.Store.Purchase.PurchaseListActivity;
import com.valdador.Store.StoreItemDetail;
import com.valdador.Store.StoreListActivity;
import com.valdador.Store.StoreSelection;
import com.valdador.Store.StoreTopBar;
import com.valdador.host.HostApplication;
import com.valdador.host.Wait;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	/**
	 * Device id under which the server files this device's reservations and purchases; every
	 * server lookup in these tests uses it.
	 */
	final String _device = XML.getDeviceId(RuntimeEnvironment.getApplication());
	final StubServer _server = HostApplication.server();
	/**
	 * Set by checkout(), so a test can later open other sections from the same store screen, such
	 * as the purchase list.
	 */
	StoreSelection _store;

	@Before
	public void freshBasket() {
		// Nulls the basket that StoreTopBar keeps in a static field, so a basket built in an
		// earlier test is not reused, then loads StoreTest.Items into the server before each test.
		ReflectionHelpers.setStaticField(StoreTopBar.class, "_basket", null);
		_server.apply(StoreTest.Items);
	}

	/**
	 * Moves the paused main looper's clock forward by millis and runs every task due by then;
	 * idle(0) runs only what is already due, such as posted clicks and dialog callbacks.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Two of one CD and one of another in the basket, then the top bar's checkout: the checkout screen. */
	CheckOutActivity checkout() {
		_store = store();
		StoreListActivity cds = reloaded(section(_store, R.id.album));
		// Item 2 of the album list gets quantity two and item 0 gets quantity one; the server
		// reports these as two of item 101 and one of 103.
		add(detail(cds, 2), "2");
		StoreItemDetail cd = detail(cds, 0);
		add(cd, "1");
		cd.findViewById(R.id.checkout).performClick();
		// peekNextStartedActivity only looks at the queued intent without removing it, so the
		// intent is still there for next() once the wait ends.
		Wait.until("the checkout", 30000, () -> shadowOf(cd).peekNextStartedActivity() != null);
		return next(cd, CheckOutActivity.class);
	}

	/** Waits for the reservation and picks a payment method: the payment form. */
	static PayPalDirectPaymentActivity pay(CheckOutActivity checkout, int method) {
		// The wait checks that the dialog exists, is showing and has its list before the items are
		// read, so the reads do not race the reservation call.
		Wait.until("the payment methods", 30000, () -> dialog() != null && dialog().isShowing() && dialog().getListView() != null);
		assertEquals("Paypal", dialog().getListView().getAdapter().getItem(0));
		assertEquals("Credit card", dialog().getListView().getAdapter().getItem(1));
		// method is the list position: 0 picks Paypal and 1 the credit card, as the two assertions
		// above pin down; the short idle lets the click start the payment form.
		shadowOf(dialog()).clickOnItem(method);
		idle(300);
		return next(checkout, PayPalDirectPaymentActivity.class);
	}

	static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	/**
	 * Fills every field with a value the form accepts, so a test can change a single field and see
	 * only that field's error.
	 */
	static void fill(PayPalDirectPaymentActivity form) {
		type(form, R.id.acct, "4111111111111111");
		type(form, R.id.cvv2, "123");
		type(form, R.id.expiry, "02-2031");
		type(form, R.id.email, "fan@example.com");
		type(form, R.id.first_name, "Ada");
		type(form, R.id.last_name, "Fan");
		type(form, R.id.country_code, "AU");
		type(form, R.id.state, "VIC");
		type(form, R.id.city, "Melbourne");
		type(form, R.id.address, "1 Main St");
		type(form, R.id.zipcode, "3000");
	}

	/** Pay, then yes: the payment runs. */
	static void payNow(PayPalDirectPaymentActivity form) {
		form.findViewById(R.id.cont).performClick();
		assertEquals("Are you sure you want to continue ?", message(dialog()));
		StoreTest.answer(DialogInterface.BUTTON_POSITIVE);
		idle(300);
	}

	/**
	 * Starts from a fully valid form and spoils one field, so the returned message is the check
	 * for that field alone; the dialog is not answered.
	 */
	static String refused(PayPalDirectPaymentActivity form, int id, String value) {
		fill(form);
		type(form, id, value);
		form.findViewById(R.id.cont).performClick();
		return message(dialog());
	}

	@Test
	public void aCardPaymentFormChecksItsFieldsAndAnUnpaidPaymentSavesNothing() {
		PayPalDirectPaymentActivity form = pay(checkout(), 1);
		assertEquals("59.0", text(form, R.id.amount));
		// By the time the form is open, the server already holds this device's reservation: two of
		// item 101 and one of 103.
		assertEquals(Map.of("101", 2, "103", 1), _server.reservations(_device));
		assertEquals("Email is required.", refused(form, R.id.email, ""));
		assertEquals("Email is not a valid e-mail address.", refused(form, R.id.email, "fan@example"));
		assertEquals("Card no must contain digits only.", refused(form, R.id.acct, "4111abcd"));
		assertEquals("ZipCode must contain digits only.", refused(form, R.id.zipcode, "30OO"));

		fill(form);
		// Tapping the expiry field opens a month-year picker, and its month and year each step up
		// once. The result, month 2 of next year, shows that the picker starts at month 1 of the
		// current year rather than at the typed expiry.
		form.findViewById(R.id.expiry).performClick();
		View picker = dialog().findViewById(R.id.picker);
		picker.findViewById(R.id.picker_month).findViewById(R.id.add).performClick();
		picker.findViewById(R.id.picker_year).findViewById(R.id.add).performClick();
		StoreTest.answer(DialogInterface.BUTTON_POSITIVE);
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		assertEquals("2-" + year, text(form, R.id.expiry));

		payNow(form);
		// The stand-in answers unpaid; its error text is shown.
		Wait.until("the payment's answer", 30000, () -> "Security header is not valid".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> sent = _server.payments().get(0);
		assertEquals("DoDirectPayment", sent.get("METHOD"));
		assertEquals("59.0", sent.get("AMT"));
		assertEquals("4111111111111111", sent.get("ACCT"));
		// The form shows the month unpadded, as "2-" and the year, but the request sends it as two
		// digits followed by the year: month 2 becomes "02".
		assertEquals("02" + year, sent.get("EXPDATE"));
		assertFalse(form.isFinishing());
		// An unpaid answer leaves the form open and saves no purchase for this device.
		assertTrue(_server.purchases(_device).isEmpty());

		// Once the session timer has run out, the form takes no payment.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
		// idle(0) runs whatever the clock jump made due, such as the session timer, before the
		// next tap.
		idle(0);
		form.findViewById(R.id.cont).performClick();
		assertEquals("Your session is over now. Please return to this page again.", message(dialog()));
		// The refused tap sends nothing: the server still holds only the earlier payment.
		assertEquals(1, _server.payments().size());
	}

	/** The result a screen set, handed back to the screen that started it. */
	static void handBack(Activity from, Activity to) {
		// Delivers from's result code and result intent to to, with from's starting intent as the
		// request, as the system does when from finishes; Robolectric does not pass results back
		// by itself.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void aPaidCardPaymentSavesThePurchaseEmptiesTheBasketAndThePurchaseListShowsIt() throws Exception {
		CheckOutActivity checkout = checkout();
		PayPalDirectPaymentActivity form = pay(checkout, 1);
		fill(form);
		// Makes the server answer payments as approved, unlike the unpaid answer in the card-form
		// test.
		_server.approvePayments(true);
		payNow(form);
		Wait.until("the paid payment", 30000, form::isFinishing);
		// The checkout closes only after it receives the form's result; without this hand-back it
		// stays open and the wait times out.
		handBack(form, checkout);
		Wait.until("the checkout to close", 30000, checkout::isFinishing);
		StubServer.Purchase bought = _server.purchases(_device).get(0);
		assertEquals("59.00", bought.amount());
		assertEquals("Ada", bought.buyer().get("FirstName"));
		// Item 101 had five in stock: the stock-conflict test shows that four held elsewhere leave
		// one. Selling two leaves three.
		assertEquals("3", _server.quantity("101"));
		// A new Basket on the checkout's context reports no items once the payment has succeeded.
		assertEquals(0, new Basket(checkout).getItemsCount());

		_store.findViewById(R.id.purchased).performClick();
		PurchaseListActivity list = next(_store, PurchaseListActivity.class);
		// The purchase list first shows its empty text, then offers a reload once the server has
		// the new purchase; answering yes opens a new list screen.
		assertEquals(list.getString(R.string.store_list_no_content_text), text(list, R.id.no_store_text));
		Wait.until("the reload dialog", 30000, () -> dialog().isShowing()
				&& list.getString(R.string.new_content_reload_text).equals(message(dialog())));
		StoreTest.answer(DialogInterface.BUTTON_POSITIVE);
		PurchaseListActivity reloaded = next(list, PurchaseListActivity.class);
		ListView rows = (ListView) reloaded.findViewById(R.id.list);
		// One purchase of two CDs gives two rows. Only the first shows the header with transaction
		// id, date and total; the second hides it.
		assertEquals(2, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(View.VISIBLE, row.findViewById(R.id.header).getVisibility());
		assertEquals(bought.transactionId(), shown(row, R.id.trans_id));
		// The server's date, in yyyy-MM-dd HH:mm:ss form, is shown as the abbreviated month, the
		// day and the year.
		assertEquals(new SimpleDateFormat("MMM-dd, yyyy").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(bought.date())),
				shown(row, R.id.trans_date));
		assertEquals("$ 59.00", shown(row, R.id.total_amt));
		assertEquals("First Light", shown(row, R.id.title));
		assertEquals("2", shown(row, R.id.quantity));
		row = rows.getAdapter().getView(1, null, rows);
		assertEquals(View.GONE, row.findViewById(R.id.header).getVisibility());
		assertEquals("Second Light", shown(row, R.id.title));
	}

	static String shown(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void aPaypalAccountPaymentGoesThroughTheCheckoutLibraryAndComesBackUnpaid() {
		CheckOutActivity checkout = checkout();
		PayPalDirectPaymentActivity form = pay(checkout, 0);
		// Choosing Paypal hides the card fields, and fill() still types into every field.
		assertEquals(View.GONE, form.findViewById(R.id.cards).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.card_row).getVisibility());
		fill(form);
		payNow(form);
		PayPalCheckoutActivity paypal = next(form, PayPalCheckoutActivity.class);
		// The payment goes to PayPalCheckoutActivity with the basket total as its subtotal instead
		// of being sent to the server.
		assertEquals("59.0", paypal.getIntent().getStringExtra("subtotal"));
		// Whatever result PayPalCheckoutActivity holds here comes from no payment at all; it ends
		// the form, and the form's result in turn ends the checkout.
		handBack(paypal, form);
		assertTrue(form.isFinishing());
		handBack(form, checkout);
		assertTrue(checkout.isFinishing());
		assertTrue(_server.payments().isEmpty());
		assertTrue(_server.purchases(_device).isEmpty());
		// The basket keeps its two lines, two of one CD and one of another, so getItemsCount
		// counts lines, not units (2, not 3).
		assertEquals(2, new Basket(checkout).getItemsCount());
	}

	@Test
	public void aPaypalAccountPaymentIsMadeInTheCurrencyTheFormIsGiven() {
		// The form is built straight from an intent carrying the mode, total and currency, with no
		// checkout screen before it.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PayPalDirectPaymentActivity.class)
				.putExtra(PayPalDirectPaymentActivity.PaymentMode, PayPalDirectPaymentActivity.Mode.Paypal)
				.putExtra(PayPalDirectPaymentActivity.TotalAmount, "20.0").putExtra(PayPalDirectPaymentActivity.CurrencyCode, "USD");
		PayPalDirectPaymentActivity form = Robolectric.buildActivity(PayPalDirectPaymentActivity.class, i).setup().get();
		fill(form);
		payNow(form);
		assertEquals("USD", next(form, PayPalCheckoutActivity.class).getIntent().getStringExtra("currency"));
	}

	@Test
	public void aDeclinedOrUnsentCardPaymentIsReportedAsAnError() {
		List<String> said = new ArrayList<String>();
		// Records each callback as a line of text, so the test compares everything the payment
		// reported, in order.
		PayPalPayment payment = new PayPalPayment() {
			@Override
			public void onSuccess(String transactionId) {
				said.add("paid " + transactionId);
			}

			@Override
			public void onError(String errorCode, String message) {
				said.add("error " + errorCode + " " + message);
			}
		};
		// A declined card: a failure with a warning, one field empty.
		ReflectionHelpers.callInstanceMethod(payment, "parseResponse", ClassParameter.from(String.class,
				"ACK=FailureWithWarning&L_ERRORCODE0=15005&L_SHORTMESSAGE0=&L_LONGMESSAGE0=This+transaction+cannot+be+processed."));
		// parseResponse reports the failure through onError with L_ERRORCODE0 and L_LONGMESSAGE0.
		// The long message arrives as it stands in the response, plus signs kept, and the empty
		// short message does not appear.
		assertEquals(List.of("error 15005 This+transaction+cannot+be+processed."), said);

		// No network: the payment service cannot be reached.
		said.clear();
		// Registers a commons-httpclient https protocol whose sockets always fail to connect, so
		// pay() meets a network error without any network.
		Protocol.registerProtocol("https", new Protocol("https", new ProtocolSocketFactory() {
			public Socket createSocket(String host, int port) throws IOException {
				throw new ConnectException("Network is unreachable");
			}

			// Both longer overloads delegate to the failing one, so whichever overload the client
			// calls ends in the same ConnectException.
			public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException {
				return createSocket(host, port);
			}

			public Socket createSocket(String host, int port, InetAddress local, int localPort, HttpConnectionParams params)
					throws IOException {
				return createSocket(host, port);
			}
		}, 443));
		payment.setParameters("59.0", PayPalPayment.CardType.Visa, "4111111111111111", "022031", "123", "Ada", "Fan", "1 Main St",
				"Melbourne", "VIC", "3000", "AU", "AUD");
		payment.pay("signature", "user", "password");
		// A connection failure reaches onError with a null code and the exception's toString as
		// the message.
		assertEquals(List.of("error null java.net.ConnectException: Network is unreachable"), said);
	}

	static void touch(View button, int action) {
		// The event has zero times and a zero position; idle(0) then runs any repeat task the
		// touch posted.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
		idle(0);
	}

	@Test
	public void pickersMadeInCodeWorkAndAHeldButtonStopsWhenCancelledOrAtItsLast() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ItemPicker numbers = new ItemPicker(screen);
		numbers.refresh();
		// An ItemPicker made in code from only a context still shows 0 after refresh.
		assertEquals("0", numbers.getPickerValue());
		MonthYearPicker picker = new MonthYearPicker(screen);
		screen.setContentView(picker);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals("" + year, picker.getYearString());

		View years = picker.findViewById(R.id.picker_year), add = years.findViewById(R.id.add);
		touch(add, MotionEvent.ACTION_DOWN);
		touch(add, MotionEvent.ACTION_CANCEL);
		// A down followed by a cancel applies a single step, and the idle second afterwards adds
		// none, so the cancel stopped the repeat.
		idle(1000);
		assertEquals("" + (year + 1), picker.getYearString());
		// Held to the last year, the button is disabled and its repeat ends there.
		touch(add, MotionEvent.ACTION_DOWN);
		// Three seconds of holding is enough to reach the end, and the year goes no further than
		// ten past the current one.
		idle(3000);
		assertEquals("" + (year + 10), picker.getYearString());
		touch(add, MotionEvent.ACTION_UP);
		// After release, no repeat runnable is left queued on the button's handler; the test reads
		// _runnable reflectively from the year picker.
		assertFalse(add.getHandler().hasCallbacks(ReflectionHelpers.getField(years, "_runnable")));
	}

	@Test
	public void checkoutShowsTheServersErrorAndEndsWhenAnotherDeviceHoldsTheStock() throws Exception {
		// Reserves four of item 101 for a different device by posting XML straight to the server's
		// reserve_items API before this device checks out.
		HttpURLConnection post = (HttpURLConnection) new URL(_server.baseUrl() + "/api/reserve_items").openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "text/xml");
		post.getOutputStream().write(("<Valdador><DeviceId>another</DeviceId><Items><type>CD</type><Id>101</Id>"
				+ "<Quantity>4</Quantity><Size/></Items></Valdador>").getBytes(StandardCharsets.UTF_8));
		assertEquals(200, post.getResponseCode());

		CheckOutActivity checkout = checkout();
		Wait.until("the checkout to close", 30000, checkout::isFinishing);
		// With four held by another device, one is left for a request of two, so the server
		// refuses, and its message shows as a toast before the checkout closes.
		assertEquals("Not enough stock of First Light: 1 left, 2 asked", ShadowToast.getTextOfLatestToast());
		// The refused reservation holds nothing for this device, and no payment form is ever
		// started.
		assertTrue(_server.reservations(_device).isEmpty());
		assertEquals(null, shadowOf(checkout).getNextStartedActivity());
	}
}
