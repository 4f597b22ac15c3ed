/*
 * Reacts to Bluetooth bond and ACL connect/disconnect broadcasts by comparing the device name with
 * two names kept in the default shared preferences: "bthname" for the headset and "btname" for the
 * device used by BtComServ. For the headset it routes call audio over SCO or A2DP, stores the
 * status under "spHeadset" and "headset_status", may show a toast and refreshes InfoWidget. For
 * other devices it starts BtComServ through the static BtComServ.startflag gate. On disconnect of
 * the "btname" device it starts a DoBTFreemem countdown. Each connect and each completed bond sets
 * the static DoBTFreemem.clearmem flag, which cancels that countdown.
 */
package com.org.telefondatalite.btcom;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.widget.Toast;

import com.org.telefondatalite.R;
import com.org.telefondatalite.widget.InfoWidget;

// Получение информации из системы(проверка включения и отключения блутуз гарнитуры)
public class BluetoothReceiver extends WakefulBroadcastReceiver {
	/**
	 * Stored at the start of each onReceive and used by savePreferences, loadPreferences and
	 * setScreenLock, so those calls work only after a broadcast has arrived.
	 */
	Context thisContext;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Static, so the device class of the last matching headset stays readable from elsewhere; it
	 * starts as wearable headset and is overwritten on each matching connect.
	 */
	public static int ibclass=BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET;
	
	/**
	 * In-memory copy of "headset_status": savePreferences writes it and loadPreferences overwrites
	 * it.
	 */
	boolean bluetooth=true;
	/**
	 * Points at whichever receiver instance handled the most recent broadcast.
	 */
	public static BluetoothReceiver mparent;
	/**
	 * Read from "outYesCall"; a connect or disconnect toast appears only when this and
	 * checkbuetooth are both true.
	 */
	boolean yesCheckCall;
	boolean checkbuetooth;
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		thisContext=context;
		
        String action = intent.getAction();
        mparent=this;
        // Broadcasts without an action are ignored.
        if (action == null) return;

