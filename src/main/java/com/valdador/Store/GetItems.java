/*
 * Sends the stored sync time to the items API, then parses the reply with SAX. It stores the new
 * ServerTimeStamp and applies each Item record to the StoreItems table. The per-record work in
 * performActionOnData and fitBasketToStock only raises three flags. parseResponse acts on those
 * flags once the whole document is parsed, so the store-list notice, onContentChanged and
 * onBasketChanged each fire at most once per download.
 */
package com.valdador.Store;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.DB.DB;
import com.Download.DownloadAction;
import com.Server.Server;
import com.XML.ParseTag;
import com.XML.Tag;
import com.XML.XML;
import com.XML.XMLHandler;
import com.Zennenex.Preferences;
import com.valdador.Log;
import com.valdador.R;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Fetches the store items changed since the last sync time and applies each Item record to the
 * local table as a delete, an update or an insert. Basket rows that the new stock cannot cover are
 * cut down or removed.
 */
public class GetItems extends DownloadAction {

	private Context _context;
	private Server _server;
	private Preferences _pref;
	private DB _db;
	private Basket _basket;
	private StoreListActivity _storeListActivity;
	private boolean _success = false;
	private boolean _contentChanged = false, _basketChanged = false, _notifyStoreList = false;
	private String _notifyValue = null;
	private String[] _notifyColumns = null;

	public GetItems(Context context) {
		_context = context;
		_server = new Server(_context);
		_pref = new Preferences(_context);
		_db = new DB(_context);
		_basket = new Basket(_context);
		_storeListActivity = new StoreListActivity();
		_server.setServerUrl(_context.getResources().getString(R.string.server_url)
				+ _context.getResources().getString(R.string.get_items_api_url));
	}

	/**
	 * The store list is told when a changed item holds this value in one of the columns given to
	 * doNotifyChangeFor.
	 */
	public void notifyChangeFor(String value) {
		_notifyValue = value;
	}

	public void doNotifyChangeFor(String[] columns) {
		// The columns are compared against the converted values map, so they must be StoreItems
		// column names. While columns stay null, the store list is never told.
		_notifyColumns = columns;
	}

