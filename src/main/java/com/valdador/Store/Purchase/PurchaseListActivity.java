/*
 * Lists purchased items joined with their transactions from the local database and keeps the list
 * current. Each onResume queues a GetPurchase download in a DownloadPool unless one is already
 * queued. When that download stores items, its onContentChanged override marks this activity's
 * content as changed. If the activity is in focus, it also shows a dialog offering a restart;
 * otherwise the mark makes the next onResume reload the list.
 */
package com.valdador.Store.Purchase;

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
import com.Download.DownloadAction;
import com.Download.DownloadPool;
import com.valdador.ListAdapter.PurchasedListAdapter;
import com.valdador.Log;
import com.valdador.MyFragmentActivity;
import com.valdador.R;
import com.valdador.VALDADOR_HOME;

public class PurchaseListActivity extends MyFragmentActivity
{
	private DB _db;
	/**
	 * Static, so the dialog and context are shared across instances. onDestroy clears both only
	 * from the instance that set them.
	 */
	private static Context _context;
	private DownloadPool _downloadPool;
	private GetPurchase _getPurchase;
	public final  String ActivityName = "PurchaseListActivity";
	private MyCursorFactory factory;
	private static AlertDialog _puchaseListChangedDialog; 
	
	@Override
	public void onCreate(Bundle b)
	{
		// Set before super.onCreate, so the base class already holds this name while it runs.
		super.ActivityName = this.ActivityName;
		super.onCreate(b);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
				WindowManager.LayoutParams.FLAG_FULLSCREEN );
		setContentView(R.layout.purchase_list);
		loadContent();
	}
	
	
	private void getPurchasedItems()
	{
		try
		{
			// Prevents queuing a second sync while one is pending. Removing the action on
			// completion lets the next onResume queue it again.
			if(!_downloadPool.containsAction(_getPurchase))
			{
				_downloadPool.addAction(_getPurchase, new DownloadAction.DownloadActionListener() {
					
					@Override
					public void onDownloadStarted() {
						
					}
					
					@Override
					public void onDownloadCompleted() {
						_downloadPool.removeAction(_getPurchase);
						
					}
				});
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void intialize() {
		try {
			_db = new DB(this);
			_context = this;
			
			// Created once per instance, so repeated loadContent calls reuse the same action that
			// the pool's containsAction check compares against.
			if(_getPurchase == null)
				_getPurchase = new GetPurchase(this) {
					
					@Override
					public void onContentChanged()
					{
						notifyPurchaseListContentChange();
					}
				};
			if( _downloadPool == null )
				_downloadPool = new DownloadPool();
			
			
			// The dialog is rebuilt on every loadContent call, replacing the shared static one.
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			builder.setTitle(R.string.content_changed_text).
			setMessage(R.string.new_content_reload_text).
			setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					restartActivity();
					
				}
			})
			.setNegativeButton(R.string.no, null);
			_puchaseListChangedDialog= builder.create();
			
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void getView()
	{
		try
		{
			// Closes the previous query before replacing it; otherwise the old adapter's cursor
			// would stay open.
			if(factory != null && !factory.getCursor().isClosed())
				factory.close();
			// Both tables have an Amount column, so the item's amount is also exposed as amnt for
			// an unambiguous read. Only items with a matching transaction row appear.
			String select ="select *, PI." + DB.PurchasedItem.Amount + " as amnt from `" + DB.TABLE.PurchasedItem + 
					"` as PI JOIN " + DB.TABLE.Transactions + " as T on " +
							"PI." + DB.PurchasedItem.TransactionId + "= T." + DB.Transactions.Id;
			factory = _db.retreiveData(select);
			Cursor c = factory.getCursor();
			// An empty result shows the empty-list stub and closes the cursor. Otherwise the
			// adapter keeps using the open cursor until the next reload or onDestroy.
			if(!c.moveToFirst())
			{
				((ViewStub)findViewById(R.id.no_purchase_list_view)).inflate();
				factory.close();
			}
			else
			{
				PurchasedListAdapter adapter = new PurchasedListAdapter(this, c);
				ListView list = (ListView)findViewById(R.id.list);
				list.setAdapter(adapter);
				
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	
	
	
	private void loadContent()
	{
		try {
			findViewById(R.id.base).getBackground().setAlpha(VALDADOR_HOME.ALPHA);
			intialize();
			getView();
			// Cleared after reloading so that onResume does not reload again for the same change.
			unmarkContentChanged(ActivityName);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void notifyPurchaseListContentChange()
	{
		try
		{
			markContentChanged(ActivityName);
			Log.i("purchase list activity in foccus = ", inFoccus(ActivityName) + "");
			// This can be reached from the download's parse through onContentChanged, so the
			// dialog is shown via runOnUiThread.
			if(inFoccus(ActivityName))
			{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run()
					{
						if(_puchaseListChangedDialog != null)
							_puchaseListChangedDialog.show();
						
					}
				});
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		getPurchasedItems();
		if(contentChanged(ActivityName))
			loadContent();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(factory != null)
			factory.close();
		// The static dialog and context are dropped by the instance that built them.
		if(_context == this)
		{
			_puchaseListChangedDialog = null;
			_context = null;
		}
	}

}
