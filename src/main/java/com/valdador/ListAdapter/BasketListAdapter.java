/*
 * Shows each basket row from a cursor: the row's own columns give price, shipping, quantity and
 * size, and title and image URL come from a second lookup per item through Basket.getItemDetails.
 * newView builds the row container and bindView fills it, with the line total as quantity times
 * price plus shipping. The remove button passes the row's _id to onRemoveClicked, which does
 * nothing here and can be overridden by a subclass.
 */
package com.valdador.ListAdapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DB.DB;
import com.DB.MyCursorFactory;
import com.Download.ImageDownloader;
import com.valdador.Log;
import com.valdador.R;
import com.valdador.Store.Basket;
import com.valdador.Utils;

public class BasketListAdapter extends CursorAdapter{
	private Context   _context;
	private ImageDownloader _imageDownloader; 
	private Basket _basket;
	private String _url;
	private String currency;
	/**
	 * The currency label is read once from resources, and every price text is that label, a space,
	 * then the number.
	 */
	public BasketListAdapter(Context context, Cursor c) {
		super(context, c);
		this._context = context;
		_imageDownloader = new ImageDownloader();
		_basket = new Basket(_context);
		currency = _context.getResources().getString(R.string.currency);
	}
	
	@Override
	/*The Cursor is already move to the proper position.You are responsible for
	 *binding the contents of the row to the existing view.*/ 
	public void bindView(View view, Context context, Cursor cursor) {
    	MyCursorFactory fact = null;
    	try
    	{
    		LinearLayout ll = (LinearLayout)view;
    		
    		ImageView image =(ImageView)ll.findViewById(R.id.image);
    		TextView title = (TextView)ll.findViewById(R.id.title);
    		TextView quantity = (TextView)ll.findViewById(R.id.quantity);
    		TextView totalPrice = (TextView)ll.findViewById(R.id.total_price);
    		TextView itemPrice = (TextView)ll.findViewById(R.id.item_price);
    		TextView shippingPrice = (TextView)ll.findViewById(R.id.shipping_price);
    		TextView sizeText = (TextView)ll.findViewById(R.id.size_text);
    		TextView size = (TextView)ll.findViewById(R.id.size);
    		final Button remove = (Button)ll.findViewById(R.id.remove);
    		
    		
    		// Id keys the item lookup below, while _id identifies the basket row itself and is
    		// what the remove button reports.
    		String itemId = cursor.getString(cursor.getColumnIndex(DB.StoreBasket.Id.toString()));
    		final String id = cursor.getString(cursor.getColumnIndex(DB.StoreBasket._id.toString()));
    		String itemSize = cursor.getString(cursor.getColumnIndex(DB.StoreBasket.Size.toString()));
    		// Amount and ShippingAmount are read as text, so a null or non-numeric value makes
    		// parseFloat throw and the catch below skips the rest of the bind.
    		float price = Float.parseFloat(cursor.getString(cursor.getColumnIndex(DB.StoreBasket.Amount.toString())));
    		float shippingAmt= Float.parseFloat(cursor.getString(cursor.getColumnIndex(DB.StoreBasket.ShippingAmount.toString())));
    		
    		fact = _basket.getItemDetails(itemId);
    		Cursor c=fact.getCursor();
    		// Title and URL come from the last row of the lookup result, so if several rows match,
    		// the last one wins.
    		c.moveToLast();
    		title.setText(c.getString(c.getColumnIndex(DB.StoreItems.Title.toString())));
    		_url = c.getString(c.getColumnIndex(DB.StoreItems.Url.toString()));
    		Log.i("url = ", _url);
    		
    		int quant = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DB.StoreBasket.Quantity.toString())));
    		// For example, quantity 3, price 10.5 and shipping 2 give 3 * 12.5 = 37.5 before
    		// Utils.Round is applied with 2, so shipping is charged once per unit.
    		float lineTotal = Utils.Round(quant * (price+shippingAmt),2);
    		itemPrice.setText(currency+" "+String.valueOf(price));
    		quantity.setText(String.valueOf(quant));
    		totalPrice.setText(currency+" "+String.valueOf(lineTotal));
    		shippingPrice.setText(currency+" "+String.valueOf(shippingAmt));
    		_imageDownloader.download(_url, image);
    		remove.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onRemoveClicked(id);
				}
			});
    		
    		Log.i("size = ", itemSize+"               l");
    		// A size stored as the text "null" is treated like a missing one, and INVISIBLE rather
    		// than GONE keeps the space these views take.
    		if(itemSize==null || itemSize.equals("null"))
    		{
    			sizeText.setVisibility(View.INVISIBLE);
    			size.setVisibility(View.INVISIBLE);
    		}else
    		{
    			// A recycled row may come from one without a size.
    			sizeText.setVisibility(View.VISIBLE);
    			size.setVisibility(View.VISIBLE);
    			size.setText(itemSize);
    		}
    		// The lookup is closed on the normal path here and on the failing path in the catch.
    		fact.close();
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    		if(fact != null)
    			fact.close();
    	}
    	
	}

	@Override
	/*Called when a new view needs to be created. After you return from
	 *this method, its parameters are passed to bindView, so you only
	 *need to instantiate the view itself in this method.*/
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
	    	// If anything throws, whatever ll holds by then is returned, which may be null or an
	    	// empty container.
	    	LinearLayout ll = null;
			try
			{
				LayoutInflater li = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	ll = new LinearLayout(_context);
		    	li.inflate(R.layout.basket_list_row, ll);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
	    	return ll;
	}
	
	public void onRemoveClicked(String id)
	{}

}
