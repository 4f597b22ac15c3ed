/*
 * Runs at most one background memory-freeing pass at a time, guarded by the static onfreememory
 * flag. Creating a DoFreemem while the flag is true clears it and starts a thread running Freemem.
 * The Freemem constructor first raises the app's speech-stop flag and broadcasts a stop request;
 * run then cancels an alarm in mode 0, waits the given delay and kills running processes chosen by
 * mode. A DoFreemem created while a pass is running does nothing, including no speech stop.
 */
package com.org.telefondatalite;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.org.telefondatalite.alarm.Manager_Servise;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DoFreemem{

	/**
	 * False while a pass is running. It becomes true again when run finishes or fails.
	 */
	public static volatile boolean onfreememory=true;
	
	public class Freemem implements Runnable {
		
		Context mcontext;
		int csleep;
		int mparam=0;
		public Freemem(Context context,int sleep,int param) {
			mcontext=context;
			csleep=sleep;
			mparam=param;
			// Runs on the caller's thread, before the worker thread starts.
			stopspeech(context);
		}

		@Override
		public synchronized void run() {
			try {
				// Mode 0 also cancels the alarm; a failure there does not stop the pass.
				if(mparam==0)try {	
					Manager_Servise ml_cancel = new Manager_Servise(mcontext);
					ml_cancel.cancelAlarm(mcontext,Manager_Servise.id_ALRM);
				} catch (Exception e) {
				}
				Thread.sleep(csleep);

	            ActivityManager activityManager = (ActivityManager) mcontext.getSystemService(Context.ACTIVITY_SERVICE);
	            List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
	            Map<Integer, String> pidMap = new TreeMap<Integer, String>();
	            for (ActivityManager.RunningAppProcessInfo p : procList)
	            {
	                pidMap.put(p.pid, p.processName);
		            String procname=p.processName;
		            // Mode 1, on API level above 7, kills each listed process whose name lacks all
		            // the listed system prefixes and is neither of the two excluded names.
		            if(mparam==1){
			            if (Integer.parseInt(Build.VERSION.SDK) >7)				
				                if(!procname.startsWith("com.google")&&
		                		   !procname.startsWith("android")   &&
		                		   !procname.startsWith("com.android")&&
		                		   !procname.startsWith("system")&&
		                		   !procname.equals("com.mag.INfoprocess")&&
		                		   !procname.equals("com.org.telefondatalite")){
			    	            android.os.Process.killProcess(p.pid);
			    				activityManager.restartPackage(procname);
		    	            }
		            }
		            else{
			            // Any other mode kills only the two named processes, one of which has this
			            // app's package name; once its own process dies, the reset below may not
			            // run, and a new process starts with the flag true again.
			            if (procname.equals("com.mag.INfoprocess")|procname.equals("com.org.telefondatalite")){
			    				android.os.Process.killProcess(p.pid);
			    				activityManager.restartPackage(procname);
		            }
		            }
	            }
	            onfreememory=true;

			
			} catch (Exception e) {
				// Any failure of the pass, such as a null process list, also ends it.
				onfreememory=true;
			}
			
		}


		
	}
	
	
	/**
	 * Requires the application context to be App. Sets its speech-stop flag, then broadcasts an
	 * intent for that action with speechStop=1 and parametrs=1.
	 */
	private void stopspeech(Context _mcontext) {		 		
		App globalVariable = ( App )_mcontext.getApplicationContext();
 				globalVariable.setspeechStop(true);

				Intent stopintent=new Intent("com.org.telefondatalite.ntspeak.Speech");
			    try{	
			    	stopintent.putExtra("speechStop", 1);					  				     
			    	stopintent.putExtra("parametrs", 1);
			    	_mcontext.sendBroadcast(stopintent);	
			    }catch (Exception e) {}
			}
	

public DoFreemem(Context context,int sleep,int param) {
	
		if(onfreememory){
			onfreememory=false;
			Thread th = new Thread(new Freemem( context, sleep,param));
			th.start();
		}
	}	
}
