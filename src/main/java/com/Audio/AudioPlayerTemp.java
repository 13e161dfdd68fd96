/*
 * Keeps the live MediaPlayers in a static map shared by every caller in the process, keyed by url.
 * play always empties the map before adding its new player, so after a play exactly one entry
 * remains until stopAllAudioPool empties it. isPlayingUrl reads that same map.
 */
package com.Audio;

import android.media.MediaPlayer;

import java.util.HashMap;

/**
 * The pool of the MediaPlayers that MyMediaPlayer starts, keyed by url. One plays at a time: a new
 * one stops and releases the others.
 */
public class AudioPlayerTemp {

	private static HashMap<String, MediaPlayer> _pool = new HashMap<String, MediaPlayer>();

	/**
	 * Stops the pool, then plays url as soon as it is prepared.
	 */
	public static MediaPlayer play(String url, MediaPlayer.OnCompletionListener listener) throws Exception {
		stopAllAudioPool();
		MediaPlayer player = new MediaPlayer();
		_pool.put(url, player);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		player.setOnCompletionListener(listener);
		player.setDataSource(url);
		// prepareAsync returns at once. Playback begins in the prepared listener above, so the
		// player is returned before it has started.
		player.prepareAsync();
		return player;
	}

	public static boolean isPlayingUrl(String url) {
		try {
			MediaPlayer player = _pool.get(url);
			return player != null && player.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void stopAllAudioPool() {
		// release also stops a playing one, in whatever state it is
		for (MediaPlayer player : _pool.values())
			player.release();
		_pool.clear();
	}
}
