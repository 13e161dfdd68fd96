/*
 * Turns the audioUrls extra into a playlist and drives it through AudioPlayerTemp, which keeps
 * only the latest player alive. _current marks the entry in play and _player the player last
 * returned; the buttons, the completion listener and stop all change these two. A Runnable
 * reposted on _handler every second copies position and duration into the seek bar until onDestroy
 * removes it.
 */
package com.landenex;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Audio.AudioPlayerTemp;

/**
 * Plays the "url::::title" entries of the extra audioUrls one after another through
 * AudioPlayerTemp, with play/pause, stop, next, previous and a seek bar.
 */
public class MyMediaPlayer extends Activity
{
	private String[]    _urls;
	private int         _current    =  0;
	private MediaPlayer _player;
	private Button      _play;
	private SeekBar     _seekbar;
	private TextView    _title;
	private Handler     _handler    =  new Handler();

	/**
	 * Runs on the main thread through _handler. It reposts itself even after an exception, so only
	 * removeCallbacks in onDestroy ends the loop.
	 */
	private Runnable    _progress   =  new Runnable() {
		@Override
		public void run() {
			try
			{
				if(_player != null && _player.isPlaying())
				{
					// Max and progress are both in milliseconds. A 180000 ms track gets max
					// 180000, so a bar position maps straight to a seekTo time.
					_seekbar.setMax(_player.getDuration());
					_seekbar.setProgress(_player.getCurrentPosition());
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			_handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_media_layout);
		_urls     =  getIntent().getStringArrayExtra("audioUrls");
		_play     =  (Button)findViewById(R.id.play);
		_seekbar  =  (SeekBar)findViewById(R.id.seekbar);
		_title    =  (TextView)findViewById(R.id.title);

		_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playOrPause();
			}
		});
		findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stop();
			}
		});
		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_current + 1 < _urls.length)
					play(_current + 1);
			}
		});
		findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_current > 0)
					play(_current - 1);
			}
		});
		_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				try
				{
					// fromUser skips the progress updates made by _progress and play, which would
					// otherwise seek the player to where it already is.
					if(fromUser && _player != null)
						_player.seekTo(progress);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		if(_urls != null && _urls.length > 0)
			play(0);
		_handler.post(_progress);
	}

	/**
	 * Plays entry index; at its end the next entry follows.
	 */
	private void play(int index)
	{
		try
		{
			_current  =  index;
			// Limit 2 splits only at the first "::::". "a.mp3::::Intro" gives url "a.mp3" and
			// title "Intro", and an entry without the separator shows its url as the title.
			String[] entry  =  _urls[index].split("::::", 2);
			_title.setText(entry.length > 1 ? entry[1] : entry[0]);
			_seekbar.setProgress(0);
			_play.setBackgroundResource(R.drawable.pause_view);
			// AudioPlayerTemp.play releases the previous player before creating this one, so the
			// old _player is already released when this assignment replaces it.
			_player   =  AudioPlayerTemp.play(entry[0], new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if(_current + 1 < _urls.length)
						play(_current + 1);
					else
						_play.setBackgroundResource(R.drawable.play_view);
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void playOrPause()
	{
		try
		{
			// _player is null after stop or before any play has succeeded, so the button then
			// restarts entry _current from its beginning.
			if(_player == null)
			{
				play(_current);
			}
			else if(_player.isPlaying())
			{
				_player.pause();
				_play.setBackgroundResource(R.drawable.play_view);
			}
			else
			{
				_player.start();
				_play.setBackgroundResource(R.drawable.pause_view);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void stop()
	{
		AudioPlayerTemp.stopAllAudioPool();
		_player  =  null;
		_seekbar.setProgress(0);
		_play.setBackgroundResource(R.drawable.play_view);
	}

	@Override
	public void onDestroy()
	{
		_handler.removeCallbacks(_progress);
		super.onDestroy();
	}
}
