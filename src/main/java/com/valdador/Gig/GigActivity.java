/*
 * Shows the stored gigs in a full-screen list sorted by event date and offers a reload dialog when
 * new gig data arrives. loadContent sets the layout, rebuilds the DB handle and the dialog, fills
 * the list, and clears the content-changed flag. onCreate calls it, and onResume calls it whenever
 * that flag is set. notifyGigContentChange sets the flag and, if this screen is in focus, shows
 * the static dialog on the UI thread.
 */
package com.valdador.Gig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.DB.DB;
import com.DB.MyCursorFactory;
import com.Zennenex.Preferences;
import com.valdador.ListAdapter.GigCursorListAdapter;
import com.valdador.Log;
import com.valdador.MyActivity;
import com.valdador.R;
import com.valdador.VALDADOR_HOME;

public class GigActivity extends MyActivity{
	private Preferences _pref ;
	private DB _db ;
	private static Context _context ;
	/**
	 * Static, so the dialog built by the running screen is also reachable from other instances,
	 * such as the one GetGig creates.
	 */
	private static AlertDialog _gigChangedDialog ;
	private MyCursorFactory _factory ;
	
	public final String ActivityName = "GigActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.ActivityName = "GigActivity" ;
		
		super.onCreate(savedInstanceState);
		// This sits after super.onCreate but before the setContentView inside loadContent, because
		// window features must be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	        							WindowManager.LayoutParams.FLAG_FULLSCREEN);   
	   
		loadContent () ;
	}
	
	/**
	 * Function calls to intialize the variable of the class
	 */
	private void intialize () {
		try {
			_db = new DB (this) ;
			
			_context = this ;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			builder.setTitle(R.string.content_changed_text)
							.setMessage(R.string.new_content_reload_text)
						       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				           			// Yes rebuilds the whole screen; No has no listener and only
				           			// dismisses the dialog.
				           			public void onClick(DialogInterface dialog, int id) {
				        	   					
				        	   					loadContent () ;
				           					}
				       			   			})
						       .setNegativeButton(R.string.no, null);
					_gigChangedDialog = builder.create();
					
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Function calls to show listing of Gig
	 */
	private void getView () {
		try {
			
			// Lists only rows with dataStatus 0, earliest EventDate first.
			String where = " `dataStatus` = '0'  " ;
			String orderBy = " order by `" +DB.Gig.EventDate.toString() + "` asc " ;
		
			// Closes the previous cursor before a reload replaces it.
			if (_factory != null) {
				_factory.close() ;
			}
			_factory = _db.retreiveData(DB.TABLE.Gig.toString(), where, orderBy) ;
			
			Cursor cursor = _factory.getCursor() ;
			
			if (cursor.getCount() == 0) {
				/**
				 * if no data show the empty view
				 */
				ViewStub stub = (ViewStub) findViewById(R.id.no_gig_view);
				// Because loadContent calls setContentView first, every reload finds a fresh,
				// uninflated stub.
				stub.inflate();
				
				// No adapter uses the cursor in the empty case, so it is closed here.
				_factory.close() ;
				
			} else {
				GigCursorListAdapter adapter = new GigCursorListAdapter(this, cursor);
				ListView listView = (ListView) findViewById(R.id.gig_list);
				listView.setAdapter(adapter);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadContent () {
		try {
			
			setContentView(R.layout.show_gig );
			
			findViewById(R.id.base).getBackground().setAlpha(VALDADOR_HOME.ALPHA);
			
			intialize () ;
			getView () ;
			
			// Cleared after the view is rebuilt, so the next onResume does not reload again.
			unmarkContentChanged("GigActivity") ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Asks the poller to check gigs each time the screen resumes.
		_polling.pollGig(true) ;
		
		if (contentChanged("GigActivity")) {
			/**
			 * Fetch content
			 */
			loadContent () ;
		}
		
	}
	
	
	
	public void notifyGigContentChange () {
		try {
			 markContentChanged("GigActivity") ; 
			 
			 Log.i("gig activity in foccus = " , inFoccus("GigActivity") + "") ;
			 
			 // When the screen is not in focus, only the flag is set, and onResume reloads the
			 // list later.
			 if (inFoccus("GigActivity")) {
					runOnUiThread(new Runnable() {
						
						public void run() {
							_gigChangedDialog.show() ;	
					    	}
					});
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
