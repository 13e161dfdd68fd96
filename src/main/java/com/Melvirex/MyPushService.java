/*
 * Connects on a background thread started in onCreate and sends the last handled message id as the
 * query. Incoming text is split at a terminator, and each JSON message updates the stored id and
 * adds entries to PushDisplayActivity's shared lists. One notification per message then goes out
 * through a Handler. Rescheduling sets the shared PushTest alarm, which starts MyPollingService,
 * and then stops this service. The static _interrupted flag links reSchedulePush and onDestroy to
 * the read loop.
 */
package com.Melvirex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.JSON.JSON;
import com.Zennenex.Preferences;
import com.valdador.Log;
import com.valdador.PushService.PushService;
import com.valdador.VALDADOR_HOME;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Holds one long HTTP read open and passes each push message to onPushReceived. When the server
 * closes the stream, on timeout or on error it sets the PushTest alarm and stops itself.
 */
public class MyPushService extends Service
{
	private static String _serverUrl = "http://203.0.113.10:8080/mypush/mypush.jsp";
	private static Context _context;
	private static PushTest _myPush;
	private static String _received = null;
	/**
	 * Last handled message id; it starts at "0" and onCreate replaces it with the value stored in
	 * preferences.
	 */
	private static String _lastId = "0";
	private static String terminatingString = ":::::::::";
	private static Handler _handler;
	private static String _noData = "nodata";
	/**
	 * Milliseconds, used both as the socket read timeout and as the limit on time since onCreate;
	 * -1 would turn off both.
	 */
	private static int _timeOut = 120000;
	/**
	 * 240000 ms, so the alarm fires four minutes after rescheduling.
	 */
	private static int _reConnectTime = 240000;
	/**
	 * A static stop flag, set by reSchedulePush and onDestroy and checked by the read loop.
	 */
	private static boolean _interrupted = false;
	private static long _startTime = 0l;
	private static PushDisplayActivity _pushActivity;
	private static Preferences _pref;
	private static final String _ChangeInKey = "changeIn";
	private static final String _IdKey = "id";
	private static final String _ChangeTypeKey = "changeType";
	private static final String _TimestampKey = "timestamp";
	private static final String _gigValue = "gig";
	private static final String _cmt = "cmt";
	private static final String _AddResp = "add";
	private static final String _UpdResp = "upd";
	private static final String _DelResp = "del";

