/*
 * Shows three buttons that each open StoreListActivity with the Albums, Clothes or Merchandise
 * section value as the section extra.
 */
package com.valdador.Store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.valdador.R;
import com.valdador.VALDADOR_HOME;

public class StoreSelection extends FragmentActivity {

	private Button _albums, _clothes, _merchandise ;
	private static Context _context ;
	public final String ActivityName = "StoreSelectionActivity" ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// Requested before setContentView, which loadContent calls afterwards.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN
								);
		
		loadContent() ;
	}
	
	private void loadContent()
	{
		try 
		{
			setContentView(R.layout.store_selection_view) ;
			View base = findViewById(R.id.base) ;
			base.getBackground().setAlpha(VALDADOR_HOME.ALPHA) ;
			// Runs after setContentView, because the button lookups need the layout.
			initialize() ;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void initialize()
	{
		try
		{
			_albums = (Button)findViewById(R.id.album) ;
			_clothes = (Button)findViewById(R.id.clothing) ;
			_merchandise = (Button)findViewById(R.id.merchandise) ;
			
			_albums.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					callStoreSection(StoreListActivity.Section.Albums.toString()) ;
				}
			}) ;
			
			_clothes.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					callStoreSection(StoreListActivity.Section.Clothes.toString()) ;
				}
			}) ;
			
			_merchandise.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					callStoreSection(StoreListActivity.Section.Merchandise.toString()) ;
				}
			}) ;
			
		} catch(Exception e)
		{
			e.printStackTrace(); 
		}
	}
	
	/**
	 * StoreListActivity reads this extra in its intialize and uses it to filter StoreItems by
	 * Type.
	 */
	private void callStoreSection(String section)
	{
		try
		{
			Intent intent = new Intent(this, StoreListActivity.class) ;
			intent.putExtra(StoreListActivity.SECTION, section) ;
			startActivity(intent) ;
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy() ;
		System.gc() ;
	}
	
}
