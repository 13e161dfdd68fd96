/*
 * Drives the store screens against the stub server. Each test loads item XML built by item(),
 * opens the store from the home screen, opens a section and accepts its first reload dialog. It
 * then walks item details, the basket and checkout, reading rows through the list adapter and
 * checking dialogs by their message. The helpers depend on next() consuming started intents in
 * order. They also depend on waiting out a list's _getItems action before the next server change,
 * so each sync meets only the content the test meant.
 */
package com.valdador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.DB.DB;
import com.Download.DownloadAction;
import com.Download.DownloadPool;
import com.valdador.Store.Basket;
import com.valdador.Store.StoreBasket;
import com.valdador.Store.StoreItemDetail;
import com.valdador.Store.StoreListActivity;
import com.valdador.Store.StoreSelection;
import com.valdador.Store.StoreTopBar;
import com.valdador.host.HostApplication;
import com.valdador.host.Wait;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	/**
	 * Builds one store item in the stub server's XML, with every item pointing at the same image
	 * file. For clothes, Quantity and Amount hold one slash-separated value per size in Size
	 * order, so "3/0/5" with "S/M/L" means 3 of S, none of M and 5 of L.
	 */
	static String item(String type, int id, String title, String quantity, String shipping, String amount, String size) {
		return "<Item type=\"" + type + "\"><Id>" + id + "</Id><Title>" + title + "</Title><Description>About " + title
				+ "</Description><Url>/files/cd1.png</Url><Quantity>" + quantity + "</Quantity><ShippingAmount>" + shipping
				+ "</ShippingAmount><Amount>" + amount + "</Amount><Size>" + size + "</Size></Item>";
	}

	/**
	 * The three CDs (ids 101 to 103) include one sold out (quantity 0) and one with fractional
	 * shipping. The shirt's M size is sold out.
	 */
	static final String Items = "<c>" + item("CD", 101, "First Light", "5", "3.50", "15.00", "")
			+ item("CD", 102, "Sold Out", "0", "3", "9", "") + item("CD", 103, "Second Light", "4", "2", "20", "")
			+ item("Clothes", 201, "Tour Shirt", "3/0/5", "4", "10/12/14", "S/M/L") + "</c>";

	final Application _app = RuntimeEnvironment.getApplication();

	@Before
	public void freshBasket() {
		// The top bar keeps its basket in a static field, made from the first screen that showed it
		// (a screen of an earlier test here): a new test starts on its own.
		ReflectionHelpers.setStaticField(StoreTopBar.class, "_basket", null);
	}

	/** The next screen the activity started, built and shown. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes the intent off the shadow's queue, so a second call sees the next one. It then
		// builds a new instance of that activity from the intent through setup.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The store screen, opened from the home screen (which starts the download pool). */
	static StoreSelection store() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VALDADOR_HOME.class).putExtra(VALDADOR_HOME.InitialStart, false);
		VALDADOR_HOME home = Robolectric.buildActivity(VALDADOR_HOME.class, i).setup().get();
		// The click only records the start intent; next() builds the store from it.
		home.findViewById(R.id.store_tilted).performClick();
		return next(home, StoreSelection.class);
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Clicks a button of the dialog in front and lets its handler run. */
	static void answer(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the reload dialog of a section list and answers yes: the list again, reloaded. */
	static StoreListActivity reloaded(StoreListActivity list) {
		// Waits for a showing dialog carrying the reload text in particular, allowing 30 s for the
		// list's first download. Yes starts a fresh instance of the list, which next() then
		// builds.
		Wait.until("the reload dialog", 30000, () -> dialog() != null && dialog().isShowing()
				&& list.getString(R.string.new_content_reload_text).equals(message(dialog())));
		answer(DialogInterface.BUTTON_POSITIVE);
		return next(list, StoreListActivity.class);
	}

	/** The synced list of a section, opened from the store screen. */
	static StoreListActivity section(StoreSelection store, int button) {
		store.findViewById(button).performClick();
		return next(store, StoreListActivity.class);
	}

	/** The list comes to the front again (as back from an item) and syncs the store. */
	static void resumeAndSync(StoreListActivity list) {
		// Pausing then resuming the list re-enters its onResume, as coming back from another
		// screen does.
		new Instrumentation().callActivityOnPause(list);
		new Instrumentation().callActivityOnResume(list);
		// The list's own sync action is read by reflection; the wait ends once the pool no longer
		// holds it.
		DownloadAction sync = ReflectionHelpers.getField(list, "_getItems");
		Wait.until("the store sync", 30000, () -> !new DownloadPool().containsAction(sync));
	}

	static StoreItemDetail detail(StoreListActivity list, int position) {
		ListView l = (ListView) list.findViewById(R.id.list);
		// The list is not laid out, so the row view comes from the adapter and is passed with the
		// position and id the item listener expects.
		l.performItemClick(l.getAdapter().getView(position, null, l), position, l.getItemIdAtPosition(position));
		return next(list, StoreItemDetail.class);
	}

	static String row(ListView l, int position, int id) {
		// Each call inflates a fresh row from the adapter instead of reading laid-out children.
		return ((TextView) l.getAdapter().getView(position, null, l).findViewById(id)).getText().toString();
	}

	static int dot(ListView l, int position) {
		// The status dot is identified by its background's resource: round_green_bg for an item in
		// stock and round_red_bg for one sold out, as the asserts expect.
		return shadowOf(l.getAdapter().getView(position, null, l).findViewById(R.id.status).getBackground()).getCreatedFromResId();
	}

	@Test
	public void sectionsListTheirOwnItemsNewestFirstAndAChangedItemRaisesTheReloadDialog() {
		HostApplication.server().apply(Items);
		StoreSelection store = store();
		StoreListActivity cds = section(store, R.id.album);
		// Only the list started by accepting the reload dialog shows the downloaded items.
		cds = reloaded(cds);
		ListView l = (ListView) cds.findViewById(R.id.list);
		assertEquals(3, l.getAdapter().getCount());
		// Rows come in reverse id order: 103, 102, then 101.
		assertEquals("Second Light", row(l, 0, R.id.title));
		assertEquals("Sold Out", row(l, 1, R.id.title));
		assertEquals("First Light", row(l, 2, R.id.title));
		assertEquals(R.drawable.round_green_bg, dot(l, 0));
		assertEquals(R.drawable.round_red_bg, dot(l, 1));
		// 15.00 shows as "$ 15", without its zero decimals.
		assertEquals("$ 15", row(l, 2, R.id.price));

		// A changed shirt is no news for the CD list; a changed CD is.
		HostApplication.server().apply("<c>" + item("Clothes", 201, "Tour Shirt", "3/1/5", "4", "10/12/14", "S/M/L") + "</c>");
		// Only the clothes item changed, so the CD list's sync raises nothing; dialog() still
		// returns the earlier reload dialog, dismissed by its yes.
		resumeAndSync(cds);
		assertFalse(dialog().isShowing());
		// Back from an item first: the list in front again still hears of the change.
		detail(cds, 0).onBackPressed();
		// Item 102 returns with quantity 2 under a new title; this CD change must raise the dialog
		// on the list's next resume.
		HostApplication.server().apply("<c>" + item("CD", 102, "Back Again", "2", "3", "9", "") + "</c>");
		resumeAndSync(cds);
		// Row 1 is still id 102, now titled Back Again and green, since its quantity rose from 0
		// to 2.
		l = (ListView) reloaded(cds).findViewById(R.id.list);
		assertEquals("Back Again", row(l, 1, R.id.title));
		assertEquals(R.drawable.round_green_bg, dot(l, 1));

		// An empty section and an empty basket show their empty views; there is nothing to check out.
		StoreListActivity merchandise = section(store, R.id.merchandise);
		// No item in Items belongs to this section, so its list shows the no-content text.
		assertEquals(merchandise.getString(R.string.store_list_no_content_text), text(merchandise, R.id.no_store_text));
		merchandise.findViewById(R.id.checkout).performClick();
		// With the basket empty, checkout answers with a dialog and starts no screen.
		assertEquals(merchandise.getString(R.string.nothimg_to_checkout), message(dialog()));
		merchandise.findViewById(R.id.basket).performClick();
		StoreBasket basket = next(merchandise, StoreBasket.class);
		assertEquals(basket.getString(R.string.empty_basket), text(basket, R.id.no_basket_text));
		// item_count shows the number of basket rows in parentheses.
		assertEquals("(0)", text(basket, R.id.item_count));
	}

	@Test
	public void aListThatLosesAllItsItemsShowsItsEmptyViewOnceOnEachReload() {
		HostApplication.server().apply(Items);
		StoreListActivity cds = reloaded(section(store(), R.id.album));
		// An item marked deleted="1" needs only its Id; all three CDs go, which leaves the section
		// empty.
		HostApplication.server().apply("<c><Item type=\"CD\" deleted=\"1\"><Id>101</Id></Item><Item type=\"CD\" deleted=\"1\"><Id>102</Id></Item>"
				+ "<Item type=\"CD\" deleted=\"1\"><Id>103</Id></Item></c>");
		resumeAndSync(cds);
		// No declines the reload dialog, so the list is not restarted and stays in front.
		answer(DialogInterface.BUTTON_NEGATIVE);
		// Back in front, the list reloads in place.
		resumeAndSync(cds);
		// After the reload in place the list has no adapter and its empty view shows the
		// no-content text.
		LinearLayout empty = (LinearLayout) cds.findViewById(R.id.no_store_list_view);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(cds.getString(R.string.store_list_no_content_text), text(cds, R.id.no_store_text));
		assertEquals(null, ((ListView) cds.findViewById(R.id.list)).getAdapter());
		// A content change arrives while the list is paused and is followed by a resume. The empty
		// view must still hold exactly one child, not one more per reload.
		new Instrumentation().callActivityOnPause(cds);
		cds.notifyStoreListContentChange();
		new Instrumentation().callActivityOnResume(cds);
		assertEquals(1, empty.getChildCount());
	}

	@Test
	public void aChangeAfterANewerListWasClosedShowsNoDialogOfItsWindowAndReloadsOnResume() {
		HostApplication.server().apply(Items);
		StoreListActivity cds = reloaded(section(store(), R.id.album));
		// A second list, for clothes, is opened directly by intent. It syncs and is then
		// destroyed, so its window is gone before the CD change comes.
		Intent i = new Intent(_app, StoreListActivity.class).putExtra(StoreListActivity.SECTION, StoreListActivity.Section.Clothes);
		ActivityController<StoreListActivity> clothes = Robolectric.buildActivity(StoreListActivity.class, i).setup();
		DownloadAction sync = ReflectionHelpers.getField(clothes.get(), "_getItems");
		Wait.until("the clothes list's sync", 30000, () -> !new DownloadPool().containsAction(sync));
		clothes.pause().stop().destroy();
		HostApplication.server().apply("<c>" + item("CD", 102, "Back Again", "2", "3", "9", "") + "</c>");
		resumeAndSync(cds);
		// The first resume after the change shows no dialog, from either list; the second resume
		// finds the CD list reloaded with the change.
		assertFalse(dialog().isShowing());
		resumeAndSync(cds);
		assertEquals("Back Again", row((ListView) cds.findViewById(R.id.list), 1, R.id.title));
	}

	/**
	 * Sets the quantity field as text and presses buy; the caller reads or answers whatever dialog
	 * follows.
	 */
	static void buy(StoreItemDetail item, String quantity) {
		((TextView) item.findViewById(R.id.quantity)).setText(quantity);
		item.findViewById(R.id.buy).performClick();
	}

	/** Buys and confirms. */
	static void add(StoreItemDetail item, String quantity) {
		buy(item, quantity);
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	int inBasket(String itemId, String size) {
		HashMap<String, String> fields = new HashMap<String, String>();
		// Without a size the map stays empty; with one, the key is the name of the basket's Size
		// column.
		if (size != null)
			fields.put(DB.StoreBasket.Size.toString(), size);
		return new Basket(_app).getTotalQuantity(itemId, fields);
	}

	@Test
	public void itemsGoIntoTheBasketWhichShowsLineTotalsAndTheTotalAndRemovesRows() {
		HostApplication.server().apply(Items);
		StoreListActivity cds = reloaded(section(store(), R.id.album));
		StoreItemDetail cd = detail(cds, 2);
		assertEquals("First Light", text(cd, R.id.title));
		// Detail prices drop trailing zeros and have no space after $: 15.00 shows as $15 and
		// shipping 3.50 as $3.5.
		assertEquals("$15", text(cd, R.id.price));
		assertEquals("$3.5", text(cd, R.id.shipping));
		assertEquals("Available - 5", text(cd, R.id.status));
		buy(cd, "2");
		assertEquals(cd.getString(R.string.item_addition_confirmation), message(dialog()));
		answer(DialogInterface.BUTTON_POSITIVE);
		// Confirming adds one basket row, counted as (1).
		assertEquals("(1)", text(cd, R.id.item_count));
		// Buying an item already in the basket asks a different confirmation. Yes adds to the
		// existing row, so 2 + 1 = 3 units of 101.
		buy(cd, "1");
		assertEquals(cd.getString(R.string.item_already_added_confirmation), message(dialog()));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, inBasket("101", null));
		// Position 0 is Second Light, id 103.
		cd = detail(cds, 0);
		add(cd, "1");
		assertEquals("(2)", text(cd, R.id.item_count));

		cd.findViewById(R.id.basket).performClick();
		StoreBasket basket = next(cd, StoreBasket.class);
		ListView rows = (ListView) basket.findViewById(R.id.list);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("First Light", row(rows, 0, R.id.title));
		assertEquals("3", row(rows, 0, R.id.quantity));
		// Shipping counts per unit: 3 x (15 + 3.50) = 55.5 and 1 x (20 + 2) = 22.0, so the basket
		// total is 77.5.
		assertEquals("$ 55.5", row(rows, 0, R.id.total_price));
		assertEquals("$ 22.0", row(rows, 1, R.id.total_price));
		assertEquals("$ 77.5", text(basket, R.id.total_amt));
		// Removing row 0 asks for confirmation. Yes leaves only Second Light, and the total and
		// the count follow.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.remove).performClick();
		assertEquals(basket.getString(R.string.basket_item_delete_confirmation), message(dialog()));
		answer(DialogInterface.BUTTON_POSITIVE);
		// The list view is looked up again after the removal.
		rows = (ListView) basket.findViewById(R.id.list);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Second Light", row(rows, 0, R.id.title));
		assertEquals("$ 22.0", text(basket, R.id.total_amt));
		assertEquals("(1)", text(basket, R.id.item_count));
	}

	@Test
	public void clothesSwitchSizeAndPriceAndRefuseQuantitiesTheSizeCannotCover() {
		HostApplication.server().apply(Items);
		// Position 0 of the clothing list is the shirt, id 201; it opens on S, the first of S/M/L.
		StoreItemDetail shirt = detail(reloaded(section(store(), R.id.clothing)), 0);
		assertEquals("S", text(shirt, R.id.size));
		assertEquals("$10", text(shirt, R.id.price));
		assertEquals("Available - 3", text(shirt, R.id.status));
		// Index 1 is M, priced 12 with quantity 0, so the status reads not available and buy is
		// hidden.
		pickSize(shirt, 1);
		assertEquals("$12", text(shirt, R.id.price));
		assertEquals(shirt.getString(R.string.not_available), text(shirt, R.id.status));
		assertEquals(View.INVISIBLE, shirt.findViewById(R.id.buy).getVisibility());
		pickSize(shirt, 2);
		assertEquals("L", text(shirt, R.id.size));
		assertEquals("$14", text(shirt, R.id.price));
		assertEquals("Available - 5", text(shirt, R.id.status));

		// L holds 5, so 6 is too many and 0 is invalid. Text that is not a number raises no dialog
		// at all, so the latest dialog stays the previous one.
		buy(shirt, "6");
		assertEquals(shirt.getString(R.string.not_enough_quantity), message(dialog()));
		buy(shirt, "0");
		assertEquals(shirt.getString(R.string.invalid_quantity), message(dialog()));
		AlertDialog before = dialog();
		buy(shirt, "two");
		assertTrue(before == dialog());
		// With 3 of L in the basket, 3 more would make 6 > 5 and are refused. 2 more make exactly
		// 5 and are added to the existing row.
		add(shirt, "3");
		buy(shirt, "3");
		assertEquals(shirt.getString(R.string.not_enough_quantity), message(dialog()));
		buy(shirt, "2");
		assertEquals(shirt.getString(R.string.item_already_added_confirmation), message(dialog()));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(5, inBasket("201", "L"));
		// Sizes count separately, and nothing was bought in S.
		assertEquals(0, inBasket("201", "S"));
	}

	@Test
	public void aBasketRowWithASizeShowsItInARowViewRecycledFromOneWithout() {
		HostApplication.server().apply(Items);
		StoreSelection store = store();
		// The CD goes in first, so basket row 0 has no size and row 1 is the shirt in S.
		add(detail(reloaded(section(store, R.id.album)), 0), "1");
		StoreItemDetail shirt = detail(section(store, R.id.clothing), 0);
		add(shirt, "1");
		shirt.findViewById(R.id.basket).performClick();
		ListView rows = (ListView) next(shirt, StoreBasket.class).findViewById(R.id.list);
		View cd = rows.getAdapter().getView(0, null, rows);
		assertEquals(View.INVISIBLE, cd.findViewById(R.id.size).getVisibility());
		// Passing the CD row as convertView makes the adapter reuse it. Its size label and value
		// must become visible again, with the value set to S.
		View recycled = rows.getAdapter().getView(1, cd, rows);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.size_text).getVisibility());
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.size).getVisibility());
		assertEquals("S", ((TextView) recycled.findViewById(R.id.size)).getText().toString());
	}

	static void pickSize(StoreItemDetail item, int index) {
		item.findViewById(R.id.size).performClick();
		// The size view opens a list dialog; clickOnItem picks an entry by index, and idling
		// applies the choice.
		shadowOf(dialog()).clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theSyncBeforeCheckoutCutsOrRemovesBasketRowsTheStoreCanNoLongerCover() {
		HostApplication.server().apply(Items);
		StoreSelection store = store();
		StoreListActivity cds = reloaded(section(store, R.id.album));
		// The basket before the change holds 3 of 101, 1 of 103, 2 shirts in S and 2 in L, as four
		// rows.
		add(detail(cds, 2), "3");
		add(detail(cds, 0), "1");
		StoreListActivity clothes = section(store, R.id.clothing);
		StoreItemDetail shirt = detail(clothes, 0);
		add(shirt, "2");
		// Picking L after buying S makes the next purchase a separate row.
		pickSize(shirt, 2);
		add(shirt, "2");
		assertEquals("(4)", text(shirt, R.id.item_count));

		// The list's own sync is over: the one before checkout meets the change.
		DownloadAction listSync = ReflectionHelpers.getField(clothes, "_getItems");
		Wait.until("the list's sync", 30000, () -> !new DownloadPool().containsAction(listSync));
		// New stock: 101 drops to 1, 103 is deleted, and shirt size L drops to 1 while S keeps 3.
		HostApplication.server().apply("<c>" + item("CD", 101, "First Light", "1", "3.50", "15.00", "")
				+ "<Item type=\"CD\" deleted=\"1\"><Id>103</Id></Item>"
				+ item("Clothes", 201, "Tour Shirt", "3/0/1", "4", "10/12/14", "S/M/L") + "</c>");
		shirt.findViewById(R.id.checkout).performClick();
		String changed = shirt.getString(R.string.basket_change_due_to_store);
		// Checkout syncs in the background; the toast and the row count are polled together until
		// both show the change.
		Wait.until("the basket change", 30000, () -> changed.equals(ShadowToast.getTextOfLatestToast())
				&& "(3)".equals(text(shirt, R.id.item_count)));
		// Rows are cut to what the store holds (101 to 1, L to 1) or removed where the item is
		// gone (103). S keeps its 2 of 3 in stock, three rows remain, and checkout starts no
		// screen.
		assertEquals(1, inBasket("101", null));
		assertEquals(0, inBasket("103", null));
		assertEquals(2, inBasket("201", "S"));
		assertEquals(1, inBasket("201", "L"));
		assertEquals(null, shadowOf(shirt).getNextStartedActivity());
	}
}
