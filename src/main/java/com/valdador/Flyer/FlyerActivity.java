/*
 * Shows flyer images in a full-screen gallery, filled from database rows whose dataStatus is '0'.
 * Each load builds the layout, the download pool and the reload dialog, then queues every row's
 * Url into the pool. If any image is missing from the cache it shows a progress stub and starts
 * the pool; otherwise it binds the rows to the gallery at once. Pool callbacks post their work to
 * the UI thread, where each one advances the progress bar, and the last one hides the stub and
 * fills the gallery. notifyFlyerContentChange and onResume use a per-activity changed flag to
 * offer or run a full reload.
 */
package com.valdador.Flyer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.DB.DB;
import com.DB.MyCursorFactory;
import com.Download.ImageDownloadPool;
import com.Zennenex.Preferences;
import com.valdador.Gallery.MyGallery;
import com.valdador.ListAdapter.FlyerCursorListAdapter;
import com.valdador.Log;
import com.valdador.MyActivity;
import com.valdador.R;

public class FlyerActivity extends MyActivity {
	
	/**
	 * Key handed to the base class and to every changed-flag and focus check, so all of them refer
	 * to this screen by the same name.
	 */
	public final String ActivityName = "FlyerActivity";

	private DB _db;
	private Preferences _pref;
	private FlyerCursorListAdapter _adapter;
	private static Context _context;
	/**
	 * Recreated on every load, so URLs queued by an earlier load are not carried into a reload.
	 */
	private ImageDownloadPool _imageDownloadPool;
	/**
	 * Progress stub; once inflated it holds the bar with id progess that the download callbacks
	 * update.
	 */
	private ViewStub _tmpViewStub;
	/**
	 * Static so notifyFlyerContentChange can reach the dialog built by the latest load; it is null
	 * until intialize has run once.
	 */
	private static AlertDialog _flyerChangedDialog;
	
	
	public void onCreate(Bundle savedInstanceState) {
		// Copied to the base class before its onCreate runs, so the base already has this screen's
		// key during that call.
		super.ActivityName = ActivityName;
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which happens later inside
		// loadContent.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		loadContent();
		Log.i("flyer", "on create called");
	}

