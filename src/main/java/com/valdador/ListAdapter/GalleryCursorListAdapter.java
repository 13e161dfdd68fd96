package com.valdador.ListAdapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.DB.DB;
import com.Download.ImageDownloadPool;
import com.valdador.Log;
import com.valdador.R;

/**
 * Gallery rows read a thumbnail for the Flyer Url column straight from the pool while binding.
 */
public class GalleryCursorListAdapter extends CursorAdapter {
    private Context _context;
    private String _url;
    private boolean _lazyLoad =true;
    private ImageDownloadPool _imageDownloadPool;
    public GalleryCursorListAdapter(Context context, Cursor c) {
        super(context, c);
        _context = context;
        _imageDownloadPool = new ImageDownloadPool(_context,"10190900");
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
	    	li.inflate(R.layout.gallery_row, ll);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
    	return ll;
	}
	
	public void lazyLoad(boolean enable)
	{_lazyLoad = enable;}
    
	@Override
	/*The Cursor is already move to the proper position.You are responsible for binding the contents of the row to the existing view.*/ 
    public void bindView(View view, Context context, Cursor cursor) {
    	try{
    		// Reads the Flyer table's Url column, so the gallery cursor must carry that column.
    		_url = cursor.getString(cursor.getColumnIndex(DB.Flyer.Url.toString()));
    		LinearLayout ll = (LinearLayout)view;
    		ImageView image =(ImageView)ll.findViewById(R.id.image);
    		Log.i("url , load = ", _url+"   "+_lazyLoad);
    		// The placeholder stays when the pool returns no thumbnail.
    		image.setImageResource(R.drawable.loading);
    		// Runs on the UI thread inside bindView, unlike the background task the flyer adapter
    		// uses.
    		Bitmap img = _imageDownloadPool.getImageBitmapThumbnail(_url);
    		if(img!=null)
    			image.setImageBitmap(img);
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
}
