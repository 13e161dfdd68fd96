/*
 * Lists purchased items grouped by transaction: content rows show an item's image, title, price,
 * shipping and quantity, and divider rows show a transaction's id, date and total. addDivider
 * returns true at the first cursor position seen for each transaction id and records it in
 * _transMap, and getDividerView fills that divider from the same cursor row. Both kinds of view
 * are built by inflating a layout into a new full-width LinearLayout.
 */
package com.valdador.ListAdapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DB.DB;
import com.Download.ImageDownloader;
import com.norvoza.DividerCursorAdapter;
import com.valdador.Log;
import com.valdador.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class PurchasedListAdapter extends DividerCursorAdapter {

	private Context _context;
	private ImageDownloader _imageDownloader;
	private String _url;
	private SimpleDateFormat _format;
	private SimpleDateFormat _formatter;
	/**
	 * _lastTransId and _transMap carry state across addDivider calls for the adapter's whole life.
	 */
	private String _lastTransId="";
	private HashMap<String, String> _transMap;
	private String _pos;
	private String _currency;

	public PurchasedListAdapter(Context context, Cursor c) {
		super(context, c, false);
		_transMap = new HashMap<String, String>();
		this._context = context;
		_imageDownloader = new ImageDownloader(); 
		_format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		_formatter = new SimpleDateFormat("MMM-dd, yyyy");
		_currency = _context.getString(R.string.currency);
	}

	@Override
	public void getContentView(Context context, Cursor cursor, View v) {
		try
		{
			_url = cursor.getString(cursor.getColumnIndex(DB.StoreItems.Url.toString()));
			LinearLayout ll = (LinearLayout)v;
			ImageView image =(ImageView)ll.findViewById(R.id.image);
			TextView title = (TextView)ll.findViewById(R.id.title);
			TextView description = (TextView)ll.findViewById(R.id.description);
			TextView price = (TextView)ll.findViewById(R.id.price);
			TextView quantity = (TextView)ll.findViewById(R.id.quantity);
			TextView ship = (TextView)ll.findViewById(R.id.shipping);


			Log.i("url = ", _url);
			_imageDownloader.download(_url, image);  

			title.setText(cursor.getString(cursor.getColumnIndex(DB.PurchasedItem.Title.toString())));
			// Price comes from a column named "amnt", so the query behind the cursor must supply a
			// column under that name.
			price.setText(_context.getString(R.string.currency)+" "+cursor.getString(cursor.getColumnIndex("amnt")));
			ship.setText(_context.getString(R.string.currency)+" "+cursor.getString(cursor.getColumnIndex(DB.PurchasedItem.ShippingAmount.toString())));
			quantity.setText(cursor.getString(cursor.getColumnIndex(DB.PurchasedItem.Quantity.toString())));

		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean addDivider(Context context, Cursor cursor) {
		try{
		String tId = cursor.getString(cursor.getColumnIndex(DB.PurchasedItem.TransactionId.toString()));
		_pos = cursor.getPosition()+"";
		// For example, rows 0, 1, 2 with ids A, A, B: row 0 records A at "0" and returns true, row
		// 1 finds A at "0" and returns false, and row 2 records B and returns true. Binding row 0
		// again later still returns true, because the stored position matches.
		if(_transMap.containsKey(tId))
		{
			return _transMap.get(tId).equals(_pos);
		}else if(!tId.equals(_lastTransId))
		{
			_lastTransId = tId;
			_transMap.put(tId, _pos);
			return true;
		}
		// Reached only when tId equals the last id but was never recorded, which the initial empty
		// _lastTransId allows for an empty id.
		_lastTransId = tId;
		return false;
		}catch(Exception e)
		{
			// A null transaction id throws on equals and lands here, so that row gets no divider.
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void getDividerView(Context context, Cursor cursor, View v) {
		// The date is parsed with _format and shown with _formatter, and a value that fails to
		// parse throws after the id is set, leaving the date and total unset.
		try
		{
			((TextView)v.findViewById(R.id.trans_id)).setText(cursor.getString(cursor.getColumnIndex(DB.PurchasedItem.TransactionId.toString())));
			((TextView)v.findViewById(R.id.trans_date)).setText(_formatter.format(_format.parse(cursor.getString(cursor.getColumnIndex(DB.Transactions.Date.toString())))));
			((TextView)v.findViewById(R.id.total_amt)).setText(_currency+" "+cursor.getString(cursor.getColumnIndex(DB.Transactions.Amount.toString())));
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public View newContentView(Context context, Cursor cursor,ViewGroup parent) {
		// inflate the purchase row layout into a new container
		LinearLayout ll = null;
		try
		{
			LayoutInflater li = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ll = new LinearLayout(_context);
			ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			li.inflate(R.layout.purchase_list_row, ll);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return ll;
	}

	@Override
	public View newDividerView(Context context, Cursor cursor,ViewGroup parent) {
		//inflate the row layout and set alpha to 220 
		LayoutInflater li = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		LinearLayout ll = new LinearLayout(_context);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		// With attachToRoot true, inflate returns ll itself, so the root lookup searches the
		// inflated layout, and an alpha of 220 out of 255 leaves the background slightly
		// see-through.
		View view = li.inflate(R.layout.transaction_row, ll,true);
		view.findViewById(R.id.root).getBackground().setAlpha(220);
		return ll;
	}
}
