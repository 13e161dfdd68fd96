package com.valdador.ListAdapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DB.DB;
import com.valdador.R;

import java.text.SimpleDateFormat;

/**
 * Shows comment rows: the comment text plus its posting date reformatted for display.
 */
public class BlogCommentCursorListAdapter extends CursorAdapter {
    private Context _context;
    private SimpleDateFormat _format;
    private SimpleDateFormat _formatter;
    
    public BlogCommentCursorListAdapter(Context context, Cursor c) {
        super(context, c);
        _context = context;
        // Stored PostedDate text is parsed with the first pattern and shown with the second, e.g.
        // 2011-03-05 10:15:00 becomes Mar-05, 2011 10:15:00 in an English locale.
        _format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        _formatter = new SimpleDateFormat("MMM-dd, yyyy HH:mm:ss");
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
	    	li.inflate(R.layout.blog_comment_row, ll);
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
    		TextView text =(TextView)ll.findViewById(R.id.text);
    		TextView published =(TextView)ll.findViewById(R.id.posted_date);
    		text.setText(cursor.getString(cursor.getColumnIndex(DB.BlogComment.CommentText.toString())));
    		// A date not matching the input pattern throws ParseException. The date field then
    		// keeps whatever text the recycled view already had.
    		published.setText(_formatter.format(_format.parse(cursor.getString(cursor.getColumnIndex(DB.BlogComment.PostedDate.toString())))));
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
	}
