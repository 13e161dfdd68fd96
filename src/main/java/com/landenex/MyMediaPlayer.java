package com.landenex;

import android.app.Activity;

/**
 * The audio player screen (skeleton; the podcast issue completes it).
 */
public class MyMediaPlayer extends Activity {
}
