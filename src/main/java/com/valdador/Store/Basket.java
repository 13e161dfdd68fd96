/*
 * Keeps the shopping cart as rows of a local StoreBasket table, reached through DB. Each method
 * builds a SQL condition string and turns the cursor into a count, total, map or yes/no answer. A
 * row is matched by its item Id plus whatever extra column values the caller passes, so the same
 * item with different attributes is stored as separate rows. addItem uses itemExistsInBasket and
 * then getItemHash to choose between raising an existing row's quantity and inserting a new row.
 * Every method catches its own exceptions and falls back to zero, false or null.
 */
package com.valdador.Store;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.DB.DB;
import com.DB.MyCursorFactory;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * class used for transaction of cart items
 **/
public class Basket {

	private Context _context;

	/**
	 * Created once per Basket from the given context and reused by every query here.
	 */
	private DB _db;

	public Basket(Context context) {
		_context = context;
		_db = new DB(_context);
	}

	/**
	 * sqlEscapeString wraps the text in single quotes and doubles any inside it, so O'Neil becomes
	 * 'O''Neil'. A null becomes the text null through String.valueOf.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Counts basket rows, not the sum of their quantities, and returns 0 if the query throws.
	 */
	public int getItemsCount() {
		int count = 0;
		try {
			MyCursorFactory factory = _db.retreiveData(
					DB.TABLE.StoreBasket.toString(), null);
			count = factory.getCursor().getCount();
			factory.close();
		} catch (Exception we) {
			we.printStackTrace();
		}
		return count;
	}

