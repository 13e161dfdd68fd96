/*
 * Wraps one local SQLite file: the constructor has a helper create or rebuild the schema, and
 * every later method opens the file directly, builds a SQL string from table names,
 * caller-supplied where text and escaped values, runs it and closes the handle. Several tables
 * carry a dataStatus flag: rows marked '1' are a fresh download, and rows marked '0' are the
 * working copy. dataNotSimilar compares the two sets, and markDownloadedAsWorking swaps the fresh
 * set in as the working copy. Query methods return the open handle and cursor inside
 * MyCursorFactory, so the caller must close it.
 */
package com.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valdador.Log;

import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Silences the warning for the return placed in the finally block of the map form of
 * formateQuotes.
 */
@SuppressWarnings("finally")
public class DB {

	/**
	 * The helper and every openOrCreateDatabase call use this name, so changing it moves all reads
	 * and writes to a different file.
	 */
	final public String _DB_NAME = "valdador.db";
	private Context _context;
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops and recreates every
	 * table and discards stored rows.
	 */
	private final int _DB_VERSION = 2;

	/**
	 * These are the column name and the two text flag values used by the download/working-copy
	 * scheme; they are compared as quoted strings in SQL.
	 */
	public class Data {
		public static final String DataStatus = "dataStatus";
		public static final String JustDownloaded = "1";
		public static final String WorkingCopy = "0";
	}