	/**
	 * Runs on the download thread once the basket was cut down to the new stock.
	 */
	public void onBasketChanged() {
		// A Toast needs a Looper thread, so the message is posted to the main looper instead of
		// being shown from the calling thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(_context, R.string.basket_change_due_to_store, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * These are empty hooks for subclasses. onContentChanged follows a reply that held at least
	 * one Item, and onComplete follows every successful connection once parsing is over.
	 */
	public void onContentChanged() {
	}

	public void onComplete() {
	}

	@Override
	public void download() {
		try {
			_contentChanged = _basketChanged = _notifyStoreList = false;
			// When no sync time is stored yet, an empty string is sent.
			String xml = XML.createGetItemsXML(_pref.get("get_items_last_sync_time") == null ? ""
					: _pref.get("get_items_last_sync_time"));
			Log.i("get items xml = ", xml);
			_server.setConnectionListener(new Server.ServerConnectionListener() {

				@Override
				public void onConnectionSuccess(String serverResponse) {
					_success = true;
					parseResponse(serverResponse);
					onComplete();
				}

				@Override
				public void onConnectionFailure(String errorMessage) {
					// A failure leaves the table, the sync time and the flags untouched, and
					// onComplete is not called.
					_success = false;
				}
			});
			_server.connect(xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseResponse(String xml) {
		try {
			// The listed tags are the fields that performActionOnData and convertItemXMLTagToDBTag
			// read from each parsed map. type is registered as an attribute and is stored as the
			// Type column.
			final ParseTag tags = new ParseTag().setRefrenceTag("Item")
					.singleParseTag("ServerTimeStamp")
					.parseTag("Id")
					.parseTag("Title")
					.parseTag("Description")
					.parseTag("Url")
					.parseTag("Quantity")
					.parseTag("ShippingAmount")
					.parseTag("Amount")
					.parseTag("Size")
					.parseTag("DeleteStatus")
					.parseAttribute("type");

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// do not resolve external entities in the server response
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			XMLHandler xmlHandler = new XMLHandler(tags);
			xr.setContentHandler(xmlHandler);
			xmlHandler.setXMLParseListener(new XMLHandler.XMLParseListener() {

				@Override
				public void onSuccess(HashMap<String, String> parsed) {
					Log.content("PARSE LISTENER", "inside xml success listener");
					XML.log(tags, parsed);
					performActionOnData(parsed);
				}

				@Override
				public void onFailure(HashMap<String, String> parsed) {
					Log.content("PARSE LISTENER", "inside xml fail listener");
					XML.log(tags, parsed);
				}

				@Override
				public void onTagParsed(String tag, String value) {
					Log.content("TAG parsed  " + tag, "   VALUE   " + value);
					// The time is stored as soon as the tag is parsed, whether or not the Item
					// records apply, and the next download sends it.
					if (tag.equals("ServerTimeStamp"))
						_pref.set("get_items_last_sync_time", value);
				}

				@Override
				public void onAttrParsed(String attr, String value) {
				}
			});

			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			xr.parse(is);

			if (_notifyStoreList)
				_storeListActivity.notifyStoreListContentChange();
			if (_contentChanged)
				onContentChanged();
			if (_basketChanged)
				onBasketChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void performActionOnData(HashMap<String, String> data) {
		try {
			// The flag is raised before any work, so a record whose apply step throws still counts
			// as a content change.
			_contentChanged = true;
			HashMap<String, String> values = convertItemXMLTagToDBTag(data);
			String id = data.get("Id");
			// sqlEscapeString quotes the id and doubles any embedded quote, so an id of 4'2
			// becomes '4''2' inside the clause.
			String where = "  `" + DB.StoreItems.Id + "`  =  " + DatabaseUtils.sqlEscapeString(id) + " ";

			if (_notifyColumns != null)
				for (String column : _notifyColumns)
					if (values.get(column) != null && values.get(column).equals(_notifyValue))
						_notifyStoreList = true;

			// Only the exact string "1" deletes. A missing DeleteStatus or any other value updates
			// or inserts.
			if ("1".equals(data.get("DeleteStatus"))) {
				_db.deleteData(DB.TABLE.StoreItems.toString(), where);
				if (_basket.itemExistsInBasket(id)) {
					_basket.removeItemWithId(id, null);
					_basketChanged = true;
				}
			} else {
				if (_db.recordExists(DB.TABLE.StoreItems.toString(), where))
					_db.updateData(DB.TABLE.StoreItems.toString(), values, where);
				else
					_db.insertData(DB.TABLE.StoreItems.toString(), values);
				fitBasketToStock(id, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cuts the basket rows of this item (of each size, for clothes) down to what is left: to the
	 * quantity left, or out of the basket when nothing is left.
	 */
	private void fitBasketToStock(String id, HashMap<String, String> item) {
		ArrayList<HashMap<String, String>> rows = _basket.getItemHashArray(id, null);
		if (rows == null)
			return;
		boolean clothes = StoreListActivity.Section.Clothes.equals(item.get(DB.StoreItems.Type.toString()));
		String[] quantities = String.valueOf(item.get(DB.StoreItems.Quantity.toString())).split("/");
		// The set keeps one entry per basket size, in first-seen order. For other items it holds
		// only null, so the loop runs once over all of the item's rows.
		LinkedHashSet<String> sizes = new LinkedHashSet<String>();
		for (HashMap<String, String> row : rows)
			sizes.add(clothes ? row.get(DB.StoreBasket.Size.toString()) : null);
		for (String size : sizes) {
			HashMap<String, String> fields = new HashMap<String, String>();
			int left = 0;
			try {
				// Size and Quantity are parallel slash lists. With Size "S/M/L" and Quantity
				// "5/0/2", a basket size M maps to index 1 and gets left 0; a size missing from
				// the list gets index -1.
				int index = clothes ? Arrays.asList(String.valueOf(item.get(DB.StoreItems.Size.toString())).split("/")).indexOf(size) : 0;
				left = Integer.parseInt(quantities[index].trim());
			} catch (Exception e) {
				// an unknown size or a quantity that does not parse leaves nothing
			}
			if (clothes)
				fields.put(DB.StoreBasket.Size.toString(), size);
			ArrayList<HashMap<String, String>> sizeRows = _basket.getItemHashArray(id, fields);
			// Suppose 3 of size L are in the basket against 2 left: the L rows are removed and one
			// row of 2 is added. With 1 of size M against 0 left, M is removed and nothing is
			// added.
			if (_basket.getTotalQuantity(id, fields) > left) {
				// The first row is read before removal because its Amount, ShippingAmount and Type
				// are reused for the replacement row.
				HashMap<String, String> first = sizeRows.get(0);
				_basket.removeItemWithId(id, size);
				if (left > 0) {
					fields.put(DB.StoreBasket.Amount.toString(), first.get(DB.StoreBasket.Amount.toString()));
					fields.put(DB.StoreBasket.ShippingAmount.toString(), first.get(DB.StoreBasket.ShippingAmount.toString()));
					_basket.addItem(id, left, first.get(DB.StoreBasket.Type.toString()), fields);
				}
				_basketChanged = true;
			}
		}
	}

	/**
	 * Maps the XML tags of an item to the StoreItems columns; the type attribute goes to Type.
	 */
	public static HashMap<String, String> convertItemXMLTagToDBTag(HashMap<String, String> content) {
		String[] from = { "Id", "Title", "Description", "Url", "ShippingAmount", "Amount", "Quantity", "Size", "type" };
		String[] to = { DB.StoreItems.Id.toString(), DB.StoreItems.Title.toString(),
				DB.StoreItems.Description.toString(), DB.StoreItems.Url.toString(),
				DB.StoreItems.ShippingAmount.toString(), DB.StoreItems.Amount.toString(),
				DB.StoreItems.Quantity.toString(), DB.StoreItems.Size.toString(), DB.StoreItems.Type.toString() };
		// from and to are paired by position, so both must keep the same length and order.
		// DeleteStatus has no entry because performActionOnData reads it from the raw record
		// instead.
		return Tag.convertTags(from, to, content);
	}

	@Override
	public boolean downloadSuccessfull() {
		return _success;
	}
}