        if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
            // Only a finished bond counts; setting clearmem cancels a running DoBTFreemem
            // countdown.
            if (state == BluetoothDevice.BOND_BONDED) {
            	DoBTFreemem.clearmem=true;
            	// startflag works as a one-shot gate: it is cleared before the service starts, so
            	// a repeat event does not start it again.
            	if (BtComServ.startflag) {
            		
            		BtComServ.startflag=false;
            		DoBTFreemem.clearmem=true;
            		if (BtComServ.mChatService!=null) {return;};
            	Intent mservIntent = new Intent(context, BtComServ.class);
            	mservIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	context.startService(mservIntent);
            	}
            }
        }
        
        //когда появляется события подключения Бутуз гарнитуры
        if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
        	BluetoothDevice device = 
        	intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        	// getName can return null, and the null checks below then skip all handling of this
        	// device.
        	String deviceName = device.getName();
    		DoBTFreemem.clearmem=true;
        	
        	String btname = loadsetting(context);
        	// The non-short-circuit & evaluates both null checks; since neither has side effects,
        	// the result equals &&.
        	if (btname != null & deviceName != null) {
        		if (btname.contentEquals(deviceName)) {
        		saveHeadsetStatus(context, true);
                AudioManager am =(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                BluetoothClass bclass = device.getBluetoothClass();
                ibclass=bclass.getDeviceClass();
               
        
                // A device reporting the microphone class gets SCO off, A2DP on after a 1 s pause.
                // Every other class gets SCO on, A2DP off after 0.5 s. Both end with
                // startBluetoothSco.
                if (ibclass==BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE) {
                am.setMode(AudioManager.MODE_IN_COMMUNICATION); 
                
                // A direction of 0 leaves the SCO volume unchanged and only shows the volume
                // panel.
                am.adjustStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO, 0,AudioManager.FLAG_SHOW_UI);
                try {
                Thread.sleep(1000);
                } catch (Exception e) {}
                
      	      am.setBluetoothScoOn(false);
      	      am.setBluetoothA2dpOn(true);
      	      am.startBluetoothSco();
                } 
                else {
                	am.setMode(AudioManager.MODE_IN_COMMUNICATION); 
                    
                    am.adjustStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO, 0,AudioManager.FLAG_SHOW_UI);
                    try {
                    Thread.sleep(500);
                    } catch (Exception e) {}
                    
          	      am.setBluetoothScoOn(true);
          	      am.setBluetoothA2dpOn(false);
          	      am.startBluetoothSco();
                    
                }
                // headset_status is saved as true and then reloaded together with the two toast
                // flags.
                bluetooth = true;
        	savePreferences();
		    loadPreferences();
        	if (yesCheckCall & checkbuetooth)
        	Toast.makeText(context, R.string.auto59, Toast.LENGTH_LONG).show();
        	
        	InfoWidget.updateWidget(context);
        	} 
        	
        	else 
        	{
        	
            // Any connecting device that is not the headset reaches this branch. Only null checks
            // apply here, with no comparison against the stored name.
            String tabname = loadsettingtab(context);
                if (tabname != null & deviceName != null)
                {
                 		
                 		DoBTFreemem.clearmem=true;
                       	// Alternates with the flag: if startflag is false, this connect only sets
                       	// it; the next connect clears it, saves the name and starts the service.
                       	if (BtComServ.startflag) {
                       		
                       		BtComServ.startflag=false;
                        	DoBTFreemem.clearmem=true;
                        	// If the service already has a chat service, no second one is
                        	// started.
                        	if (BtComServ.mChatService!=null) {
                        	return;}
                       		
                       	// Overwrites "btname" with this device's name, so the disconnect handler
                       	// below recognises it.
                       	saveadress(context, deviceName);
                       	Intent mservIntent = new Intent(context, BtComServ.class);
                    	mservIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    	context.startService(mservIntent);
                    	
                    	}
                    	else
                    	{
                    		BtComServ.startflag=true;
                    	}
                       
                    }
                }
            }
        
        }
        
      //когда появляется события отключения Бутуз гарнитуры
        if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
        	BluetoothDevice device = 
                  	intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        	String deviceName = device.getName();
        	
        	String btname = loadsetting(context);
        	if (btname != null & deviceName != null)
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB & btname.contentEquals(deviceName)) {
        		// The status is saved as false before loadPreferences, so the reload leaves
        		// bluetooth false; the second save writes the same value again.
        		bluetooth = false;
        		savePreferences();
        	  saveHeadsetStatus(context, false);
        	  AudioManager am =(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
              am.setBluetoothScoOn(false);
    	      // Stops the SCO link and returns the audio mode to normal.
    	      am.stopBluetoothSco();
    	      am.setMode(AudioManager.MODE_NORMAL);
    	      loadPreferences();
    	      bluetooth=false;
    	      savePreferences();
    	      if (yesCheckCall & checkbuetooth)
          	  Toast.makeText(context, R.string.auto60, Toast.LENGTH_LONG).show();}
        	
        	// This and the lines below run for every disconnect, because the braceless if above
        	// covers only the next statement.
        	InfoWidget.updateWidget(context);
        	loadPreferences();
        	
        	String tabname = loadsettingtab(context);
        	if (tabname != null & deviceName != null)
        	{ 		
        	// When the BtComServ device leaves, clearing clearmem arms the countdown. With 700 ms
        	// steps and 20 rounds, a reconnect or bond within about 14 s sets clearmem again and
        	// prevents the shutdown.
        	if (deviceName.contentEquals(tabname)) {
        	DoBTFreemem.clearmem=false;
        	new DoBTFreemem(context,"mag.com.org.BtComServ", 700);
        	}
        	}

		
        }
	}

	
	 /**
	  * Writes the "btname" key that loadsettingtab reads back.
	  */
	 public void saveadress(Context context, String name) {
			SharedPreferences mySharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mySharedPreferences .edit();
			
			editor.putString("btname", name);
			editor.commit();
		}
	 
	 /**
	  * Creates a dim-screen wake lock on first use. on=false releases it if held and drops the
	  * reference, so the next call creates a new one. Needs thisContext from onReceive.
	  */
	 @SuppressLint("Wakelock")
	protected void setScreenLock(boolean on) {

	    	if(mWakeLock == null) {
	    	PowerManager pm = (PowerManager) thisContext.getSystemService(Context.POWER_SERVICE);
	    	mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
	    	"TAG");
	    	}

	    	if(on) {
	    	mWakeLock.acquire();

	    	} else {

	    	if(mWakeLock.isHeld())
	    	mWakeLock.release();
	    	 mWakeLock = null;
	    	}

	    	}
	
	/**
	 * Reads the BtComServ device name ("btname"); loadsetting below reads the headset name
	 * ("bthname").
	 */
	private String loadsettingtab(Context context) {
		String namebt="";
		
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		namebt=mySharedPreferences.getString("btname", "");
		
		
		return namebt;
	}

	private String loadsetting(Context context) {
		String namebt="";
		
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		namebt=mySharedPreferences.getString("bthname", "");
		
		
		return namebt;
	}
	
	/**
	 * Persists the bluetooth field as "headset_status", which BtHead also reads.
	 */
	protected void savePreferences() {
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(thisContext);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("headset_status", bluetooth);

		editor.commit();
	}

	/**
	 * Defaults when unset: outYesCall false, headset_status true, bluetooth true.
	 */
	private void loadPreferences() {
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(thisContext);
		yesCheckCall = mySharedPreferences.getBoolean("outYesCall", false);
		bluetooth=mySharedPreferences.getBoolean("headset_status", true);
		checkbuetooth=mySharedPreferences.getBoolean("bluetooth", true);
	}
	
	/**
	 * Stores the mode that stopHeadset restores.
	 */
	protected void savemode(Context context, int mode) {
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("def_mode", mode);

		editor.commit();
	}
	/**
	 * Saves the current audio mode to "def_mode" before switching to communication mode; call this
	 * before stopHeadset so the right mode comes back.
	 */
	public void startHeadset(Context context) {
		
		AudioManager am =(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int default_mode=am.getMode();
        savemode(context, default_mode);
        am.setMode(AudioManager.MODE_IN_COMMUNICATION);
          
	}
	public void stopHeadset(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		AudioManager am =(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Falls back to MODE_RINGTONE if startHeadset never saved a mode.
        int mode=	sp.getInt("def_mode", AudioManager.MODE_RINGTONE);		
        am.setMode(mode);
	}
	
	/**
	 * "spHeadset" is the flag BtHead.onResume uses to show or hide the volume panel.
	 */
	protected void saveHeadsetStatus(Context context, boolean status) {
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("spHeadset", status);

		editor.commit();
	}
}
