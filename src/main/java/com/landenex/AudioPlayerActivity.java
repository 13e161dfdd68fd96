/*
 * Collects audio URLs with their titles in a map keyed by insertion count, then starts
 * MyMediaPlayer with them as the string array extra "audioUrls". Entries are added first and start
 * is called once they are all in.
 */
package com.landenex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

public class AudioPlayerActivity 
{
	private Context _context;
	private HashMap<String,String> _urls;
	private ArrayList<String[]> _titles;
	public AudioPlayerActivity(Context context)
	{
		_urls = new HashMap<String,String>();
		_titles = new ArrayList<String[]>();
		_context  = context;
	}
	/**
	 * The key is the map's current size as text, so successive calls use "0", "1", "2"; since
	 * clear swaps in a new map, keys restart at "0" and stay contiguous for start.
	 */
	public void add(String url,String title)
	{
		try
		{
			// url and title are joined with "::::" for the player to split
			_urls.put(""+_urls.keySet().size(), url +"::::"+title);
		}
		catch(Exception ex)
		{ex.printStackTrace();}
	}
	public void clear()
	{
		_urls = new HashMap<String,String>();
	}
	public void start()
	{
		try
		{
			Bundle b = new Bundle();
			// In the order of the add calls, by key.
			String[] urls = new String[_urls.size()];
			for(int i = 0; i < urls.length; i++)
				urls[i] = _urls.get(""+i);
			b.putStringArray("audioUrls", urls);
			Intent i = new Intent(_context,MyMediaPlayer.class);
			i.putExtras(b);
			_context.startActivity(i);
		}
		catch(Exception ex)
		{ex.printStackTrace();}
	}
}
