/*
 * Screen that lists the stored podcasts by descending Id, with a save action on each item, a
 * play-all button and a reload prompt. loadContent sets the layout and rebuilds the helpers and
 * reload dialog in intialize. It then has getView bind a cursor to the list or show the empty
 * stub, and finally clears the content-changed mark. Saving goes from performActionOnSaveClick,
 * which keeps the URL in _tmpUrl, to the BrowseDialog folder picker, then to onActivityResult and
 * downloadFile, which shows a progress dialog fed by FileDownloadPool callbacks.
 * notifyPodcastContentChange marks the screen as changed and offers a reload when the screen is in
 * focus, and onResume reloads a marked screen.
 */
package com.valdador.Podcast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.Audio.AudioPlayerTemp;
import com.DB.DB;
import com.DB.MyCursorFactory;
import com.Download.FileDownloadPool;
import com.Zennenex.Preferences;
import com.lamerman.BrowseDialog;
import com.valdador.ListAdapter.PodcastCursorListAdapter;
import com.valdador.Log;
import com.valdador.MyActivity;
import com.valdador.R;
import com.valdador.VALDADOR_HOME;
import com.landenex.AudioPlayerActivity;

public class PodcastActivity extends MyActivity
{
	/**
	 * Key used for the base class's content-changed and focus checks. It is copied into
	 * super.ActivityName before super.onCreate.
	 */
	public final  String    ActivityName   =  "PodcastActivity";
	private static Context _context;
	private  AudioPlayerActivity  _audioPlayerActivity;
	/**
	 * Static, so notifyPodcastContentChange on any instance shows the dialog built by the latest
	 * intialize call.
	 */
	private  static  AlertDialog             _podcastChangedDialog;
	private   FileDownloadPool    _downloadPool;
	private   DB  _db;
	private   Preferences  _pref;
	/**
	 * Holds the URL of the item being saved between startActivityForResult and onActivityResult.
	 * It is null until the first save click.
	 */
	private   String       _tmpUrl     =  null;
	
