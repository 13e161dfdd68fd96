/*
 * Receives the alarm that both services set when they reschedule, and turns it into a start of
 * MyPollingService.
 */
package com.Melvirex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valdador.Log;

public class PushTest extends BroadcastReceiver
{
	private static String _serverUrl = "http://192.168.0.80:8080/mypush/mypush.jsp";
	private static Context _context;
	private static PushTest _myPush;
	private static String _received = null;
	private static String _lastId = "0";
	private static String terminatingString = ":::::::::";
	private static String _noData = "nodata";
	private static int _timeOut = -1;
	private static int _reConnectTime = 5000;
	private static boolean _interrupted = false;
	private static long _startTime = 0l;
	private static Thread _pushThread;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			Log.i("Push ", "Rescheduled");
			// When the service is not running, this creates it, and its onCreate sets the next
			// alarm, which repeats the cycle.
			context.startService(new Intent(context, MyPollingService.class));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
