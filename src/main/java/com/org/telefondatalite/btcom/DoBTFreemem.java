/*
 * Delayed shutdown of a named process. The constructor starts a thread that sleeps up to 20 times
 * for the given number of ms and stops early once the static clearmem is true. If clearmem stays
 * false, it sends an end broadcast (for the service process name only), waits 1.5 s, kills running
 * processes whose name matches, and then calls System.exit(0) on its own process.
 * BluetoothReceiver arms it by clearing clearmem and cancels it by setting clearmem again.
 */
package com.org.telefondatalite.btcom;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DoBTFreemem {

	/**
	 * Shared cancel flag, checked after each sleep and once more after the loop.
	 */
	public static boolean clearmem = false;

	public DoBTFreemem(Context context, String param, int sleep) {
		Freemem freemem = new Freemem(context, param, sleep);
		Thread th = new Thread(freemem);
		th.start();
	}

	public class Freemem implements Runnable {
		int csleep;
		Context mcontext;
		String mparam;

		public Freemem(Context parent, String param, int sleep) {
			super();
			mcontext = parent;
			csleep = sleep;
			mparam = param;
		}

		@Override
		public void run() {
			int count = 0;
			
		     try{
			// Example: sleep 700 gives at most 20 × 700 = 14 000 ms before the shutdown decision.
			while (count < 20) {
				count++;

				try {
					Thread.sleep(csleep);
				} catch (Exception e) {
				}
				if (clearmem) {
					break;
				}
				
			}
			if (!clearmem) {
				
				// A "btMessage" BROADCAST_STATE_END / "intparametrs" 1 broadcast is sent only for the
				// service process name, followed by a 1.5 s pause before the kill.
				if (mparam.equals("mag.com.org.BtComServ")) {
					Intent serviceIntent = new Intent(BTMessage.BROADCAST_ACTION);
					try {
						serviceIntent.putExtra("btMessage", BTMessage.BROADCAST_STATE_END);
						serviceIntent.putExtra("intparametrs", 1);
						mcontext.sendBroadcast(serviceIntent);
					} catch (Exception e) {
					}
				}
				
				
				try {
				Thread.sleep(1500);
				} catch (Exception e) {
				}
				
				ActivityManager mActivityManager = (ActivityManager) mcontext
						.getSystemService(Context.ACTIVITY_SERVICE);

				List<ActivityManager.RunningAppProcessInfo> procList = mActivityManager
						.getRunningAppProcesses();

				Map<Integer, String> pidMap = new TreeMap<Integer, String>();
				for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procList) {

					pidMap.put(runningAppProcessInfo.pid,
							runningAppProcessInfo.processName);
					String procname = runningAppProcessInfo.processName;

					// Exact name match; every process with that name is killed.
					if (procname.equals(mparam)) {
						android.os.Process.killProcess(runningAppProcessInfo.pid);

							mActivityManager.restartPackage(procname);

					}
				}
				// Runs even when no process matched. An exception anywhere in run goes to the
				// outer catch and skips the rest, including this exit.
				System.exit(0);
			}
		     } catch (Exception e) {
		    	}
		}
	}
}
