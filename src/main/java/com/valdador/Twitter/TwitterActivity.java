/*
 * Shows the timeline in a full-screen list. onCreate sets up the layout, starts a TimeLine fetch
 * and shows the progress bar. When the fetch ends, the overridden onFetchingDone moves to the UI
 * thread. There it either fills the list through TwitterListAdapter or shows a dialog that closes
 * the screen. The views must be looked up before fetch is called, because showTweets reads them.
 */
package com.valdador.Twitter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.valdador.ListAdapter.TwitterListAdapter;
import com.valdador.MyActivity;
import com.valdador.R;
import com.valdador.VALDADOR_HOME;

public class TwitterActivity extends MyActivity {

	private ListView _list;
	private ProgressBar _progress;
	private TimeLine _timeLine;
	public final String ActivityName = "TwitterActivity";
	@Override
	public void onCreate(Bundle b){
		// Assigned before super.onCreate, so the base class already has this name while it runs.
		super.ActivityName = this.ActivityName;
		super.onCreate(b);
		// Window features must be requested before setContentView, which runs later inside
		// loadContent.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN
		                     ); 
		loadContent();
		
		
	}

	private void loadContent(){
		try {
			intialize();
			getView();
			unmarkContentChanged(ActivityName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void displayLoading(){
		try {
			_progress.setVisibility(View.VISIBLE);
			_list.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void intialize(){
		try {
			setContentView(R.layout.show_tweets);
			_progress  = (ProgressBar)findViewById(R.id.progress_loader);
			_list = (ListView)findViewById(R.id.list);
			_timeLine = new TimeLine(this){
				
					@Override
					public void onFetchingDone() {
						// Views may only be touched on the UI thread, so showTweets is posted
						// there.
						TwitterActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {

								showTweets();
								
							}
						});
						
						
					}
					
					@Override
					public void onFetchingStart(){
						TwitterActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
							}
						});
						
					}
					
					
				};
			_timeLine.fetch();
			displayLoading();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showTweets(){
		try {
			
			// A failed first fetch also leaves the list empty, so it too leads to this dialog.
			if(_timeLine.getTimeLine().size() == 0){
				showNoTweets();
				
			}
			else {
				TwitterListAdapter adapter = new TwitterListAdapter(_timeLine.getTimeLine(), this);
				_list.setAdapter(adapter);
				_list.setVisibility(View.VISIBLE);
				_progress.setVisibility(View.INVISIBLE);
				
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	
	private void showNoTweets(){
		try {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.no_tweet_text)
			       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			           // The OK button and a cancel, such as the back key, both close the screen.
			           public void onClick(DialogInterface dialog, int id) {
			        	   TwitterActivity.this.finish();
			        	   
			           }
			       })
			       .setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						TwitterActivity.this.finish();
						
					}
				});
			       
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void getView(){
		try {
			// A missing base view or background throws here, and the catch only prints it.
			findViewById(R.id.base).getBackground().setAlpha(VALDADOR_HOME.ALPHA);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
