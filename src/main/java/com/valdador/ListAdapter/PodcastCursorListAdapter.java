package com.valdador.ListAdapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Audio.AudioPlayerTemp;
import com.DB.DB;
import com.valdador.R;
import com.landenex.AudioPlayerActivity;

/**
 * Podcast rows with a play button that hands the row's URL and title to the audio player.
 */
public class PodcastCursorListAdapter extends CursorAdapter {
    private Context _context;
    private AudioPlayerActivity _audioPlayerActivity;
    public PodcastCursorListAdapter(Context context, Cursor c) {
        super(context, c);
        _context = context;
        // A single player object is shared by every row of this adapter.
        _audioPlayerActivity = new AudioPlayerActivity(_context);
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
	    	li.inflate(R.layout.podcast_row, ll);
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
		    	final String url =cursor.getString(cursor.getColumnIndex(DB.Podcast.Url.toString()));
		    	final String audioTitle = cursor.getString(cursor.getColumnIndex(DB.Podcast.Title.toString()));
		    	TextView title = (TextView)ll.findViewById(R.id.title);
		    	final Button play = (Button)ll.findViewById(R.id.play);
		   
	    		title.setText(audioTitle);
	    		// url and audioTitle are final so each listener keeps its own row's values.
	    		play.setOnClickListener(new View.OnClickListener()
		    	{
	    			@Override
					public void onClick(View v) {
	    				performActionOnPlayClick(play,url,audioTitle);
	    			}
		    	});
	    		// A long press on the row saves this podcast to a chosen folder.
	    		ll.setOnLongClickListener(new View.OnLongClickListener()
	    		{
	    			@Override
	    			public boolean onLongClick(View v) {
	    				onSaveClick(url);
	    				return true;
	    			}
	    		});
			  	
	    		// The button icon reflects playback state only at bind time. It changes when the
	    		// row is bound again.
	    		if(AudioPlayerTemp.isPlayingUrl(url))
	    		{
		    		play.setBackgroundResource(R.drawable.stop_view);
	    		}else
	    			play.setBackgroundResource(R.drawable.play_view);
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Clears the player's list, adds only this podcast and starts it. The play argument is not
     * used.
     */
    private void performActionOnPlayClick(Button play,String url,String title)
    {
    	try
    	{
    		_audioPlayerActivity.clear();
    		_audioPlayerActivity.add(url, title);
    		_audioPlayerActivity.start();
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }   
    /**
     * Called on a long press on a row; empty hook for subclasses.
     */
    public void onSaveClick(String url)
    {}
}
