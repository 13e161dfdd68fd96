/*
 * Fetches gig and blog-comment data once per run, then stops itself when nothing is left to do.
 * onCreate sets the PushTest alarm, builds the helpers and queues the gig and comment fetches in a
 * DownloadPool. A comment change posts a notification at once. A gig change queues reverse
 * geocoding of a fixed location, whose addresses fill _addresses. Gig rows whose city contains one
 * of those addresses then get one notification each, recorded in the GigNotification table. Every
 * completion listener removes its own action and calls stopPoolIfNoActionExists, which ends the
 * service once the pool is empty.
 */
package com.Melvirex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.DB.DB;
import com.DB.MyCursorFactory;
import com.Download.DownloadAction;
import com.Download.DownloadPool;
import com.Dorsatra.ReverseGeocoding;
import com.Zennenex.Preferences;
import com.valdador.Blog.GetBlogComments;
import com.valdador.Gig.GetGig;
import com.valdador.Location.UpdateUserLocation;
import com.valdador.Log;
import com.valdador.PushService.PushService;
import com.valdador.VALDADOR_HOME;
import com.valdador.ValdadorSplash;

import java.util.ArrayList;
import java.util.HashMap;

public class MyPollingService extends Service
{
	/**
	 * These static fields are shared by every instance and are reassigned on each onCreate; the
	 * anonymous callbacks below read them rather than per-instance state.
	 */
	private static Context _context;
	/**
	 * Delay in milliseconds before the PushTest alarm fires: 60000 is one minute.
	 */
	private static int _reConnectTime = 60000;
	/**
	 * Places reported by reverse geocoding, without exact duplicates; matchCitiesWithGig compares
	 * gig cities against them.
	 */
	private static ArrayList<String> _addresses;
	private static DownloadPool _downloadPool;
	private static Handler _handler;
	private static Preferences _pref;
	private static DB _db;
	private static PushDisplayActivity _pushDisplayActivity;
	private static ReverseGeocoding _reverseGeocoding;
	private static GetGig _getGig;
	private static GetBlogComments _getBlogComments;
	private static UpdateUserLocation _updateLocation;

	public void onCreate()
	{
		super.onCreate();
		try
		{
			_context = getBaseContext();
			_pushDisplayActivity = new PushDisplayActivity();
			_downloadPool = new DownloadPool();
			_pref = new Preferences(_context);
			_db = new DB(_context);
			_addresses = new ArrayList<String>();
			// This runs before any helper is built, so the next run is scheduled even if a later
			// step throws into the catch below.
			reScheduleService();
			// Each address the geocoder reports is passed to saveAddress.
			_reverseGeocoding = new ReverseGeocoding(_context)
			{
				@Override
				public void onAddressParsed(String address)
				{
					saveAddress(address);
				}
			};
			// A reported gig change does not notify directly; it starts the geocode-and-match
			// chain in performActionOnGigChanged.
			_getGig = new GetGig(_context)
			{
				public void onContentChanged()
				{
					performActionOnGigChanged();
				}
			};
			// A comment change records a Cmt entry of kind Change and posts a text notification
			// right away.
			_getBlogComments = new GetBlogComments(_context)
			{
				public void onContentChanged()
				{
					contentChanged(PushDisplayActivity.Cmt,PushDisplayActivity.Change);
				}
			};
			_updateLocation = new UpdateUserLocation(_context);
			
			// Created on the thread running onCreate, normally the main thread, so handleMessage
			// runs there whichever thread sends the message; the Bundle text under "msg" becomes a
			// notification that opens ValdadorSplash.
			_handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					Log.i("=============  valdador message  to be displayed ========", msg.getData().getString("msg"));
					VALDADOR_HOME.sendNotification(msg.getData().getString("msg"), _context, ValdadorSplash.class);
				}
			};
			
			Log.i("======== pool executing =========",""+_downloadPool.isExecuting()+"     ");
			
			// Each listener removes its own action before the empty-pool check, so the pool counts
			// as empty only once every queued action has completed and removed itself.
			_downloadPool.addAction(_getGig, new DownloadAction.DownloadActionListener()
			{
				@Override
				public void onDownloadStarted()
				{
				}

				@Override
				public void onDownloadCompleted()
				{
					_downloadPool.removeAction(_getGig);
					stopPoolIfNoActionExists();
				}
			});
			
			_downloadPool.addAction(_getBlogComments, new DownloadAction.DownloadActionListener()
			{
				@Override
				public void onDownloadStarted()
				{
				}

				@Override
				public void onDownloadCompleted()
				{
					_downloadPool.removeAction(_getBlogComments);
					stopPoolIfNoActionExists();
				}
			});
			