	/**
	 * Request code that onActivityResult matches to recognise the folder picker's result.
	 */
	private final static  int REQUEST_SAVE     =  1009019;

	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		   super.ActivityName  =  ActivityName;
           super.onCreate(savedInstanceState);
           // The window feature is requested before loadContent calls setContentView, as Android
           // requires.
           requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        		             WindowManager.LayoutParams.FLAG_FULLSCREEN);
       
           loadContent();
      
    }
	
	
	
	/**
	 * Runs on every loadContent call, so the DB helper, audio player and reload dialog are rebuilt
	 * on each reload. The dialog's Yes button calls loadContent again, and No just closes it.
	 */
	private   void  intialize()
	{
		try
		{
			_db       =     new DB(this);
			_context  =    this;
			_audioPlayerActivity   =    new AudioPlayerActivity(this);
			 
			AlertDialog.Builder builder     =     new AlertDialog.Builder(_context);
                               builder.setTitle(R.string.content_changed_text)
                                .setMessage(R.string.new_content_reload_text)
                                .setPositiveButton(R.string.yes, new  DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) 
									{
										loadContent();									
									}
								})
								.setNegativeButton(R.string.no, null);
			_podcastChangedDialog   =   builder.create();
		}
		
		
		
		catch(Exception e)
		{
			e.printStackTrace();
			
		}
		
		
	}
	

	
	private   void   getView()
	{
		try
		{
				// Reads every Podcast row with no filter, sorted by Id in descending order.
				MyCursorFactory myFactory           =  _db.retreiveData(DB.TABLE.Podcast.toString(),
						                                                  null,
						                                                  " order by `" +  DB.Podcast.Id  +  "` desc " 
						                                                  );
				final    Cursor     c               =    myFactory.getCursor();
				
		    	
		    	// With no rows the cursor is closed here. Otherwise it stays open, because the
		    	// adapter and the play-all button keep reading it, until the next load or onDestroy.
		    	if(c.getCount()  ==  0)
				{
		    		      ViewStub  vStub    =  (ViewStub)   findViewById(R.id.podcast_empty_view);	
		    		
		    		       vStub.inflate();
		    		       
		    		       myFactory.close();
				}
		    	
		    	
				else
				{
					PodcastCursorListAdapter     adapter                =  new PodcastCursorListAdapter(this, c)
					                                                      {
						
						                                                      @Override
						                                                      public void onSaveClick(String url)
						                                                      {
						                                                    	    performActionOnSaveClick(url);
						                      									
						                                                      }
					                                                      };
			     
					
					ListView  list     =   (ListView)findViewById(R.id.podcast_list);   
					          list.setAdapter(adapter);
					manageCursorFactory(myFactory);
				
					final Button playAll     =    (Button)findViewById(R.id.playall);        
					       playAll.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Play-all reuses the list's cursor, so it plays exactly the rows read
							// by the last load.
							playAllPodcast(c, playAll);
							
						}
					});
                    
				
				}
				
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	
	
	
	
	/**
	 * Clears the player queue, adds the url and title of every row from the first row on, then
	 * starts playback. An empty cursor leaves the queue untouched and never starts the player.
	 */
	private   void   playAllPodcast(Cursor c, Button playAll)
	{
		try
		{
	
			if(c.moveToFirst())
			{
				 _audioPlayerActivity.clear();
				 
				while(!c.isAfterLast())
				{
		    		
		    		 _audioPlayerActivity.add(c.getString(c.getColumnIndex(DB.Podcast.Url.toString())), 
		    				                   c.getString(c.getColumnIndex(DB.Podcast.Title.toString())));
		    	 	
		    		c.moveToNext();
			}
				
				 _audioPlayerActivity.start();
			
			}
			
			
			
		}
		
		catch (Exception e)
		{
		  
			e.printStackTrace();
		}
		
		
		
	}
	
	
	
	
	/**
	 * The order matters. setContentView must come before any findViewById, and getView needs the
	 * _db created in intialize. If an earlier step throws, unmarkContentChanged is skipped and the
	 * changed mark stays set.
	 */
	private  void  loadContent()
	{
		
		
		try
		{
			setContentView(R.layout.show_podcast);
			findViewById(R.id.base).getBackground().setAlpha(VALDADOR_HOME.ALPHA);
			intialize();
			getView();
			unmarkContentChanged(ActivityName);
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
	}
	
	
	
	/**
	 * Keeps the URL for onActivityResult and opens the folder picker, starting at /sdcard.
	 */
	private   void   performActionOnSaveClick(final String url)
	{
		try
		{
			       _tmpUrl    =   url;       
			       Intent intent   =   new Intent(this,    BrowseDialog.class );
			              intent.putExtra("START_PATH", "/sdcard");
			              startActivityForResult(intent, REQUEST_SAVE);
		}
		
		
		catch(Exception  e)
		{
			e.printStackTrace();
		}
		
		
	}
	
	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		
		
		// Only RESULT_OK for REQUEST_SAVE triggers a download. The chosen path from RESULT_PATH is
		// shown in a toast and then used as the save location for _tmpUrl.
		if(resultCode ==   Activity.RESULT_OK)
		{
			if(requestCode  ==  REQUEST_SAVE)
			{
				String  newSaveLocation   =   data.getStringExtra("RESULT_PATH");
				
				                                Toast.makeText(this, newSaveLocation, Toast.LENGTH_SHORT).show();
				                              downloadFile(_tmpUrl, newSaveLocation);
				
			}
			
		}
		
		
		else if(resultCode  ==  Activity.RESULT_CANCELED)
		{
			System.out.println("action cancelled");
		}
		
		
		
		
		
	}
	
	
	
	
	/**
	 * Shows a progress dialog built from an inflated layout and starts a FileDownloadPool for one
	 * URL. Each pool callback posts its view work through runOnUiThread, so it runs on the UI
	 * thread whichever thread calls it.
	 */
	private   void   downloadFile(String  url, String   saveLoc)
	{
		try
		{
		         final  AlertDialog dialog   =    new  AlertDialog.Builder(this).create();
					
					LayoutInflater inflater =    (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	                				  
	                               
					 
					              final   LinearLayout ll  =    new LinearLayout(this);
					              inflater.inflate(R.layout.podcast_download_progress, ll);
	           dialog.setView(ll);
	           
	           dialog.show();
	           
	           
	                              final    ProgressBar progress           =  (ProgressBar) ll.findViewById(R.id.progess);
	                                                       // With a maximum of 100, the bar shows the download
	                                                       // as a percentage.
	                                                       progress.setMax(100);
	                              
	                            
							               _downloadPool               =  new  FileDownloadPool(this, saveLoc) 
							                                              {
		    	
								           @Override
			                               public void onFileDownloading(final  int   totalSize,  final   int downloaded)
						                    {
				                                runOnUiThread(new Runnable() {
					
					                                   @Override
					                                     public void run() {
						           
					                                       // Example: 2500 downloaded of 10000 gives 2500 * 100
					                                       // / 10000 = 25. Multiplying first, in long, keeps
					                                       // integer division from truncating the result to 0
					                                       // and large files from overflowing; an unknown or
					                                       // zero size leaves the bar as it is.
					                                       if(totalSize > 0)
					                                           progress.setProgress((int) ((downloaded * 100L)  /  totalSize ));
					
					
				                                          }
				                                          });
					
					
				           }

				
			
				           @Override
				              public void onAllFilesDownloaded() 
				            {
					             runOnUiThread(new Runnable() {
						            
						         @Override
						            public void run() 
						            {
							            // Completion closes the progress dialog first and then
							            // shows the success toast.
							            dialog.dismiss();   
							            
							            Toast.makeText(PodcastActivity.this, R.string.download_successfull_text, Toast.LENGTH_LONG).show();
							
							}
						});
					
					
					
					}

					@Override
					public void onError(final Exception e) 
					{
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() 
							{
								
								// A separate alert appears only when the exception has a message,
								// but the progress dialog is dismissed either way.
								if(e.getMessage() != null)
								{
									  new AlertDialog.Builder(PodcastActivity.this)
									            .setMessage(e.getMessage())
								                .show();
								}
								
								dialog.dismiss();
							}
						});
						
						
					}

					
				};
	               
				// The URL is added before start. The cancel button is wired after start, so the
				// pool is already running when it can be pressed.
				_downloadPool.add(url);
				
				_downloadPool.start();
				
				Button cancel      =    (Button)ll.findViewById(R.id.cancel);
				       cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						performOperationOncancel(dialog);
							       
					}
				});
				
				
				
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
	}
	
	
	
	

	/**
	 * Asks for confirmation first. Only Yes stops the pool and closes the progress dialog, while
	 * No leaves the download and the dialog running.
	 */
	private  void   performOperationOncancel(final  AlertDialog  progressDialog)
	{
		
		try
		{
			
			new AlertDialog.Builder(this)
					         .setMessage(R.string.download_stop_confirmation_text)
					         .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
					         {
					
						         @Override
					          public void onClick(DialogInterface dialog, int which) 
						        {
						
							          _downloadPool.stop();
							
							          progressDialog.dismiss();
							
						        }
					    })
					    .setNegativeButton(R.string.no, null)
					    .show();
	   }
		
		
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	     
		
		
		
	}
	
	
	
	
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		 
		// Podcast polling through the inherited _polling is switched on each time the screen
		// resumes.
		_polling.pollPodcast(true);
		  
        // Reloads only when a change was marked while the screen was away.
        if(contentChanged(ActivityName))  
        	loadContent();
		
	}

	/**
	 * The mark is set first, so even when the screen is not in focus, onResume reloads it later.
	 * When it is in focus, the dialog is shown through runOnUiThread because GetPodcast calls this
	 * from its parse code.
	 */
	public   void  notifyPodcastContentChange()
	{
		try
		{
			markContentChanged(ActivityName);
			
			Log.i("podcast activity in foccus = ", String.valueOf(inFoccus(ActivityName)) );
			
			if(inFoccus(ActivityName))
			{
				 runOnUiThread(new Runnable() {
					
					@Override
					public void run() 
					{
						
						 _podcastChangedDialog.show();
					}
				});
				
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * The base back handling runs first, then every audio pool is stopped, so playback ends when
	 * the user leaves the screen.
	 */
	@Override
	public void onBackPressed() 
	{
		

		try
		{
			super.onBackPressed();
			AudioPlayerTemp.stopAllAudioPool();
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
}
