/*
 * Fullscreen, untitled screen that shows the biography string resource over the base layout, whose
 * background takes its alpha from VALDADOR_HOME.ALPHA.
 */
package com.valdador.Biography;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valdador.R;
import com.valdador.VALDADOR_HOME;

/**
 * Shows the artist's biography text.
 */
public class BiographyActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.biography);
		findViewById(R.id.base).getBackground().setAlpha(VALDADOR_HOME.ALPHA);
		((TextView) findViewById(R.id.text)).setText(R.string.biography_text);
	}
}
