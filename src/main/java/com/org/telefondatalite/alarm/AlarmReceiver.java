/*
 * Handles each tick of the repeating ALARM_ACTION_Infonumer alarm, keeping a tick counter in
 * default shared preferences under "timeLocation" so it survives between receiver instances. After
 * a short pause it reads the call state: when idle it cancels the alarm and, if runserv is set,
 * runs memory freeing, a toast and a speech-stop broadcast; otherwise it requests a service
 * restart from the second tick on and cancels the alarm once the counter passes 80.
 */
package com.org.telefondatalite.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.org.telefondatalite.DoFreemem;
import com.org.telefondatalite.R;
import com.org.telefondatalite.ServiceWindow;
import com.org.telefondatalite.btcom.BTMessage;

public class AlarmReceiver extends BroadcastReceiver {

	Context mContext;
	String phoneNumber="";
	/**
	 * Tick counter; it is static so Manager_Servise can reset it, but onReceive reloads it from
	 * preferences before incrementing.
	 */
	public static int timeAlrm=0;
	/**
	 * When false, an idle call state only cancels the alarm and skips the cleanup steps.
	 */
	public static boolean runserv=true;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context.getApplicationContext();
		if (intent.getAction().equals(Manager_Servise.ALARM_ACTION_Infonumer)) { 
			loadPreferences();
			// Example: a stored 1 becomes 2 here, which passes the timeAlrm>1 restart test below.
			timeAlrm++;
			savePreferences(); 
			TelephonyManager telManage = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				   Thread.sleep(500);
			       } catch (Exception e) {
			       }
			int call_state=telManage.getCallState();  
			if (call_state==TelephonyManager.CALL_STATE_IDLE) {
				Manager_Servise ml_cancel = new Manager_Servise(mContext);
				ml_cancel.cancelAlarm(mContext,Manager_Servise.id_ALRM);
				if (runserv){
					    try {
				            Thread.sleep(1500);
					    } catch (Exception e) { }
					    DoFreemem.onfreememory = true;
					    new DoFreemem(context,1000,0);                                      
					    Toast.makeText(context,R.string.auto29,Toast.LENGTH_LONG).show();
					    ServiceWindow.indServ=7;
					    // Saving 90 puts the stored counter past the 80 threshold that the busy
					    // branch uses to cancel.
					    timeAlrm=90;
					    savePreferences();
					    stopspeech(mContext);
				}	    
			} else{
				    // Skipped once indServ is 7, the value the idle branch sets.
				    if ((ServiceWindow.indServ!=7)&(timeAlrm>1)) {
				    	restartmyserv(context);
				    }	
				    if (timeAlrm>80) {
				    	Manager_Servise ml_cancel = new Manager_Servise(mContext);
						ml_cancel.cancelAlarm(mContext,Manager_Servise.id_ALRM);
				    }	   
			} 
		} 
	}
    
	private void stopspeech(Context context){
		 Intent ii = new Intent(BTMessage.BROADCAST_STOPSpeech);
		 try{
		     ii.putExtra("speechStop", 1);
		     ii.putExtra("parametrs", 1);
		     context.sendBroadcast(ii);
		 }catch (Exception e) {}	
	}
	
    public void restartmyserv(Context context){
	     // Sent with the plain action "MyRestartService"; whichever receiver listens for it
	     // performs the restart.
	     Intent in = new Intent("MyRestartService");
	     in.putExtra("Data", "Restart");
	     context.sendBroadcast(in);    	
    }
	

	private void loadPreferences(){
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		timeAlrm = mySharedPreferences.getInt("timeLocation", 0);
		phoneNumber = mySharedPreferences.getString("phoneNumber","");
	}

   protected  void  savePreferences(){  
      SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
      SharedPreferences.Editor editor = mySharedPreferences.edit();
      editor.putInt("timeLocation",timeAlrm);
      editor.commit();
   }
	
}
