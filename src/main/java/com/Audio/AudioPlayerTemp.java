package com.Audio;

/**
 * The pool of audio players (skeleton; the podcast issue completes it).
 */
public class AudioPlayerTemp {

	public static boolean isPlayingUrl(String url) {
		return false;
	}

	public static void stopAllAudioPool() {
	}
}