	class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTables(db);
		}

		/**
		 * Every statement uses IF NOT EXISTS, so it can run on a file that already has tables. A
		 * single try wraps them all, so one failing statement skips every later table and the
		 * error is only printed. SQLite treats sizes such as varchar(10) as type affinity only and
		 * does not enforce the lengths.
		 */
		private void createTables(SQLiteDatabase sqdb) {
			try {
				String sql = " CREATE TABLE IF NOT EXISTS `"
						+ TABLE.Gig
						+ "` (`"
						+ Gig._id
						+ "` INTEGER PRIMARY KEY AUTOINCREMENT, `"
						+ Gig.Id
						+ "` varchar(10) "
						+ ", `"
						+ Gig.Title
						+ "` text, `"
						+ Gig.City
						+ "` varchar(150) "
						+ ", `"
						+ Gig.Venue
						+ "` text, `"
						+ Gig.EventDate
						+ "` varchar(40), "
						+ " `"
						+ Gig.Country
						+ "` varchar(200) "
						+ ", `"
						+ Gig.Url
						+ "` text, `dataStatus` varchar(2) default '0')  ;  ";

				sqdb.execSQL(sql);

				// The column names here are literal strings, not enum values, so they must be kept
				// in step with the Videos enum by hand.
				sql = "  CREATE TABLE IF NOT EXISTS `"
						+ TABLE.Videos
						+ "`  (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "Id int(15), "
						+ "PublishedId text, "
						+ "Updated varchar(40) , "
						+ "Title text, "
						+ "Description text, "
						+ "VideoLink text, "
						+ "Author varchar(200), "
						+ "AuthorURL text, "
						+ "CommentFeedsURL text, "
						+ "Keywords text, "
						+ "ThumbnailBig text, "
						+ "ThumbnailSmall text , `dataStatus` varchar(2) default '0' )  ;  ";
				sqdb.execSQL(sql);

				// Blog, BlogComment, Podcast, GigNotification and the store tables have no
				// dataStatus column, so the flag-based methods only apply to Gig, Videos, Flyer
				// and Gallery.
				sql = "  CREATE TABLE IF NOT EXISTS `" + TABLE.Blog + "` (`"
						+ Blog._id + "` INTEGER PRIMARY KEY AUTOINCREMENT , `"
						+ Blog.Id + "` varchar(10) , `" + Blog.Title
						+ "` text , `" + Blog.Text + "` text , `"
						+ Blog.CreationDate + "` varchar(40)) ;  ";
				sqdb.execSQL(sql);

				sql = " CREATE TABLE IF NOT EXISTS `"
						+ TABLE.Flyer
						+ "` (`"
						+ Flyer._id
						+ "` INTEGER PRIMARY KEY AUTOINCREMENT, `"
						+ Flyer.Id
						+ "` varchar(10) "
						+ ", `" + Flyer.Url + "` text, `dataStatus` varchar(2) default '0')  ;  ";
				sqdb.execSQL(sql);

				sql = " CREATE TABLE IF NOT EXISTS `" + TABLE.Gallery + "` (`"
						+ Gallery._id + "` INTEGER PRIMARY KEY AUTOINCREMENT, `"
						+ Gallery.Id + "` varchar(10) " + ", `" + Gallery.Url
						+ "` text, `" + Gallery.Section + "` varchar(100) ,`dataStatus` varchar(2) default '0')  ;  ";
				sqdb.execSQL(sql);

				sql = "  CREATE TABLE IF NOT EXISTS `"
						+ TABLE.BlogComment + "` (`"
						+ BlogComment._id + "` INTEGER PRIMARY KEY AUTOINCREMENT , `"
						+ BlogComment.BlogId + "` varchar(10), `"
						+ BlogComment.Id + "` varchar(10) , `" + BlogComment.CommentText
						+ "` text , `" + BlogComment.PostedDate + "` varchar(40)) ;  ";
				sqdb.execSQL(sql);

				sql = "  CREATE TABLE IF NOT EXISTS `"
						+ TABLE.Podcast + "`  (`"
						+ Podcast._id + "` INTEGER PRIMARY KEY AUTOINCREMENT , `"
						+ Podcast.Id + "` varchar(10) , `" + Podcast.Title + "` text, "
						+ " `" + Podcast.Url + "` url ) ; ";
				sqdb.execSQL(sql);

				sql = " CREATE TABLE IF NOT EXISTS `" + TABLE.GigNotification + "` (`"
						+ GigNotification._id + "` INTEGER PRIMARY KEY AUTOINCREMENT "
						+ ", `"
						+ GigNotification.GigId + "` varchar(10)) ;  ";
				sqdb.execSQL(sql);

				sql = " CREATE TABLE IF NOT EXISTS `" + TABLE.StoreItems + "` (`"
						+ StoreItems._id + "` INTEGER PRIMARY KEY AUTOINCREMENT, `"
						+ StoreItems.Id + "` varchar(10), `"
						+ StoreItems.Title + "` text, `"
						+ StoreItems.Description + "` text, `"
						+ StoreItems.Url + "` text, `"
						+ StoreItems.ShippingAmount + "` integer(10), `"
						+ StoreItems.Amount + "` integer(10), `"
						+ StoreItems.Quantity + "` integer(10) , `"
						+ StoreItems.Size + "` varchar(2), `"
						+ StoreItems.Type + "` varchar(50)) ; ";
				sqdb.execSQL(sql);

				sql = " CREATE TABLE IF NOT EXISTS `" + TABLE.StoreBasket + "` (`"
						+ StoreBasket._id + "` INTEGER PRIMARY KEY AUTOINCREMENT, `"
						+ StoreBasket.Id + "` varchar(10), `"
						+ StoreBasket.Quantity + "` integer(10), `"
						+ StoreBasket.Type + "` varchar(10) , `"
						+ StoreBasket.Size + "` varchar(4) , `"
						+ StoreBasket.Amount + "` float(10,2) , `"
						+ StoreBasket.ShippingAmount + "` float(10,2)) ";
				sqdb.execSQL(sql);

				sql = " CREATE TABLE IF NOT EXISTS `" + TABLE.PurchasedItem + "` (`"
						+ PurchasedItem._id + "` INTEGER PRIMARY KEY AUTOINCREMENT, `"
						+ PurchasedItem.Id + "` varchar(10), `"
						+ PurchasedItem.Title + "` text, `"
						+ PurchasedItem.Description + "` text, `"
						+ PurchasedItem.Url + "` text, `"
						+ PurchasedItem.Quantity + "` int(10) , `"
						+ PurchasedItem.ShippingAmount + "` integer(10), `"
						+ PurchasedItem.Amount + "` integer(10), `"
						+ PurchasedItem.Size + "` varchar(2), `"
						+ PurchasedItem.Type + "` varchar(50) , `"
						+ PurchasedItem.TransactionId + "` varchar(15)) ; ";
				sqdb.execSQL(sql);

				sql = "  CREATE TABLE IF NOT EXISTS `"
						+ TABLE.Transactions + "`  (`"
						+ Transactions._id + "` INTEGER PRIMARY KEY AUTOINCREMENT , `"
						+ Transactions.Id + "` varchar(10) , `"
						+ Transactions.Amount + "` varchar(10), "
						+ " `" + Transactions.Date + "` varchar(50) ) ; ";
				sqdb.execSQL(sql);

				// This runs only after every table above exists, so seed rows may target any of
				// them.
				insertAnyInitialRecords(sqdb);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		private void insertAnyInitialRecords(SQLiteDatabase sqdb) {

		}

		/**
		 * Any version increase drops and rebuilds the whole schema rather than migrating it.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			try {
				dropTables(db);
				createTables(db);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Each drop has its own try, so a missing table does not stop the rest. The enum
		 * constant's name is the table name, so TABLE must list every table that createTables
		 * makes.
		 */
		private void dropTables(SQLiteDatabase sqdb) {
			for (TABLE tbl : TABLE.values()) {
				try {
					sqdb.execSQL("drop table " + tbl);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

	}

	/**
	 * Opening once through the helper triggers onCreate or onUpgrade before any method opens the
	 * file directly. The other methods bypass the helper, so without this step their queries could
	 * run against a file with no tables.
	 */
	public DB(Context context) {
		_context = context;
		DBHelper helper = new DBHelper(_context, _DB_NAME, null, _DB_VERSION);
		SQLiteDatabase sqdb = helper.getWritableDatabase();
		sqdb.close();
	}

	/**
	 * The order matters. Old working rows ('0') are deleted first, then fresh rows ('1') are
	 * relabelled '0'. Doing it the other way round would delete the data that was just downloaded.
	 * tableName must have a dataStatus column.
	 */
	public void markDownloadedAsWorking(String tableName) {
		try {

			String sql = "   delete from `" + tableName + "`  where `" + Data.DataStatus + "` = '" + Data.WorkingCopy + "'  ";

			SQLiteDatabase sqdb = _context.openOrCreateDatabase(_DB_NAME,
					Context.MODE_PRIVATE, null);

			sqdb.execSQL(sql);

			sql = "  update `" + tableName + "` set `" + Data.DataStatus + "` = '" + Data.WorkingCopy + "' where `" + Data.DataStatus + "` = '" + Data.JustDownloaded + "' ;  ";
			sqdb.execSQL(sql);

			sqdb.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
        
        
        /**
         * Runs the caller's full SQL text. It returns null if opening or querying throws, so
         * callers must check for null and must close the result to release both the cursor and the
         * database.
         */
        public MyCursorFactory retreiveData(String sql) {
		MyCursorFactory myCursor = null;
		try {

			SQLiteDatabase sqdb = _context.openOrCreateDatabase(_DB_NAME,
					Context.MODE_PRIVATE, null);

			
			Cursor c = sqdb.rawQuery(sql, null);
			myCursor = new MyCursorFactory(sqdb, c);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return myCursor;

	}

	/**
	 * fields is the where-clause text without the keyword, and null selects every row. For
	 * example, table Gig with fields "`Id` = '5'" gives select * from `Gig` where `Id` = '5'.
	 */
	public MyCursorFactory retreiveData(String tableName, String fields) {
		MyCursorFactory myCursor = null;
		try {

			SQLiteDatabase sqdb = _context.openOrCreateDatabase(_DB_NAME,
					Context.MODE_PRIVATE, null);

			String sql = "  select * from `" + tableName + "`  ";

			if (fields != null)
				sql = sql + " where " + fields;

			Log.i("select sql = ", sql);

			Cursor c = sqdb.rawQuery(sql, null);
			myCursor = new MyCursorFactory(sqdb, c);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return myCursor;

	}

	/**
	 * otherClause is appended right after the where text with no space added, so it must begin
	 * with one. For example, "`Id` = '5'" followed by " order by `_id` desc" reads correctly.
	 */
	public MyCursorFactory retreiveData(String tableName,
			String valuesBetweenWhereClause, String otherClause) {
		MyCursorFactory myCursor = null;
		try {

			SQLiteDatabase sqdb = _context.openOrCreateDatabase(_DB_NAME,
					Context.MODE_PRIVATE, null);

			String sql = "  select * from `" + tableName + "`  ";

			if (valuesBetweenWhereClause != null)
				sql = sql + " where " + valuesBetweenWhereClause;

			if (otherClause != null)
				sql = sql + otherClause;

			Cursor c = sqdb.rawQuery(sql, null);
			myCursor = new MyCursorFactory(sqdb, c);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return myCursor;

	}

	/**
	 * Column names and values are built in the same key order, so they line up. Every value is
	 * written as a quoted string after escaping, and a null value becomes an empty string. For
	 * example, {Id=7, Title=Bob's} becomes (`Id`, `Title`) values ('7', 'Bob''s'), in HashMap
	 * order. An empty map does nothing.
	 */
	public void insertData(String tableName, HashMap<String, String> columnValues) {
		try {
			String[] keys = columnValues.keySet().toArray(new String[0]);
			if (keys.length > 0) {

				int len = keys.length;

				SQLiteDatabase sqdb = _context.openOrCreateDatabase(_DB_NAME,
						Context.MODE_PRIVATE, null);

				String vals = " ", keyText = "";
				for (int i = 0; i < len; i++) {

					vals += " '" + formateQuotes(columnValues.get(keys[i])) + "'  ";
					keyText += " `" + keys[i] + "`  ";

					// The separator is added only between entries, so there is no trailing comma.
					if (i < len - 1) {
						vals += " , ";
						keyText += " , ";
					}

				}

				String sql = "  insert into  `" + tableName + "` (" + keyText
						+ ")  values (" + vals + ")  ; ";

				Log.i("insert data = ", sql);

				sqdb.execSQL(sql);
				sqdb.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A null fields value drops the where clause and deletes every row in the table.
	 */
	public void deleteData(String tableName, String fields) {
		try {

			SQLiteDatabase sqdb = _context.openOrCreateDatabase(_DB_NAME,
					Context.MODE_PRIVATE, null);

			String sql = "  delete from `" + tableName + "` "
					+ ((fields == null) ? "" : " where " + fields) + " ; ";
			sqdb.execSQL(sql);
			sqdb.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * fieldText is concatenated as is. A null value becomes the text "where null", which SQLite
	 * accepts but which matches no rows, so nothing is updated. An empty map skips the update
	 * altogether.
	 */
	public void updateData(String tableName,
			HashMap<String, String> columnValues, String fieldText) {
		try {
			String[] keys = columnValues.keySet().toArray(new String[0]);
			if (keys.length > 0) {

				int len = keys.length;

				SQLiteDatabase sqdb = _context.openOrCreateDatabase(_DB_NAME,
						Context.MODE_PRIVATE, null);

				String vals = " ";
				for (int i = 0; i < len; i++) {

					vals += "  `" + keys[i] + "`  = "
							+ "'" + formateQuotes(columnValues.get(keys[i])) + "'  ";

					if (i < len - 1) {
						vals += " , ";
					}

				}

				String sql = "  update  `" + tableName + "` set " + vals
						+ "  where " + fieldText + "  ; ";

				Log.i("update query = ", sql);

				sqdb.execSQL(sql);
				sqdb.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns true when at least one row matches fieldText. It returns false when nothing matches
	 * or when the query throws.
	 */
	public boolean recordExists(String tableName, String fieldText) {
		boolean exists = false;
		try {
			String sql = "  select * from "
					+ "   `" + tableName
					+ "`  where " + fieldText + "  ; ";
			SQLiteDatabase sqdb = _context.openOrCreateDatabase(_DB_NAME,
					Context.MODE_PRIVATE, null);

			Cursor c = sqdb.rawQuery(sql, null);

			exists = c.getCount() == 0 ? false : true;

			sqdb.close();
			c.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return exists;
	}

	// Function is used to check where the data
	// coming from server is same as that present in the local db, if same no
	// need to update the table

	public boolean dataNotSimilar(String table, String[] fields) {
		// First the row counts of the downloaded and working sets are compared, and a difference
		// returns true at once. For example, 2 downloaded rows against 3 working rows gives true.
		// Otherwise, each working row is turned into an equality filter over the given fields, and
		// a downloaded row with the same values is looked for. The first working row without a
		// match returns true. The method returns false when every row matches, when both sets are
		// empty, or when an exception occurs.
		try {

			SQLiteDatabase sqdb = _context.openOrCreateDatabase(_DB_NAME,
					Context.MODE_PRIVATE, null);

			String sql = "   select * from `" + table + "`  where  `"
					+ Data.DataStatus + "` =  '" + Data.JustDownloaded
					+ "' ;  ";
			Cursor c = sqdb.rawQuery(sql, null);
			int newDataCount = c.getCount();

			String workingDataSql = "   select * from `" + table + "`  where  `"
					+ Data.DataStatus + "` =  '" + Data.WorkingCopy
					+ "' ;  ";
			Cursor workingDataCursor = sqdb.rawQuery(workingDataSql, null);
			int workingDataCount = workingDataCursor.getCount();
			workingDataCursor.close();

			if (newDataCount != workingDataCount) {
				c.close();
				sqdb.close();
				// lengths are different so data is not similar
				return true;
			}

			// Both counts are equal here, so zero means both sets are empty and the result is
			// false.
			if (c.getCount() > 0) {

				sql = "   select * from `" + table + "`  where  `"
						+ Data.DataStatus + "` =  '" + Data.WorkingCopy
						+ "' ;  ";
				c.close();
				c = sqdb.rawQuery(sql, null);

				int len = fields.length;
				Cursor similarRecordCursor = null;

				if (c.moveToFirst()) {
					while (c.isAfterLast() == false)
					{
						// filter for all fields except id
						String fieldText = "";
						for (int i = 0; i < len; i++) {

							// _id is autoincremented separately for each inserted row, so it never
							// matches between the two copies and must be left out of the
							// comparison.
							if (fields[i].equals("_id"))
								continue;

							String fieldName = fields[i];
							// The value is read from the working row as a string and escaped in
							// the same way insertData escapes stored values, so that quotes
							// compare equal.
							fieldText += "  `" + fieldName + "` =  '"
									+ formateQuotes(c.getString(c.getColumnIndex(fieldName)))
									+ "'  ";

							if (i < len - 1)
								fieldText += " and ";

						}

						// new data selection
						sql = "   select * from `" + table + "`  where  `"
								+ Data.DataStatus + "` =  '" + Data.JustDownloaded
								+ "' and  " + fieldText;

						// The previous row's cursor is closed before the variable is reused, so
						// only one lookup cursor is open at a time.
						if (similarRecordCursor != null)
							similarRecordCursor.close();

						similarRecordCursor = sqdb.rawQuery(sql, null);

						Log.i("data similar select = ", sql + "            "
								+ similarRecordCursor.getCount());

						if (similarRecordCursor.getCount() == 0) {
							// match not found so data not similar
							similarRecordCursor.close();
							sqdb.close();
							c.close();
							return true;
						}

						c.moveToNext();
					}

					if (similarRecordCursor != null)
						similarRecordCursor.close();

				}
			}

			c.close();
			sqdb.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * Null becomes an empty string, which matches how insertData and updateData store missing
	 * values.
	 */
	public static String formateQuotes(String text) {
		return (text == null) ? "" : StringEscapeUtils.escapeSql(text);
	}

	/**
	 * Returns a new map with every value escaped and leaves the input unchanged. If anything
	 * throws, the return in finally yields null.
	 */
	public static HashMap<String, String> formateQuotes(
			HashMap<String, String> data) {
		HashMap<String, String> exData = null;
		try {

			String[] keys = data.keySet().toArray(new String[0]);
			exData = new HashMap<String, String>();
			for (String key : keys) {
				exData.put(key, formateQuotes(data.get(key)));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			exData = null;
		} finally {
			return exData;
		}
	}

	/**
	 * Each constant's name is used directly as a table name in createTables and dropTables.
	 */
	public static enum TABLE {

		Videos, Gig, Blog, BlogComment, Flyer, Gallery, Podcast, GigNotification, StoreItems, StoreBasket, PurchasedItem, Transactions

	}

	/**
	 * These column enums supply column names through their constant names when concatenated into
	 * SQL.
	 */
	public static enum Gig {

		_id, Id, Title, City, Venue, EventDate, Country, Url

	}

	public static enum Videos {

		_id, Id, PublishedId, Updated, Title, Description, VideoLink, Author, AuthorURL, CommentFeedsURL, Keywords, ThumbnailBig, ThumbnailSmall

	}

	public static enum Blog {

		_id, Id, Title, Text, CreationDate

	}

	public static enum BlogComment {

		_id, Id, BlogId, CommentText, PostedDate

	}

	public static enum Flyer {

		_id, Id, Url

	}

	public static enum Gallery {

		_id, Id, Url, Section

	}

	public static enum Podcast {

		_id, Id, Title, Url

	}

	public static enum GigNotification {

		_id, GigId

	}

	public static enum StoreItems {

		_id, Id, Title, Description, Url, ShippingAmount, Amount, Quantity, Size, Type

	}

	public static enum StoreBasket {

		_id, Id, Quantity, Type, Size, Amount, ShippingAmount

	}

	public static enum PurchasedItem {

		_id, Id, Title, Description, Url, Quantity, ShippingAmount, Amount, Size, Type, TransactionId

	}

	public static enum Transactions {

		_id, Id, Amount, Date

	}
}
