package com.valdador.ListAdapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DB.DB;
import com.valdador.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Event rows show title, venue, city, country and date. Tapping a row opens its URL, or shows a
 * toast when there is none.
 */
public class GigCursorListAdapter extends CursorAdapter {
    private Context _context;
    private Date _date;
    private SimpleDateFormat _format;
    private SimpleDateFormat _formatter;
    public GigCursorListAdapter(Context context, Cursor c) {
        super(context, c);
        _context = context;
        // EventDate is stored as yyyy-MM-dd, e.g. 2011-03-05, and shown as Saturday, March 05,
        // 2011 in an English locale.
        _format = new SimpleDateFormat("yyyy-MM-dd");
        _formatter = new SimpleDateFormat("EEEE, MMMM dd, yyyy");
    } 

	@Override
	/*Called when a new view needs to be created. After you return from
	 *this method, its parameters are passed to bindView, so you only
	 *need to instantiate the view itself in this method.*/
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
    	LinearLayout ll = null;
		try
		{
			LayoutInflater li = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	ll = new LinearLayout(_context);
	    	li.inflate(R.layout.gig_row, ll);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
    	return ll;
	}
	
	@Override
	/*The Cursor is already move to the proper position.You are responsible for binding the contents of the row to the existing view.*/ 
    public void bindView(View view, Context context, Cursor cursor) {
    	try{
    		LinearLayout ll = (LinearLayout)view;
    		TextView title =(TextView)ll.findViewById(R.id.title);
    		TextView venue =(TextView)ll.findViewById(R.id.venue);
    		TextView city =(TextView)ll.findViewById(R.id.city);
    		TextView country =(TextView)ll.findViewById(R.id.country);
    		TextView date =(TextView)ll.findViewById(R.id.event_date);
    		final TextView urlView =(TextView)ll.findViewById(R.id.url);
    		
    		// The date is parsed before any text is set. An unparsable date therefore throws
    		// before the row is touched, leaving it as the recycled view had it.
    		_date = _format.parse(cursor.getString(cursor.getColumnIndex(DB.Gig.EventDate.toString())));
    		title.setText(cursor.getString(cursor.getColumnIndex(DB.Gig.Title.toString())));
    		venue.setText(cursor.getString(cursor.getColumnIndex(DB.Gig.Venue.toString())));
    		city.setText(cursor.getString(cursor.getColumnIndex(DB.Gig.City.toString())));
    		country.setText(cursor.getString(cursor.getColumnIndex(DB.Gig.Country.toString())));
    		date.setText(_formatter.format(_date));
    		final String url = cursor.getString(cursor.getColumnIndex(DB.Gig.Url.toString()));
    		// A blank or whitespace-only URL empties urlView, which may show a recycled row's URL.
    		if(url!=null && !url.trim().equals(""))
    		{
    			urlView.setText(url);
    		}else
    		{
    			urlView.setText("");
    		}
    		// Each bind replaces the row's listener, so a click always uses the url of the row
    		// currently shown.
    		ll.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
		    		if(url!=null && !url.trim().equals(""))
		    		{
		    			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						_context.startActivity(i);
		    		}else
		    		{
		    			Toast.makeText(_context, R.string.nothing_to_display_text,Toast.LENGTH_SHORT).show();
		    		}
				}
    			
    		});
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
}
