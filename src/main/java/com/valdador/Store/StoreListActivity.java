/*
 * Lists the StoreItems rows of one section, newest id first, and opens StoreItemDetail for the
 * tapped row. intialize keeps a GetItems action and a DownloadPool across reloads, registers the
 * section with GetItems, and builds a shared reload dialog. onResume queues GetItems unless it is
 * already queued and reloads when the base class reports the content as changed.
 * notifyStoreListContentChange marks the content as changed, and loadContent clears that mark
 * after each load.
 */
package com.valdador.Store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.DB.DB;
import com.DB.DB.StoreItems;
import com.DB.DB.TABLE;
import com.DB.MyCursorFactory;
import com.Download.DownloadAction;
import com.Download.DownloadPool;
import com.Zennenex.Preferences;
import com.valdador.ListAdapter.StoreListAdapter;
import com.valdador.Log;
import com.valdador.MyFragmentActivity;
import com.valdador.R;
import com.valdador.VALDADOR_HOME;

public class StoreListActivity extends MyFragmentActivity {

	/**
	 * These values are matched against the StoreItems Type column in getView and passed as the
	 * section extra.
	 */
	public static class Section {
		public static final String Albums = "CD" ;
		public static final String Clothes = "Clothes" ;
		public static final String Merchandise = "Merchandise" ;
	}
	
	private DB _db ;
	private Preferences _pref ;
	/**
	 * Static, so every instance shares the dialog built by whichever instance ran intialize last
	 * (GetItems notifies through an instance of its own). That instance drops it when destroyed.
	 */
	private static AlertDialog _storeListChangedDialog ;
	private static Context _context ;
	public final String ActivityName = "StoreListActivity" ;
	public static final String SECTION = "section" ;
	private String _section = null ;
	private GetItems _getItems ;
	private MyCursorFactory factory ;
	private DownloadPool _downloadPool ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		// Set before super.onCreate, so the name is already in place when the base onCreate runs.
		super.ActivityName = ActivityName ;
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN
								);
		// loadContent looks up the base view, so the layout must be set first.
		setContentView(R.layout.store_list) ;
		loadContent() ;
	}
	
	private void getStoreContent()
	{
		try
		{
			// Prevents the same action from being queued twice across resumes; removing it on
			// completion lets a later resume queue it again.
			if(_downloadPool.containsAction(_getItems) == false)
			{
				_downloadPool.addAction(_getItems, new DownloadAction.DownloadActionListener() {
					
					public void onDownloadStarted() {}
					
					public void onDownloadCompleted() {
						_downloadPool.removeAction(_getItems) ;
					}
				}) ;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void intialize()
	{
		try
		{
			_db = new DB(this) ;
			_context = this ;
			// Kept across reloads, because loadContent runs again from onResume when content has
			// changed.
			if(_getItems == null)
			{
				_getItems = new GetItems(this) ;
			}
			
			if(_downloadPool == null)
			{
				_downloadPool = new DownloadPool() ;
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(_context) ;
			
			builder.setTitle(R.string.content_changed_text)
					.setMessage(R.string.new_content_reload_text)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							restartActivity() ;
						}
					}).setNegativeButton(R.string.no, null) ;
			
			_storeListChangedDialog = builder.create() ;
			_section  = getIntent().getExtras().getString(StoreListActivity.SECTION) ;
			
			_getItems.notifyChangeFor(_section) ;
			_getItems.doNotifyChangeFor(new String[] {DB.StoreItems.Type.toString()}) ;
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void getView() 
	{
		try
		{
			// The section is quoted with embedded quotes doubled, and rows are sorted by Id
			// descending.
			String where = " `" + StoreItems.Type + "` = '" + String.valueOf(_section).replace("'", "''") + "' order by `" + StoreItems.Id + "` desc " ;
			
			// On a reload, the previous cursor is closed before the factory is replaced.
			if(factory != null && factory.getCursor().isClosed() == false)
			{
				factory.close() ;
			}
			
			factory = _db.retreiveData(TABLE.StoreItems.toString(), where) ;
					
			final Cursor cursor = factory.getCursor() ;
			
			LinearLayout noStoreListView = (LinearLayout)findViewById(R.id.no_store_list_view) ;
			
			// The clothes header is hidden for every section except Clothes.
			if(_section.equals(Section.Clothes) == false)
			{
				TextView clothesText = (TextView) findViewById(R.id.clothes_header) ; 
				if(clothesText != null)
				{
					clothesText.setVisibility(View.GONE) ;
				}
			}
			
			if(cursor.moveToFirst() == false)
			{				
				// A reload may follow one that had items: the list drops its adapter over the
				// closed cursor and the no-content view shows once.
				((ListView) findViewById(R.id.list)).setAdapter(null) ;
				noStoreListView.removeAllViews() ;
				getLayoutInflater().inflate(R.layout.store_list_no_content, noStoreListView) ;
				noStoreListView.setVisibility(View.VISIBLE) ;
				factory.close() ;
			} else 
			{
				noStoreListView.setVisibility(View.GONE) ;
				
				// The adapter reads the cursor directly, so the cursor stays open until the next
				// reload or onDestroy.
				StoreListAdapter adapter = new StoreListAdapter(this, cursor) ;
				ListView list = (ListView) findViewById(R.id.list) ;
				list.setAdapter(adapter);
				
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		            public void onItemClick(AdapterView<?> parent, final View view,
		                int pos, long id) {
		            	// Uses the same cursor as the adapter; showItemDetail moves it to the
		            	// tapped position to read the Id.
		            	showItemDetail(cursor, pos) ;
		            }
		          });
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void showItemDetail(Cursor cursor, int position)
	{
		try 
		{
			cursor.moveToPosition(position) ;
			Bundle bundle = new Bundle() ;
			bundle.putString(StoreItemDetail.ItemId, cursor.getString(cursor.getColumnIndex(StoreItems.Id.toString()))) ;
			bundle.putString(StoreItemDetail.SECTION, _section) ;
			Intent intent = new Intent(this, StoreItemDetail.class) ;
			intent.putExtras(bundle) ;
			startActivity(intent) ;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void loadContent()
	{
		try 
		{
			View base = findViewById(R.id.base) ;
			base.getBackground().setAlpha(VALDADOR_HOME.ALPHA) ;
			intialize() ;
			getView() ;
			// Clearing the mark after loading stops onResume from reloading again until a new
			// change is marked.
			unmarkContentChanged(ActivityName) ;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Always marks the list as changed. The reload prompt is shown on the UI thread only while in
	 * focus and while the instance that built it lives; otherwise onResume reloads.
	 */
	public void notifyStoreListContentChange()
	{
		try	
		{
			markContentChanged(ActivityName) ;
			Log.i("store list activity in foccus = ", inFoccus(ActivityName) + "") ;
			if(inFoccus(ActivityName))
			{
				runOnUiThread(new Runnable() {
					
					public void run() {
						if(_storeListChangedDialog != null)
							_storeListChangedDialog.show() ;
					}
				}) ;
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume() ;
		// Queues a fresh download on each resume, unless the previous one is still pending.
		getStoreContent() ;
		if(contentChanged(ActivityName))
		{
			loadContent() ;
		} 
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy() ;
		System.gc() ;
		if(factory != null)
		{
			factory.close() ;
		}
		// Only the instance that built the shared dialog clears it, so a newer instance's dialog
		// survives when an older one is destroyed.
		if(_context == this)
		{
			_storeListChangedDialog = null ;
			_context = null ;
		}
	}
}
