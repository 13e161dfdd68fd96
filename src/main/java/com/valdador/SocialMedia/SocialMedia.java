/*
 * Shows a full-screen page of four buttons, each opening a fixed web address for a social profile.
 * onCreate sets up the window and layout, then calls initialize and bindListeners in that order.
 * initialize finds the buttons, and bindListeners attaches click handlers to them, so it has to
 * run second. Each click hands the stored address to the system through a view intent.
 */
package com.valdador.SocialMedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.valdador.R;
import com.valdador.Utils;
import com.valdador.VALDADOR_HOME;

public class SocialMedia extends Activity {
	/**
	 * Filled by initialize from the social_media layout and null before that runs.
	 */
	Button _facebook, _twitter, _youtube, _cloud;

	/**
	 * One fixed address per button, so changing where a button goes means editing the matching
	 * string here.
	 */
	private String _facebookUrl = "http://www.facebook.com/exampleartistfanpage", _twitterUrl = "http://www.twitter.com/exampleartist",
			_youtubeUrl = "http://www.youtube.com/exampleartist", _cloudUrl = "http://www.soundcloud.com/exampleartist";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this step has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.social_media);
		// Applies the shared alpha from VALDADOR_HOME to the root background; it sits outside the
		// try, so an exception here leaves onCreate.
		findViewById(R.id.base).getBackground().setAlpha(VALDADOR_HOME.ALPHA);
		// A failure while wiring the buttons is only printed, and the screen still shows with
		// whatever handlers were already attached.
		try {
			initialize();
			bindListeners();
		} catch (Exception we) {
			we.printStackTrace();
		}
	}

	private void initialize() {
		try {
			_facebook = (Button) findViewById(R.id.facebook);
			_twitter = (Button) findViewById(R.id.twitter);
			_youtube = (Button) findViewById(R.id.youtube);
			_cloud = (Button) findViewById(R.id.cloud);
		} catch (Exception we) {
			we.printStackTrace();
		}
	}

	private void bindListeners() {
		try {
			_facebook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showURLInWindow(_facebookUrl);
				}
			});
			_twitter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showURLInWindow(_twitterUrl);
				}
			});
			_youtube.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showURLInWindow(_youtubeUrl);
				}
			});
			_cloud.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showURLInWindow(_cloudUrl);
				}
			});
		} catch (Exception we) {
			we.printStackTrace();
		}
	}

	private void showURL(String url) {
		try {
			WebView wv = new WebView(this);
			wv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			wv.getSettings().setJavaScriptEnabled(true);
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					Utils.MyProgressDialog.dismissProgress("url");
				}
			});
			wv.loadUrl(url);

			new AlertDialog.Builder(this).setView(wv).show();
			Utils.MyProgressDialog.createNewInstance(this, "url",getResources().getString(R.string.please_wait));
		} catch (Exception we) {
			we.printStackTrace();
		}
	}

	/**
	 * ACTION_VIEW with a parsed http Uri lets the platform choose a browser or a matching app, and
	 * this screen stays on the back stack.
	 */
	private void showURLInWindow(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(i);
	}
}
