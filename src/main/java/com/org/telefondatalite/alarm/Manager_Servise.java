/*
 * Schedules and cancels the repeating wake-up alarm whose ALARM_ACTION_Infonumer broadcasts
 * AlarmReceiver acts on, using request code id_ALRM. alrmStart cancels until no matching
 * PendingIntent remains, resets AlarmReceiver.timeAlrm to 0, then sets a new alarm.
 */
package com.org.telefondatalite.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class Manager_Servise {
	Context alrm_context;
	public static final String ALARM_ACTION_Infonumer = "com.mag.broadcast.ALRM_Infonum";
	public static final String WakeALARM_ACTION = "com.mag.broadcast.ALRM_WAKE";
	public static int id_ALRM = 555;
	public static int id_WakeALRM = 777;
	
	public Manager_Servise(Context context) {
		alrm_context = context.getApplicationContext();
	}

	/**
	 * delaylocat is the repeat interval in milliseconds; the first broadcast fires at once because
	 * the trigger time is the current time.
	 */
	public void alrmStart(int delaylocat) {
		while (getALRM()) cancelAlarm(alrm_context,id_ALRM);
		AlarmReceiver.timeAlrm = 0;
		createAlarm(alrm_context, id_ALRM, delaylocat);
	}
	
	
	private boolean getALRM() {
		 // FLAG_NO_CREATE returns null instead of creating, so this only reports whether a
		 // matching PendingIntent exists; extras are ignored in the match, so it also finds ones
		 // carrying AlarmID.
		 return (PendingIntent.getBroadcast(alrm_context,id_ALRM,new Intent(ALARM_ACTION_Infonumer),PendingIntent.FLAG_NO_CREATE) != null);
	}

	private void createAlarm(Context context,int m_alarmId, int m_timeLoc) {
		try{
		   AlarmManager m_alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		   Intent alarmIntent = new Intent(ALARM_ACTION_Infonumer);
		   alarmIntent.putExtra("AlarmID", m_alarmId);
		   PendingIntent alarmPI = PendingIntent.getBroadcast(context, 
				m_alarmId, alarmIntent, 0);
		   m_alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, 
				System.currentTimeMillis(), 
				m_timeLoc, alarmPI);
		}catch(Exception e){
			
		}   
	}
	
	public void cancelAlarm(Context context,int m_alarmId) {
	  while(getALRM())	
	  try{
		AlarmManager m_alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(ALARM_ACTION_Infonumer);
		alarmIntent.putExtra("AlarmID", m_alarmId);
		PendingIntent alarmPI = PendingIntent.getBroadcast(context, 
				m_alarmId, alarmIntent, 0);
		// Cancelling the PendingIntent makes getALRM return false and ends the while loop;
		// AlarmManager.cancel drops the schedule.
		alarmPI.cancel();
		m_alarmMgr.cancel(alarmPI);	
	  }catch(Exception e){}
	}
	
	
	
}
