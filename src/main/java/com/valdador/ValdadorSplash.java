/*
 * Splash screen that shows two fading intro images for three seconds each, then opens the home
 * screen marked as the initial start and finishes itself. A background thread does the waiting and
 * posts each screen change to the UI thread.
 */
package com.valdador;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class ValdadorSplash extends Activity {

	public void onCreate(Bundle b) {
		super.onCreate(b);
		// Requested before displayImage1 calls setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		try {
			displayImage1();

			new Thread() {
				public void run() {

					try {
						sleep(3000);
						// setContentView must run on the UI thread, so each change is posted from
						// the sleeping thread; the home page opens about 6000 ms after onCreate.
						runOnUiThread(new Runnable() {

							public void run() {
								displayImage2();
							}
						});

						sleep(3000);

						runOnUiThread(new Runnable() {

							public void run() {
								callHomePage();

							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}.start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// ---------------------------------------//
	public void displayImage1() {
		ImageView image1 = new ImageView(ValdadorSplash.this);
		image1.setBackgroundResource(R.drawable.intro_1);
		Animation anim = AnimationUtils.loadAnimation(ValdadorSplash.this, R.anim.fade);

		image1.setAnimation(anim);

		setContentView(image1);
	}

	public void displayImage2() {
		ImageView image2 = new ImageView(ValdadorSplash.this);
		image2.setBackgroundResource(R.drawable.intro_2);
		Animation anim = AnimationUtils.loadAnimation(ValdadorSplash.this, R.anim.fade);
		image2.setAnimation(anim);
		setContentView(image2);
	}

	public void callHomePage() {
		Intent i = new Intent(this, VALDADOR_HOME.class);
		Bundle b = new Bundle();
		// InitialStart true makes the home screen fetch the location.
		b.putBoolean(VALDADOR_HOME.InitialStart, true);
		i.putExtras(b);
		startActivity(i);
		// Finishing removes the splash so that back from home doesn't return to it.
		this.finish();
	}

}
