package com.valdador.ListAdapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.DB.DB;
import com.Download.ImageDownloadPool;
import com.valdador.R;

/**
 * Each flyer row shows one image, fetched in the background from the row's Url column.
 */
public class FlyerCursorListAdapter extends CursorAdapter {
    private Context _context;
    private ImageDownloadPool _imageDownloadPool;
    private boolean _lazyLoad =true;
    public FlyerCursorListAdapter(Context context, Cursor c) {
        super(context, c);
        _context = context;
        _imageDownloadPool = new ImageDownloadPool(_context,"10290990");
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
	    	li.inflate(R.layout.flyer_gallery_row, ll);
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
    		ImageView image =(ImageView)ll.findViewById(R.id.image);
    		// The placeholder is set first because views are recycled. Otherwise the previous
    		// row's image shows until the new download finishes.
    		image.setImageResource(R.drawable.loading);
    		// The task of the view's earlier bind, if still running, is cancelled, so it cannot
    		// show its flyer on this row when it ends.
    		if(image.getTag() instanceof DisplayImage)
    			((DisplayImage)image.getTag()).cancel(false);
    		String url = cursor.getString(cursor.getColumnIndex(DB.Flyer.Url.toString()));
    		// With lazy loading off, only the placeholder is shown. Each bind starts its own task.
    		if(_lazyLoad){
    			DisplayImage dImage = new DisplayImage(_imageDownloadPool,image);
    			image.setTag(dImage);
    			dImage.execute(url);
    		}
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Takes effect on the next bind; rows already bound keep their running task.
     */
    public void lazyLoad(boolean load)
    {_lazyLoad=load;}
}
