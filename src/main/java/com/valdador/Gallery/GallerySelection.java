/*
 * Shows three buttons, each of which opens GalleryActivity for one gallery section. loadContent
 * sets the layout, applies VALDADOR_HOME.ALPHA to the base view's background and then wires the
 * buttons. Each click passes the string of a GetGallery.Section constant as the
 * GalleryActivity.Section extra, and GalleryActivity uses that value to filter its rows by
 * section.
 */
package com.valdador.Gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.valdador.R;
import com.valdador.VALDADOR_HOME;

public class GallerySelection extends Activity {

	public final String ActivityName = "GallerySelectionActivity";

	private Button _pressShots;
	private Button _singlereleases;
	private Button _personalGallery;
	private static Context _context;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which loadContent calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		loadContent();
	}

	private void loadContent() {
		try {
			setContentView(R.layout.gallery_selection_view);
			// The layout must be set first, or findViewById finds no base view to adjust.
			findViewById(R.id.base).getBackground().setAlpha(VALDADOR_HOME.ALPHA);
			initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initialize() {
		try {
			_pressShots = (Button) findViewById(R.id.press_shots);
			_singlereleases = (Button) findViewById(R.id.single_releases);
			_personalGallery = (Button) findViewById(R.id.personal_gallery);

			_pressShots.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					callGallerySection(GetGallery.Section.PressShots.toString());
				}
			});

			_singlereleases.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					callGallerySection(GetGallery.Section.SingleReleases
							.toString());
				}
			});

			_personalGallery.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					callGallerySection(GetGallery.Section.PersonalGallery
							.toString());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void callGallerySection(String section) {
		try {
			// Each click starts a new GalleryActivity, so the section extra is read in its
			// intialize.
			Intent i = new Intent(this, GalleryActivity.class); 
			i.putExtra(GalleryActivity.Section, section);
			startActivity(i);	
		} catch (Exception e){
			e.printStackTrace();
		}		
	}

}