	private void loadContent() {
		try {
			// The order is required: intialize creates the layout and pool used by the next two
			// steps, and URLs must be queued before the pool is checked or started. The changed
			// flag is cleared last so onResume does not repeat a reload that just ran. An
			// exception stops the remaining steps and is only printed.
			intialize();
			addImagesToPool();
			performActionOnImagePool();
			unmarkContentChanged(ActivityName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void intialize() {
		try {
			// setContentView replaces the whole layout on each reload, so the stubs looked up
			// below are new ones that can be inflated again.
			setContentView(R.layout.show_flyer);
			_db = new DB(this);
			_context = this;
			_tmpViewStub = (ViewStub) findViewById(R.id.flyer_download_view);
			// Each callback forwards to a perform method that does its view work through
			// runOnUiThread.
			_imageDownloadPool = new ImageDownloadPool(_context, "10290990"){
				
				@Override
				public void onImageDownloaded(String url){
					performActionOnImageDownloaded(url);
				}
				
				@Override
				public void onAllImagesDownloaded() {
					performActionOnAllImagesDownloaded();
				}
				
				@Override
				public void onError(String message) {
					performActionOnError(message);
				}
			};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			// Yes reruns the whole load; No has no listener, so it only closes the dialog.
			builder.setTitle(R.string.content_changed_text)
					.setMessage(R.string.new_content_reload_text)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							loadContent();
						}
					}).setNegativeButton(R.string.no, null);
			_flyerChangedDialog = builder.create();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private MyCursorFactory getFlyerImagesCursor(){
		MyCursorFactory tmpData = null;
		try{
			// Only rows with dataStatus '0' are shown; GetFlyer inserts new rows with dataStatus
			// '1'.
			String flyerWhere = " `dataStatus` = '0' ";
			
			tmpData = _db.retreiveData(DB.TABLE.Flyer.toString(), flyerWhere);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Null when the query throws; the caller's getCursor call then throws inside its own try
		// block.
		return tmpData;
	}
	
	private void addImagesToPool(){
		try{
			MyCursorFactory imagesList = getFlyerImagesCursor();
			Cursor c = imagesList.getCursor();
			
			// Queues one URL per row in cursor order; with no rows it inflates the empty stub, and
			// performActionOnImagePool still runs afterwards.
			if(c.getCount() > 0){
				if(c.moveToFirst()){
					while(!c.isAfterLast()){
						_imageDownloadPool.add(c.getString(c.getColumnIndex(DB.Flyer.Url.toString())));
						c.moveToNext();
					}
				}
			}else{
				ViewStub tmpViewStub = (ViewStub) findViewById(R.id.flyer_empty_view);
				tmpViewStub.inflate();
			}
			// Only the URL strings were taken, so the cursor is closed here; addImagesInGallery
			// queries again.
			imagesList.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void performActionOnImagePool(){
		try{
			// For example, 5 queued URLs that are not all cached set the bar's max to 5, and each
			// onImageDownloaded adds 1. If all are cached, the gallery is filled at once without
			// the stub.
			if(_imageDownloadPool.allImagesExistsInCache() == false){
				_tmpViewStub.inflate();
				((ProgressBar)findViewById(R.id.progess)).setMax(_imageDownloadPool.imagesInPool());
				_imageDownloadPool.start();
			}else{
				addImagesInGallery();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void performActionOnError(final String message){
		try{
			// Posted to the UI thread because the dialog is built and shown on views.
			runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(FlyerActivity.this)
					.setMessage(message)
					.setPositiveButton(R.string.ok, null)
					.show();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * url is not used; each call only advances the bar by one toward the max set in
	 * performActionOnImagePool.
	 */
	private void performActionOnImageDownloaded(String url){
		try{
			runOnUiThread(new Runnable() {
				public void run() {
					((ProgressBar)findViewById(R.id.progess)).incrementProgressBy(1);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	private void performActionOnAllImagesDownloaded(){
		try{
			runOnUiThread(new Runnable() {
				public void run() {
					// Hides the progress stub, then binds the gallery, in that order, on the UI
					// thread.
					_tmpViewStub.setVisibility(View.GONE);
					addImagesInGallery();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void addImagesInGallery(){
		try{
			// A fresh query, since the cursor from addImagesToPool is already closed.
			MyCursorFactory dbFlyer = getFlyerImagesCursor();
			Cursor c = dbFlyer.getCursor();
			// The cursor is handed to the adapter, so it is left open until the next load or
			// onDestroy.
			_adapter = new FlyerCursorListAdapter(this, c);
			MyGallery g = (MyGallery) findViewById(R.id.flyer_gallery);
			g.setAdapter(_adapter);
			// Hands the factory to the base class after the adapter takes its cursor.
			manageCursorFactory(dbFlyer);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void notifyFlyerContentChange(){
		try{
			// The flag is set even when no dialog is shown, so onResume can reload later.
			markContentChanged(ActivityName);
			Log.i("flyer content changed = ", ""+contentChanged(ActivityName));
			
			if(inFoccus(ActivityName)){
				runOnUiThread(new Runnable() {
					public void run() {
						// Guards against the static dialog being null before any load has built
						// it.
						if(_flyerChangedDialog != null){
							_flyerChangedDialog.show();
						}
					}
				});
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void onResume(){
		super.onResume();
		// Asks the inherited poller for flyers each time the screen resumes, then reloads only if
		// the flag was set while the screen was away.
		_polling.pollFlyers(true);
		Log.i("flyer content changed = ", ""+contentChanged(ActivityName));
		
		if(contentChanged(ActivityName)){
			loadContent();
		}
	}
	
	public  void onDestroy (){
		super.onDestroy();
		// Drops the adapter reference before asking the VM for a collection.
		_adapter = null;
		System.gc();
	}
	
}