	/**
	 * Adds quantity times (amount plus shipping) for each row, so shipping is charged per unit:
	 * quantity 2, amount 10.5 and shipping 2 add 25. A null or unparsable column makes the whole
	 * result 0 rather than a partial sum.
	 */
	public float getTotal() {
		MyCursorFactory fact = null;
		float total = 0;
		try {
			fact = _db.retreiveData(DB.TABLE.StoreBasket.toString(), null);
			Cursor cur = fact.getCursor();
			if (cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					int quant = Integer.parseInt(cur.getString(cur
							.getColumnIndex(DB.StoreBasket.Quantity.toString())));
					String id = cur.getString(cur
							.getColumnIndex(DB.StoreBasket.Id.toString()));
					float amt = Float.parseFloat(cur.getString(cur
							.getColumnIndex(DB.StoreBasket.Amount.toString()))), shipAmt = Float
							.parseFloat(cur.getString(cur
									.getColumnIndex(DB.StoreBasket.ShippingAmount
											.toString())));
					total += quant * (amt + shipAmt);
					cur.moveToNext();
				}
			}
			fact.close();
		} catch (Exception we) {
			we.printStackTrace();
			if (fact != null)
				fact.close();
			total = 0;
		}
		return total;
	}

	/**
	 * The type is put into fields before the lookup so it takes part in matching, and the caller's
	 * map is changed in place. A matching row has its quantity raised: a stored 3 plus 2 gives 5.
	 * Otherwise a new row starts at the given quantity.
	 */
	public void addItem(String itemId, int quantity, String type,
			HashMap<String, String> fields) {
		try {
			fields = fields != null ? fields : new HashMap<String, String>();
			fields.put(DB.StoreBasket.Type.toString(), type);
			boolean exists = itemExistsInBasket(itemId, fields);
			HashMap<String, String> fieldVals = null;
			if (exists) {
				fieldVals = getItemHash(itemId, fields);
				fieldVals.put(DB.StoreBasket.Quantity.toString(),
						"" + (Integer.parseInt(fieldVals.get(DB.StoreBasket.Quantity.toString())) + quantity));
			} else {
				fieldVals = new HashMap<String, String>();
				fieldVals.put(DB.StoreBasket.Id.toString(), itemId);
				fieldVals.put(DB.StoreBasket.Quantity.toString(), quantity
						+ "");
			}
			fieldVals.put(DB.StoreBasket.Type.toString(), type);
			// Caller fields overwrite same-named columns read back from the matched row.
			if (fields.size() > 0) {
				String keys[] = fields.keySet().toArray(new String[0]);
				for (String key : keys) {
					fieldVals.put(key, fields.get(key));
				}
			}
			// The update targets the matched row by the _id value read back by getItemHash, so
			// only that one row changes even when other rows share the item Id.
			if (exists) {
				_db.updateData(DB.TABLE.StoreBasket.toString(), fieldVals,
						"  `" + DB.StoreBasket._id + "` =  "
								+ quote(fieldVals.get(DB.StoreBasket._id.toString()))
								+ "   ");
			} else {
				_db.insertData(DB.TABLE.StoreBasket.toString(), fieldVals);
			}
		} catch (Exception we) {
			we.printStackTrace();
		}
	}

	/**
	 * Adds the quantities of every row matching the Id and fields, so rows holding 1 and 4 give 5.
	 * Returns 0 when nothing matches or a quantity fails to parse.
	 */
	public int getTotalQuantity(String itemId, HashMap<String, String> fields) {
		try {
			int totalQUantOrdered = 0;
			ArrayList<HashMap<String, String>> array = getItemHashArray(itemId,
					fields);
			if (array != null && !array.isEmpty()) {
				int len = array.size();
				for (int i = 0; i < len; i++) {
					totalQUantOrdered += Integer.parseInt(array.get(i).get(
							DB.StoreBasket.Quantity.toString()));
				}
				return totalQUantOrdered;
			} else {
				return 0;
			}
		} catch (Exception we) {
			we.printStackTrace();
			return 0;
		}
	}

	/**
	 * Builds the condition as Id = item, then one and-clause per field, as in Id '7' and Size 'M'.
	 * Returns the first matching row as a map from column name to string, or null when no row
	 * matches.
	 */
	private HashMap<String, String> getItemHash(String itemId,
			HashMap<String, String> fields) {
		MyCursorFactory factory = null;
		try {
			String condition = "";
			if (fields != null) {
				if (fields.containsKey(DB.StoreBasket.Id)) {
					fields.remove(DB.StoreBasket.Id);
				}
				String[] keys = fields.keySet().toArray(new String[0]);
				for (String key : keys) {
					condition += " and  `" + key + "` =  " + quote(fields.get(key))
							+ "  ";
				}
			}
			condition = "  `" + DB.StoreBasket.Id + "` =  " + quote(itemId)
					+ condition;
			factory = _db.retreiveData(DB.TABLE.StoreBasket.toString(),
					condition);
			Cursor cur = factory.getCursor();
			if (cur.moveToFirst()) {
				HashMap<String, String> fieldVals = new HashMap<String, String>();
				int columnCount = cur.getColumnCount();
				for (int i = 0; i < columnCount; i++) {
					fieldVals.put(cur.getColumnName(i), cur.getString(i));
				}
				factory.close();
				return fieldVals;
			} else {
				factory.close();
				return null;
			}

		} catch (Exception we) {
			we.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses the same condition as getItemHash but collects every matching row in cursor order.
	 * Returns null, not an empty list, when nothing matches, and getTotalQuantity checks for that.
	 */
	public ArrayList<HashMap<String, String>> getItemHashArray(String itemId,
			HashMap<String, String> fields) {
		MyCursorFactory factory = null;
		try {
			String condition = "";
			if (fields != null) {
				if (fields.containsKey(DB.StoreBasket.Id)) {
					fields.remove(DB.StoreBasket.Id);
				}
				String[] keys = fields.keySet().toArray(new String[0]);
				for (String key : keys) {
					condition += " and  `" + key + "` =  " + quote(fields.get(key))
							+ "  ";
				}
			}
			condition = "  `" + DB.StoreBasket.Id + "` =  " + quote(itemId)
					+ condition;
			factory = _db.retreiveData(DB.TABLE.StoreBasket.toString(),
					condition);
			Cursor cur = factory.getCursor();
			ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
			if (cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					HashMap<String, String> fieldVals = new HashMap<String, String>();
					int columnCount = cur.getColumnCount();
					for (int i = 0; i < columnCount; i++) {
						fieldVals.put(cur.getColumnName(i), cur.getString(i));
					}
					array.add(fieldVals);
					cur.moveToNext();
				}
				factory.close();
				return array;
			} else {
				factory.close();
			}

		} catch (Exception we) {
			we.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the open cursor wrapper for the same Id-plus-fields condition, so the caller must
	 * close it.
	 */
	public MyCursorFactory getItems(String itemId,
			HashMap<String, String> fields) {
		MyCursorFactory factory = null;
		try {
			String condition = "";
			if (fields != null) {
				if (fields.containsKey(DB.StoreBasket.Id)) {
					fields.remove(DB.StoreBasket.Id);
				}
				String[] keys = fields.keySet().toArray(new String[0]);
				for (String key : keys) {
					condition += " and  `" + key + "` =  " + quote(fields.get(key))
							+ "  ";
				}
			}
			condition = "  `" + DB.StoreBasket.Id + "` =  " + quote(itemId)
					+ condition;
			factory = _db.retreiveData(DB.TABLE.StoreBasket.toString(),
					condition);
			return factory;
		} catch (Exception we) {
			we.printStackTrace();
		}
		return null;
	}

	/**
	 * Matches on Id alone, so any row of that item counts whatever its other columns hold.
	 */
	public boolean itemExistsInBasket(String itemid) {
		boolean bool = false;
		try {
			bool = _db.recordExists(DB.TABLE.StoreBasket.toString(),
					"  `" + DB.StoreBasket.Id + "` =  " + quote(itemid) + "   ");
		} catch (Exception we) {
			we.printStackTrace();
		}
		return bool;
	}

	/**
	 * Matches on Id plus every entry of fields. A null map throws inside the try and yields false.
	 */
	public boolean itemExistsInBasket(String itemId,
			HashMap<String, String> fields) {
		try {
			if (fields.containsKey(DB.StoreBasket.Id)) {
				fields.remove(DB.StoreBasket.Id);
			}
			String keys[] = fields.keySet().toArray(new String[0]);
			String condition = "";
			for (String key : keys) {
				condition += " and  `" + key + "` =  " + quote(fields.get(key))
						+ "  ";
			}
			condition = "  `" + DB.StoreBasket.Id + "` =  " + quote(itemId)
					+ condition;
			return _db.recordExists(DB.TABLE.StoreBasket.toString(), condition);
		} catch (Exception we) {
			we.printStackTrace();
			return false;
		}

	}

	/**
	 * Gives an unfiltered cursor over all basket rows, which the caller must close, or null if the
	 * query throws.
	 */
	public MyCursorFactory getItems() {
		MyCursorFactory factory = null;
		try {
			factory = _db.retreiveData(DB.TABLE.StoreBasket.toString(),
					null);
		} catch (Exception we) {
			we.printStackTrace();
		}
		return factory;
	}

	public MyCursorFactory getItemDetails(String itemId) {
		MyCursorFactory fact = null;
		try {
			fact = _db.retreiveData(DB.TABLE.StoreItems.toString(), "  `"
					+ DB.StoreBasket.Id + "` = " + quote(itemId) + "  ");
			return fact;
		} catch (Exception we) {
			we.printStackTrace();
		}
		return fact;
	}

	/**
	 * Deletes a single row by its _id column, while removeItemWithId matches on the item Id.
	 */
	public void removeItem(String _id) {
		try {
			_db.deleteData(DB.TABLE.StoreBasket.toString(), "  `"
					+ DB.StoreBasket._id + "` = " + quote(_id) + "  ");
		} catch (Exception we) {
			we.printStackTrace();
		}
	}

	/**
	 * Removes every row of the item, narrowed to one size when size is non-null.
	 */
	public void removeItemWithId(String itemId, String size) {
		try {
			String condition = "  `" + DB.StoreBasket.Id + "` = " + quote(itemId)
					+ " "
					+ (size == null ? "" : "  and `"
							+ DB.StoreBasket.Size.toString() + "` = " + quote(size)
							+ "  ");
			_db.deleteData(DB.TABLE.StoreBasket.toString(), condition);
		} catch (Exception we) {
			we.printStackTrace();
		}
	}

	/**
	 * Passes a null condition to DB.deleteData.
	 */
	public void clear() {
		try {
			_db.deleteData(DB.TABLE.StoreBasket.toString(), null);
		} catch (Exception we) {
			we.printStackTrace();
		}
	}

	/**
	 * Writes vals into every row of the item, or only into its rows of the given size when size is
	 * non-null.
	 */
	public void updateBasketItem(String itemId, String size,
			HashMap<String, String> vals) {
		try {
			String where = " `" + DB.StoreBasket.Id + "` = " + quote(itemId) + " "
					+ (size == null ? "" : "and `" + DB.StoreBasket.Size
							+ "` = " + quote(size) + "  ");
			_db.updateData(DB.TABLE.StoreBasket.toString(), vals, where);
		} catch (Exception we) {
			we.printStackTrace();
		}
	}
}