			_downloadPool.startExecution();
			
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * When the pool holds no action, it clears the static pool state and calls stopSelf, which
	 * leads to onDestroy.
	 */
	private void stopPoolIfNoActionExists()
	{
		try
		{
			// if no action exists, then clear pool actions and stop service itself
			if(!_downloadPool.containsAnyAction())
			{
				DownloadPool.clearAllActions();
				_downloadPool.startExecution();
				stopSelf();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}	

	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	/**
	 * called when content has changed
	 * 
	 * @param changeIn
	 * @param changType
	 */
	public void contentChanged(int changeIn,int changType)
	{
		try
		{
			// The change goes into PushDisplayActivity's static lists, which every instance
			// shares, so it appears in that screen's list when the activity is next created.
			_pushDisplayActivity.addNotification(changeIn, changType);
			// The handler shows the text under "msg", as in sendGigNotification.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// Example: changeIn Cmt gives "Comment content has changed"; any value other than Gig
			// gets the "Comment " prefix.
			bundle.putString("msg", (changeIn == PushDisplayActivity.Gig ? "Gig " : "Comment ") + PushDisplayActivity.ChngMsg);
			msg.setData(bundle);
			_handler.sendMessage(msg);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * when gig content has changed
	 */
	private void performActionOnGigChanged()
	{
		try
		{
			Log.i("========================== valdador ===================", "============ gig change detected ==========");
			getCitiesCorrespondingLocation();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	private void getCitiesCorrespondingLocation()
	{
		try
		{
			// fixed coordinates
			_reverseGeocoding.setLocation("26.45", "80.32");
			// The geocoding action is queued on the pool started in onCreate; its completion runs
			// the city match and then the same empty-pool check as the other actions.
			_downloadPool.addAction(_reverseGeocoding, new DownloadAction.DownloadActionListener()
			{

				@Override
				public void onDownloadStarted()
				{

				}

				@Override
				public void onDownloadCompleted()
				{
					_downloadPool.removeAction(_reverseGeocoding);
					// now checking if gig noti has been sent for the gigid
					Log.i("========================== valdador ===================", "============ matching cities with gig ==========");
					matchCitiesWithGig();
					stopPoolIfNoActionExists();
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * matching cities with gig to see if gig noti has been sent
	 */
	private void matchCitiesWithGig()
	{
		try
		{
			// Only gig rows whose dataStatus column is '0' are checked.
			String where = " `dataStatus` = '0' ";
			MyCursorFactory factory = _db.retreiveData(DB.TABLE.Gig.toString(), where);
			Cursor c = factory.getCursor();
			// The size is read once, so addresses added while the loop runs are not compared.
			int size = _addresses.size();
			Log.i("address size = , cursor size = ", size+"   ,   "+c.getCount());
			if(c.moveToFirst())
			{
				while(!c.isAfterLast())
				{
					Log.i("=========== valdador ====== checking notified ", (c.getString(c.getColumnIndex(DB.Gig.City.toString())).toLowerCase().contains("lucknow")+"   "));
					for(int i=0;i<size;i++)
					{
						// The match is a case-insensitive substring test: a city "Old Town Area"
						// matches the address "town" because "old town area" contains "town".
						if(c.getString(c.getColumnIndex(DB.Gig.City.toString())).toLowerCase().contains(_addresses.get(i).toLowerCase()))
						{
							Log.i("=========== valdador ===========", "found match   "+gigHasBeenNotified(c.getString(c.getColumnIndex(DB.Gig.Id.toString()))));
							// The GigNotification table holds the ids already notified, so a gig
							// recorded there is skipped on this and later runs.
							if(!gigHasBeenNotified(c.getString(c.getColumnIndex(DB.Gig.Id.toString()))))
							{
								// send notification	[for a given gig]
								sendGigNotification();
								
								markGigNotified(c.getString(c.getColumnIndex(DB.Gig.Id.toString())));
								factory.close();
								break;
							}
						}

					} // end for loop
					c.moveToNext();
				}
			}
			factory.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * Sends a fixed text through the handler; the message does not say which gig matched.
	 */
	private void sendGigNotification()
	{
		try
		{
			Log.i("================ valdador ==============", "sending gig notification");
			
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", "New gig has been added");
			msg.setData(bundle);
			_handler.sendMessage(msg);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * marking that gig noti has been sent
	 * 
	 * @param id
	 */
	private void markGigNotified(String id)
	{
		try
		{
			HashMap<String, String> data = new HashMap<String, String>();
			// The row stores only the gig id, in the same column that gigHasBeenNotified queries.
			data.put(DB.GigNotification.GigId.toString(), id);
			_db.insertData(DB.TABLE.GigNotification.toString(), data);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Returns whether a GigNotification row exists for the id.
	 */
	private boolean gigHasBeenNotified(String id)
	{
		boolean result = true;
		try
		{
			// sqlEscapeString wraps the id in single quotes and doubles any quote inside it, so id
			// 42 is compared as '42'.
			result = _db.recordExists(DB.TABLE.GigNotification.toString(), " `" + DB.GigNotification.GigId + "` = " + DatabaseUtils.sqlEscapeString(id) + " ");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// to avoid duplicate notification
			result = true;
		}
		return result;
	}
	/**
	 * saves address to an array
	 * @param address
	 */
	private void saveAddress(String address)
	{
		try
		{
			if(_addresses==null)
			{
				_addresses = new ArrayList<String>();
			}
			// contains is case-sensitive, so "Town" and "town" are both kept; the later match
			// lowercases both sides anyway.
			if(!_addresses.contains(address))
			{
				_addresses.add(address);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Schedules next run of service
	 */
	private void reScheduleService()
	{
		try
		{
			Log.i("Push", "Rescheduling connection in  " + _reConnectTime);
			Intent intent = new Intent(_context, PushTest.class);
			// MyPushService uses the same request code and PushTest intent, and
			// FLAG_UPDATE_CURRENT reuses the matching PendingIntent. Both services therefore share
			// one alarm, and each set call replaces the one before.
			PendingIntent sender = PendingIntent.getBroadcast(_context, PushService.PushTestRequest, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP counts wall-clock time and wakes the device; with 60000 the alarm fires
			// one minute after this call.
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + _reConnectTime, sender);

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			// Both calls are static, so they reset the pool for the whole process, not only the
			// actions this service added.
			DownloadPool.clearAllActions();
			DownloadPool.stopExecution();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
