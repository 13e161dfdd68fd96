/*
 * Binds a videos cursor to rows that show a small thumbnail and a title. newView inflates
 * videos_row into a new LinearLayout. bindView reads the thumbnail URL and title columns of the
 * current row, logs the URL, and hands it with the ImageView to the shared ImageDownloader. A
 * failure in either step is printed, and newView then returns null.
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
import com.valdador.Log;
import com.valdador.R;

public class YoutubeVideoCursorListAdapter extends CursorAdapter {
	private Context _context;
	/**
	 * Holds the thumbnail URL of the row being bound; each bindView call replaces it.
	 */
	private String _url;
	private ImageDownloader _imageDownloader;

	public YoutubeVideoCursorListAdapter(Context context, Cursor c) {
		super(context, c);
		_context = context;
		_imageDownloader = new ImageDownloader();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		try {
			_url = cursor.getString(cursor.getColumnIndex(DB.Videos.ThumbnailSmall
					.toString()));
			LinearLayout ll = (LinearLayout) view;
			ImageView image = (ImageView) ll.findViewById(R.id.image);
			TextView title = (TextView) ll.findViewById(R.id.title);

			Log.i("url = ", _url);

			// Runs on every bind, recycled rows included, and passes the current row's URL
			// together with its ImageView.
			_imageDownloader.download(_url, image);

			title.setText(cursor.getString(cursor.getColumnIndex(DB.Videos.Title
					.toString())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		LinearLayout layout = null;

		try {
			LayoutInflater li = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = new LinearLayout(_context);
			li.inflate(R.layout.videos_row, layout);
		} catch (Exception e) {
			e.printStackTrace();
			layout = null;
		}

		return layout;
	}
}
