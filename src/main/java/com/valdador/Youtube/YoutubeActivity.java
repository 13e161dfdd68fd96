/*
 * Lists stored videos whose dataStatus is 0 and, when the network is up, downloads the feed again.
 * loadContent runs intialize, downloadVideos and getView in that order. When getView finds no
 * rows, it shows a placeholder, sets _tmpListEmpty and calls downloadVideos again, which shows a
 * progress dialog. The pool's containsAction check keeps a second copy of the running action out.
 * When that download completes, a UI-thread callback dismisses the dialog and runs loadContent
 * once more with _afterDownload set, so that reload neither downloads nor shows progress. Tapping
 * a row opens its video link through an ACTION_VIEW intent.
 */
package com.valdador.Youtube;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.DB.DB;
import com.DB.MyCursorFactory;
import com.Download.DownloadAction;
import com.Download.DownloadPool;
import com.Zennenex.Preferences;
import com.valdador.ListAdapter.YoutubeVideoCursorListAdapter;
import com.valdador.MyActivity;
import com.valdador.R;
import com.valdador.Utils;
import com.valdador.VALDADOR_HOME;

public class YoutubeActivity extends MyActivity {

	private DownloadPool _downloadPool;
	/**
	 * Static, so it is shared by all instances. onCreate clears it after its own load, and
	 * onResume reloads when it is set.
	 */
	private static boolean YoutubeContentChanged = false;
	private GetYoutubeVideos _getYoutubeVideos;
	private DB _db;
	private Preferences _pref;
	private static Context _context;
	/**
	 * Static and built only while null, so later instances reuse it, and its Yes button reloads
	 * the instance that first built it.
	 */
	private static AlertDialog _youtubeChangedDialog;
	private boolean _tmpListEmpty = false;
	/**
	 * True while the screen reloads after a download, so that reload shows what came and starts
	 * no other download.
	 */
	private boolean _afterDownload = false;
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
			                     WindowManager.LayoutParams.FLAG_FULLSCREEN
			                     ); 
		loadContent();
		
		YoutubeContentChanged = false;
		
	}
	
	private void intialize(){
		try {
			setContentView(R.layout.show_videos);
			findViewById(R.id.base).getBackground().setAlpha(VALDADOR_HOME.ALPHA);
			_db = new DB(this);
			_context = this;
			// Each load makes a new pool and action, so the duplicate check in downloadVideos sees
			// only a download started during the same load.
			_downloadPool = new DownloadPool();
			_getYoutubeVideos = new GetYoutubeVideos(this);
			if(_youtubeChangedDialog == null){
				AlertDialog.Builder builder = new AlertDialog.Builder(_context);
				builder.setTitle(R.string.content_changed_text)
				       .setMessage(R.string.new_content_reload_text)
				       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				               YoutubeActivity.this.loadContent();
				           }
				       })
				       .setNegativeButton(R.string.no, null);
				_youtubeChangedDialog = builder.create();
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void loadContent(){
		try {
			intialize();
			
			downloadVideos();
			getView();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void getView(){
		try {
			
			// Only rows with dataStatus 0 are listed, while GetYoutubeVideos inserts its rows with
			// dataStatus 1.
			String where = " `dataStatus` = '0'  ";
			MyCursorFactory factory = _db.retreiveData(DB.TABLE.Videos.toString(),where);
			
			final Cursor c = factory.getCursor();
			// With no rows, the placeholder is shown and the cursor closed. Setting _tmpListEmpty
			// makes downloadVideos show progress and the completion reload the screen, except in
			// the reload after a download.
			if(c.getCount() == 0){
				 ((ViewStub) findViewById(R.id.no_videos_view)).inflate();
				 // No adapter receives the cursor here, so it is closed at once.
				 factory.close();
				 _tmpListEmpty = true;
				 downloadVideos();
			}
			else {
				YoutubeVideoCursorListAdapter adapter = new YoutubeVideoCursorListAdapter(this, c);
				manageCursorFactory(factory);
				
				((ListView)findViewById(R.id.list)).setAdapter(adapter);
				
				((ListView)findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Moves the shared cursor to the tapped row before reading that row's
						// link.
						c.moveToPosition(arg2);
						
						playVideo(c.getString(c.getColumnIndex(DB.Videos.VideoLink.toString())));
						
						
					}
					
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void playVideo(String url){
		try {
			Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			// With no app to handle the link, startActivity throws, and the catch only prints the
			// error.
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private void downloadVideos(){
		try {
			// Offline, or in the reload after a download, nothing downloads and no progress
			// dialog appears.
			if(networkConnectionAvailable() && !_afterDownload){
				if(_tmpListEmpty){
					// Shown before the duplicate check, so it also appears when the download is
					// already running. That download's completion still dismisses it, because it
					// reads _tmpListEmpty only when it runs.
					Utils.MyProgressDialog.createNewInstance(this, "youtube", getResources().getString(R.string.please_wait));
				}
				
				
			
				if(_downloadPool.containsAction(_getYoutubeVideos)) return;
				_downloadPool.addAction(_getYoutubeVideos, new DownloadAction.DownloadActionListener() {
					
					@Override
					public void onDownloadStarted() {
						
					}
					
					@Override
					public void onDownloadCompleted() {
						// Removed first, so a later downloadVideos can add the action again.
						YoutubeActivity.this._downloadPool.removeAction(_getYoutubeVideos);
						YoutubeActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// When the list was not empty, nothing reloads, and downloaded
								// rows show on a later load.
								if(_tmpListEmpty){
								Utils.MyProgressDialog.dismissProgress("youtube");
								_tmpListEmpty = false;
								// loadContent runs synchronously here, so the flag covers exactly
								// that reload and is cleared right after it.
								_afterDownload = true;
								YoutubeActivity.this.loadContent();
								_afterDownload = false;
								}
								
								
							}
						});
						
						
						
						
					}
				});
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override 
	public void onResume(){
		super.onResume();
		if(YoutubeContentChanged){
			loadContent();
		}
	}
}
