/*
 * Shows a list of Tweet objects, each as a tweet_row holding the tweet text and its creation date
 * string. A recycled row is reused as is; otherwise tweet_row is inflated into a new LinearLayout,
 * and that wrapper is returned as the row.
 */
package com.valdador.ListAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Download.ImageDownloader;
import com.valdador.R;
import com.valdador.Twitter.Tweet;

import java.util.ArrayList;

public class TwitterListAdapter extends BaseAdapter {
	
	private ArrayList<Tweet> _tweets;
	private ImageDownloader _downloader;
	private Context _context;

	public TwitterListAdapter(ArrayList<Tweet> tweets, Context context) {
		_tweets = tweets;
		_downloader = new ImageDownloader();
		_context = context;
	}
	
	@Override
	public int getCount() {
		return _tweets.size();
	}

	@Override
	public Object getItem(int position) {
		
		return _tweets.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// Because a root is passed, inflate returns this wrapper with the row attached inside
			// it, not the row layout's own root.
			LinearLayout ll = new LinearLayout(_context);
			
			if(convertView == null) {
				LayoutInflater li = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ll = (LinearLayout) li.inflate(R.layout.tweet_row, ll);
			}
			else
				ll = (LinearLayout) convertView;
			
			Tweet t = _tweets.get(position);
			
			((TextView)ll.findViewById(R.id.tweet)).setText(t.Text);
			((TextView)ll.findViewById(R.id.posted_date)).setText(t.CreatedAt);
			return ll;
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Null is returned only when building the row throws.
		return null;
	}
	
	
}
