package com.org.telefondatalite.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.org.telefondatalite.ServiceWindow;

/**
 * Принимает "MyRestartService" от AlarmReceiver (звонок идёт, а окно не показано) и "MyStopService"
 * от ServiceWindow: запускает службу окна снова (номер остаётся в её статиках) или останавливает её.
 */
public class RestartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent in = new Intent(context, ServiceWindow.class);
		// The Data extra chooses the action. A missing or any other value does nothing.
		if ("Restart".equals(intent.getStringExtra("Data"))) {
			context.startService(in);
		} else if ("Stop".equals(intent.getStringExtra("Data"))) {
			context.stopService(in);
		}
	}
}
