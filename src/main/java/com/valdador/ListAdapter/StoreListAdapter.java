/*
 * Binds rows of a store-items cursor to store_list_row views: newView wraps the inflated layout in
 * a new LinearLayout, and bindView fills the image, title, description, price and a green or red
 * status dot from the current cursor row. One shared ImageDownloader fetches each image by its URL
 * column. Amount and quantity may hold several slash-separated values; only the first amount is
 * shown, while availability looks across the quantities.
 */
package com.valdador.ListAdapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DB.DB;
import com.Download.ImageDownloader;
import com.valdador.R;

public class StoreListAdapter extends CursorAdapter {
	private Context _context;
	/**
	 * _url is overwritten on each bind and is used only within that bind.
	 */
	private String _url, _currency;
	private ImageDownloader _imageDownloader;

	public StoreListAdapter(Context context, Cursor c) {
		super(context, c);
		_context = context;
		_imageDownloader = new ImageDownloader();
		_currency = _context.getString(R.string.currency);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		try {
			_url = cursor.getString(cursor.getColumnIndex(DB.StoreItems.Url
					.toString()));
			LinearLayout ll = (LinearLayout) view;
			ImageView image = (ImageView) ll.findViewById(R.id.image);
			ImageView status = (ImageView) ll.findViewById(R.id.status);
			TextView title = (TextView) ll.findViewById(R.id.title);
			TextView desc = (TextView) ll.findViewById(R.id.description);
			TextView price = (TextView) ll.findViewById(R.id.price);

			_imageDownloader.download(_url, image);

			title.setText(cursor.getString(cursor.getColumnIndex(DB.StoreItems.Title
					.toString())));
			desc.setText(cursor.getString(cursor.getColumnIndex(DB.StoreItems.Description
					.toString())));
			String amount = cursor.getString(cursor.getColumnIndex(DB.StoreItems.Amount
					.toString()));
			String quantity = cursor.getString(cursor.getColumnIndex(DB.StoreItems.Quantity
					.toString()));
			// Example: amount "5/8" with quantity "0/3" shows the currency string followed by 5,
			// and turns green because the second quantity lifts the sum above zero.
			if (amount.contains("/")) {
				String[] quanArr = quantity.split("/");
				price.setText(_currency + " " + amount.split("/")[0]);
				if (anyQuantityIsAvailable(quanArr))
					status.setBackgroundResource(R.drawable.round_green_bg);
				else
					status.setBackgroundResource(R.drawable.round_red_bg);
			} else {
				price.setText(_currency + " " + amount);
				// A single quantity is green only when it is strictly above zero. One that does
				// not parse counts as not available, as in the slash-separated case.
				if (anyQuantityIsAvailable(new String[] { quantity }))
					status.setBackgroundResource(R.drawable.round_green_bg);
				else
					status.setBackgroundResource(R.drawable.round_red_bg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the parsed values in order and stops once the running sum exceeds zero, so "0/3" is
	 * available but "-2/1" sums to -1 and is not. A value that fails to parse before the sum turns
	 * positive makes the result false.
	 */
	private boolean anyQuantityIsAvailable(String[] arr) {
		try {
			float sum = 0f;
			for (String s : arr) {
				sum += Float.parseFloat(s);
				if (sum > 0f)
					break;
			}
			if (sum > 0f)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		LinearLayout layout = null;

		try {
			LayoutInflater li = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = new LinearLayout(_context);
			// With a non-null root, inflate attaches the row layout inside this new LinearLayout,
			// and bindView later searches that wrapper with findViewById.
			li.inflate(R.layout.store_list_row, layout);
		} catch (Exception e) {
			e.printStackTrace();
			layout = null;
		}

		return layout;
	}
}
