/*
 * A started service that only forwards its lifetime. Each start command starts MyPushService, and
 * onDestroy stops MyPushService and cancels the PushTest broadcast alarm. actionStart and
 * actionStop are the entry points for other code.
 */
package com.valdador.PushService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.Melvirex.MyPushService;
import com.Melvirex.PushTest;

/**
 * Runs while push is switched on: it starts the push connection (MyPushService, which schedules
 * the PushTest polling alarm when its connection ends). Stopping it stops the connection and
 * cancels that alarm, so the background polling ends too.
 */
public class PushService extends Service {

	/** Request code of the PushTest alarm that MyPushService and MyPollingService set. */
	public static final int PushTestRequest = 192837;

	public static void actionStart(Context ctx) {
		ctx.startService(new Intent(ctx, PushService.class));
	}

	public static void actionStop(Context ctx) {
		ctx.stopService(new Intent(ctx, PushService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startService(new Intent(this, MyPushService.class));
		// START_STICKY makes the system recreate the service after killing it and call
		// onStartCommand again, which starts MyPushService again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stopService(new Intent(this, MyPushService.class));
		// Matching the alarm needs the same request code and an Intent for PushTest. With
		// FLAG_UPDATE_CURRENT the lookup creates a PendingIntent when none exists, so cancel
		// always gets one to match against.
		PendingIntent alarm = PendingIntent.getBroadcast(this, PushTestRequest, new Intent(this, PushTest.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