	private Thread _pushThread;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	public void onCreate()
	{
		super.onCreate();
		try
		{
			Log.i("Push", "service created ");
			_interrupted = false;
			_context = this;
			_startTime = System.currentTimeMillis();
			_pref = new Preferences(_context);
			// Restores the id saved by onPushReceived, so the request names the last message
			// already handled.
			String lastId = _pref.get("push_last_message_id");
			if(lastId != null)
			{
				_lastId = lastId;
			}
			if(_pushActivity == null)
			{
				_pushActivity = new PushDisplayActivity();
			}
			// The network read blocks, so it runs on its own thread instead of the thread that
			// calls onCreate.
			_pushThread = new Thread()
			{
				@Override
				public void run()
				{
					connect();
				}
			}
			;
			_pushThread.start();
			_handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					VALDADOR_HOME.sendNotification("Test Performer", _context, PushDisplayActivity.class);
				}
			};
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void connect()
	{
		try
		{
			// The id is the whole query string, e.g. "?57" for id 57.
			URL url = new URL(_serverUrl + "?" + _lastId);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			if(_timeOut != -1)
			{
				conn.setReadTimeout(_timeOut);
			}
			InputStream is = conn.getInputStream();

			byte[] b = new byte[512];
			int read;
			String pending = "";
			// _interrupted is seen only after a read returns, so a blocked read ends through the
			// read timeout or the stream closing.
			while((read = is.read(b)) != -1 && !_interrupted)
			{
				// Checked only when data arrives: once 120000 ms have passed since onCreate, the
				// loop ends even while the server keeps sending.
				if(exceededMaxTime())
				{
					Log.i("Push", "exceeded time");
					// stop service and reschedule
					reSchedulePush();
					break;
				}
				// Only the bytes of this read are added. A message may span reads and one read may
				// hold several, so each text before a terminator is one message and the rest waits
				// for the next read.
				pending += new String(b, 0, read);
				String message;
				// Example: pending "A:::::::::B:::::::::C" yields "A" and then "B", leaving "C"
				// for the next read.
				while((message = extractString(pending)) != null)
				{
					notify(message);
					// Drops the message and its terminator, message.length() plus 9 characters.
					pending = pending.substring(message.length() + terminatingString.length());
				}
			}
			is.close();
			// The server closed the stream: the connection has ended as on a timeout, so reschedule
			// (unless this service was stopped meanwhile).
			if(!_interrupted)
			{
				reSchedulePush();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any failure, a read timeout included, also sets the alarm and stops the service.
			reSchedulePush();
		}
	}

	private boolean exceededMaxTime()
	{
		try
		{
			if(_timeOut != -1)
			{
				if((System.currentTimeMillis() - _startTime) >= _timeOut)
				{
					return true;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the text before the first terminator, or null when there is none or the input is
	 * null.
	 */
	private String extractString(String string)
	{
		String result = null;
		if(string != null) {
			if(string.contains(terminatingString))
			{
				int i = string.indexOf(terminatingString);
				result = string.substring(0, i);
			}
		}
		return result;
	}

	private void notify(String message)
	{
		try
		{
			// The literal text "null" and the _noData marker are not passed on as pushes, though
			// "nodata" is still logged.
			if(message != null && !message.equals("null"))
			{
				Log.i("Push ", "" + message);
				if(!message.equals(_noData))
				{
					onPushReceived(message);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void reSchedulePush()
	{
		try
		{
			Log.i("Push", "Rescheduling connection in  " + _reConnectTime);
			Intent intent = new Intent(_context, PushTest.class);
			PendingIntent sender = PendingIntent.getBroadcast(_context, PushService.PushTestRequest, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + _reConnectTime, sender);
			// stop service after rescheduling
			_interrupted = true;
			stopService();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// A stream still open ends without rescheduling.
		_interrupted = true;
		_pushThread.interrupt();
		_pushThread = null;
		System.gc();
	}

	public void stopService()
	{
		_context.stopService(new Intent(_context, MyPushService.class));
	}

	public void onPushReceived(String content)
	{
		try
		{
			// key : values should match
			ArrayList<String[]> arrContent = JSON.convertJSONArraytoArrayList(content, new String[]{_ChangeInKey, _IdKey, _ChangeTypeKey});
			// Each element is an array in the key order given above: index 0 is changeIn, 1 is the
			// id and 2 is changeType.
			int size = arrContent.size();
			for(int i = 0; i < size; i++)
			{
				_lastId = arrContent.get(i)[1];
				// The id is saved after every element, so if a later element throws, the ids
				// already handled stay stored.
				_pref.set("push_last_message_id", _lastId);
				String changeIn = arrContent.get(i)[0];
				String changeType = arrContent.get(i)[2];
				if(changeIn.equals(_gigValue))
				{
					// gig

					provideNotification(PushDisplayActivity.Gig, changeType);

				}
				else
					if(changeIn.equals(_cmt))
					{
						// comment

						provideNotification(PushDisplayActivity.Cmt, changeType);
					}
			}

			// One notification follows the whole batch and is posted even when the array is empty.
			displayNotification();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void provideNotification(int changeIn, String changeType)
	{
		try
		{
			// Change types other than these three add nothing.
			if(changeType.equals(_UpdResp))
			{
				// updation
				_pushActivity.addNotification(changeIn, PushDisplayActivity.Updation);
			}
			else
				if(changeType.equals(_AddResp))
				{
					// addition
					_pushActivity.addNotification(changeIn, PushDisplayActivity.Addition);
				}
				else
					if(changeType.equals(_DelResp))
					{
						// deletion
						_pushActivity.addNotification(changeIn, PushDisplayActivity.Deletion);
					}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * display new pushes
	 */
	private void displayNotification()
	{
		try
		{
			// The handler ignores the message code and always shows the same text, opening
			// PushDisplayActivity.
			_handler.sendEmptyMessage(PushDisplayActivity.Gig);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
