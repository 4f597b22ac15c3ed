/*
 * Settings screen that controls a Bluetooth link by broadcasts. Its buttons send intents with
 * action BROADCAST_ACTION, carrying a btMessage code, an intparametrs value and sometimes a text.
 * A receiver registered in onCreate listens on BROADCAST_ACTION_M for codes that update the
 * connection label, switch the speakerphone, play a beep, close the screen or end the process. Two
 * checkboxes are loaded from default shared preferences at creation and written back on the up
 * arrow, in stopmServ and in onDestroy. Whether BluetoothReceiver is enabled in the package
 * manager decides which button shows, and startrecive and stopmServ toggle it.
 */
package com.org.telefondatalite.btcom;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.org.telefondatalite.R;

import java.lang.reflect.Method;

public class AutoCommand extends Activity {

	
	/**
	 * Set in onCreate; onDestroy unregisters it only when non-null and then clears it, so a second
	 * unregister is never attempted.
	 */
	BroadcastReceiver br;
	/**
	 * The activity itself, used by the receiver's MediaPlayer and the preference helpers; it must
	 * be assigned before loadstartSetting runs, since that method reads it.
	 */
	Context mContext;
	int delayInCall;
	int hourstart = 0, minutestart = 0, hourstop = 0, minutestop = 0;
	boolean night = false;
	boolean check_headset = false;
	
	boolean  btn ;
	int recall, answer, timeseekall ;
	boolean allcontact, answerall = false, recallall = false;
	
public static  boolean trecall = false;
	public static boolean incall = false;
	
	/**
	 * Invokes TelephonyManager's declared getITelephony with access forced on; any failure is
	 * printed and yields null, so a caller must check the result for null.
	 */
	private  ITelephony getTeleService(Context context) {
	    TelephonyManager tm = (TelephonyManager) 
	            context.getSystemService(TELEPHONY_SERVICE);
	    ITelephony telephonyService = null;
	    
	    try {
	        // hidden API, reached through reflection
	        Class c = Class.forName("android.telephony.TelephonyManager");
	        Method m = c.getDeclaredMethod("getITelephony");
	        m.setAccessible(true);
	        telephonyService = (ITelephony)m.invoke(tm);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    return telephonyService;
	}
	
	/**
	 * From Lollipop on, starts AcceptCallActivity with ACTION_ANSWER in a fresh task kept out of
	 * recents; on older releases it sends a down event then an up event, as ordered broadcasts
	 * limited to receivers holding CALL_PRIVILEGED.
	 */
	@SuppressLint("InlinedApi")
	public static  void answerPhoneHeadsethook(Context context) {
	    
	    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    Intent answerCalintent = new Intent(context, AcceptCallActivity.class);
			answerCalintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
					| Intent.FLAG_ACTIVITY_CLEAR_TASK
		            |Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			answerCalintent.setAction(Intent.ACTION_ANSWER);
			context.startActivity(answerCalintent);
	    } else {
	    	// older systems: simulate a press and release of the headset button
	    	try {
				Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
				buttonDown.putExtra(Intent.EXTRA_KEY_EVENT,
						new KeyEvent(KeyEvent.ACTION_DOWN,
								KeyEvent.KEYCODE_HEADSETHOOK));
				context.sendOrderedBroadcast(buttonDown,
						"android.permission.CALL_PRIVILEGED");
			} catch (Exception e) {
	              Toast.makeText(context, "Error First Try: " +e.getMessage(), Toast.LENGTH_LONG).show();
			}

	        try {
	            // Waits 300 ms between the down and up events so they arrive as a separate press
	            // and release; this blocks the calling thread, and an interrupt only cuts the wait
	            // short.
	            Thread.sleep(300);   
	        } catch (Exception e) {
	        }
	        try {
				Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
				buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
						KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
				context.sendOrderedBroadcast(buttonUp,
						"android.permission.CALL_PRIVILEGED");
			} catch (Exception e) {
		        Toast.makeText(context, "Error Second Try: " +e.getMessage(), Toast.LENGTH_LONG).show();
				
			}
	        }
	    }
	
	/**
	 * Runs each time the screen becomes visible: it sends code BROADCAST_NAME_CONNECTL on
	 * BROADCAST_ACTION, and shows the start button only while getRecive reports the receiver as
	 * not enabled.
	 */
	@Override
	protected void onStart() {
	         super.onStart();
	      	
		 Intent intent = new Intent(BTMessage.BROADCAST_ACTION);
			try {
				intent.putExtra("btMessage",
						BTMessage.BROADCAST_NAME_CONNECTL);
				sendBroadcast(intent);
			} catch (Exception e) {
			}
		
	    if(getRecive(this)){
	        	  ((Button) findViewById(R.id.startService)).setVisibility(View.GONE);
	    }else{
	        	  ((Button) findViewById(R.id.startService)).setVisibility(View.VISIBLE);
	    }
	}
	
	/**
	 * The usage-access settings action exists only from Lollipop, so on KitKat and older the
	 * method just shows a toast.
	 */
	@SuppressLint("InlinedApi")
	public void onDissable(View v) {
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			
			  Intent notifAccess = new Intent(
					  Settings.ACTION_USAGE_ACCESS_SETTINGS);
			  startActivity(notifAccess);
			
		}else{
			Toast.makeText(this, "Android 5.0 and later ", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Inflates the layout before any findViewById, shows the up arrow on Honeycomb and later, and
	 * hides the start button until onStart decides. It then loads the checkboxes, registers the
	 * receiver and asks for Bluetooth to be switched on if it is off.
	 */
	@SuppressLint("InlinedApi") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt_setting);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ActionBar actionBar = getActionBar();
					actionBar.setDisplayShowHomeEnabled(true);
					actionBar.setDisplayShowTitleEnabled(true);
					actionBar.setDisplayHomeAsUpEnabled(true);
			}
			
		  ((Button) findViewById(R.id.startService)).setVisibility(View.GONE);
		  mContext = this;
		  // Cleared while this screen is alive; onDestroy sets it back to true.
		  BtComServ.startflag = false;
		  loadstartSetting();
		  
	        try {
	                  br = new BroadcastReceiver() {
	                        public void onReceive(Context context, Intent intent) {
	                        	
	                              // A missing btMessage or intparametrs extra reads as 0, which
	                              // matches no code handled here, so an empty intent does nothing.
	                              int task = intent.getIntExtra("btMessage", 0);
	                              int status = intent.getIntExtra("intparametrs", 0);
	                              String stext = intent.getStringExtra("strparametrs");
								if(task == BTMessage.BROADCAST_STATE_END){
									// Closes the screen; its onDestroy saves settings, unregisters
									// this receiver and sets BtComServ.startflag.
									finish();
								}
								// Ends the process at once; onDestroy does not run, so the
								// checkboxes are not saved and BtComServ.startflag is not set
								// back.
								if(task == BTMessage.BROADCAST_STOP){
									System.exit(0);
								}
	                              if(task == BTMessage.BROADCAST_NAME_CONNECT){
	                            	  // Status 1 shows the connected text with the device name
	                            	  // from strparametrs; any other status, including a missing
	                            	  // extra, shows the not-connected text.
	                            	  if (status == 1) {
	                                    ((TextView) findViewById(R.id.textVBTName))
	                                                .setText("Connect to "+stext);
	                              	} else {
	                                    ((TextView) findViewById(R.id.textVBTName))
	                                                .setText("Not Connect");
	                              	}
	                              }
	                              if(task == BTMessage.BROADCAST_MES_Speak_Command){
	                            	  // Param_on applies ispeakerOn and Param_off applies
	                            	  // ispeakerOff; any other status changes nothing.
	                            	  if (status == BTMessage.Param_on) {
	                            		  ispeakerOn();
	                            	  }
	                            	  if(status == BTMessage.Param_off){
	                            		  ispeakerOff();
	                            	  }
	                            	  
	                              }
	                              if(task == BTMessage.BROADCAST_STATE_BEEP){

	                              try {
	                                            // Each beep gets its own player, which releases
	                                            // itself on completion; if create returns null,
	                                            // start throws and the catch drops the beep
	                                            // silently.
	                                            MediaPlayer mplayer = MediaPlayer.create(mContext, R.raw.connectbt);
	                                            mplayer.start();
	                                            mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	                                                  public void onCompletion(MediaPlayer mp) { mp.release(); }
	                                            });
	                            	  } catch (Exception e) {
	
	                            	  }
	                              
	                              }
	                        }
	                  };
	                  IntentFilter intFilt = new IntentFilter(BTMessage.BROADCAST_ACTION_M);
	                  // From Tiramisu on, the receiver is registered as not exported, so other
	                  // apps cannot deliver to it.
	                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	                        registerReceiver(br, intFilt, Context.RECEIVER_NOT_EXPORTED);
	                  } else {
	                        registerReceiver(br, intFilt);
	                  }
	        } catch (Exception e) {
	        }
	        
	          try {
	                  // On a device without Bluetooth the adapter is null, and the resulting
	                  // exception, like a refused enable, lands in the catch and shows pref51;
	                  // enable only requests the change, so Bluetooth may still be off when
	                  // onCreate returns.
	                  BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	                  if (!mBluetoothAdapter.isEnabled()) {
	                        Toast.makeText(this, R.string.pref50, Toast.LENGTH_SHORT).show();
	                        mBluetoothAdapter.enable();
	                  }
	        } catch (Exception e) {
	                  Toast.makeText(this, R.string.pref51, Toast.LENGTH_LONG).show();
	        }
	}
	
	
	/**
	 * Acts only when the mode is not MODE_IN_COMMUNICATION: it sets in-call mode, stores the ring
	 * volume under defCallVolum, raises the ring stream to its maximum and turns the speakerphone
	 * on. For example, with ring at 5 of a maximum 7, 5 is saved and ring becomes 7. A second call
	 * before ispeakerOff stores 7 over the 5.
	 */
	public void ispeakerOn(){  
	      AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	     
	      if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
	        audioManager.setMode(AudioManager.MODE_IN_CALL);
	        int defvolum = audioManager.getStreamVolume(AudioManager.STREAM_RING);
	        saveDefVolum(this, defvolum);
	        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
	        audioManager.setStreamVolume(AudioManager.STREAM_RING, max, AudioManager.FLAG_PLAY_SOUND);
	        audioManager.setSpeakerphoneOn(true);
	      }
	    }
	    
	    /**
	     * Same mode guard as ispeakerOn; it puts the ring stream back to the stored level and
	     * turns the speakerphone off, leaving the audio mode at in-call.
	     */
	    public void ispeakerOff(){  
	      AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	      if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
	        audioManager.setMode(AudioManager.MODE_IN_CALL);
	        // Reads the saved ring volume back, defaulting to 6 if nothing was stored.
	        int defvolum = loadDefVolum(this);
	        audioManager.setStreamVolume(AudioManager.STREAM_RING, defvolum, AudioManager.FLAG_PLAY_SOUND);
	        audioManager.setSpeakerphoneOn(false);
	      }
	    }
	    
	    

	/**
	 * Applies the speaker change locally first, then broadcasts BROADCAST_STATE_SPEAKER with
	 * Param_on on BROADCAST_ACTION.
	 */
	public void speakerOn(View v) {
		ispeakerOn();
		Intent intent = new Intent(BTMessage.BROADCAST_ACTION);
		try {
			intent.putExtra("btMessage",
					BTMessage.BROADCAST_STATE_SPEAKER);
			intent.putExtra("intparametrs", BTMessage.Param_on);
			sendBroadcast(intent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Mirror of speakerOn with Param_off.
	 */
	public void speakerOff(View v) {
		ispeakerOff();
		Intent intent = new Intent(BTMessage.BROADCAST_ACTION);
		try {
			intent.putExtra("btMessage",
					BTMessage.BROADCAST_STATE_SPEAKER);
			intent.putExtra("intparametrs", BTMessage.Param_off);
			sendBroadcast(intent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Broadcasts the off-hook code with parameter 1; unlike the speaker buttons, it changes
	 * nothing locally.
	 */
	public void inCallf(View v) {
		Intent intent = new Intent(BTMessage.BROADCAST_ACTION);
		try {
			intent.putExtra("btMessage",
					BTMessage.BROADCAST_EXTRA_STATE_OFFHOOK); 
			intent.putExtra("intparametrs", 1);
			sendBroadcast(intent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Same as inCallf, but with the idle code.
	 */
	public void outCallf(View v) {
		Intent intent = new Intent(BTMessage.BROADCAST_ACTION);
		try {
			intent.putExtra("btMessage",
					BTMessage.BROADCAST_EXTRA_STATE_IDLE); 
			intent.putExtra("intparametrs", 1);
			sendBroadcast(intent);
		} catch (Exception e) {
		}
	}
	
	public void onshowSetting(View v) {
		Intent intent = new Intent();
		// The static is set before startActivity, which returns before the new screen is created,
		// so the value is in place when that screen reads it.
		PreferenceDependenciesbt.vg1 = 1;
		intent.setClass(this, PreferenceDependenciesbt.class);
		startActivity(intent);
	}

	  /**
	   * Only an explicit ENABLED state gives true; DISABLED, and the DEFAULT state a component has
	   * before any setComponentEnabledSetting call, both give false.
	   */
	  private boolean getRecive(Context context){
	    boolean retv = false;
	        ComponentName component = new ComponentName(context, BluetoothReceiver.class);
	        int enable = context.getPackageManager().getComponentEnabledSetting(component);
	    if(enable == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
	           retv = true;
	        if(enable == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
	           retv = false;

	    return retv;
	  }
	
	/**
	 * When the receiver is not enabled, enables it without killing the app, broadcasts
	 * BROADCAST_STATE_END with 1, hides the start button and ends the process; otherwise it shows
	 * the start button and a stop label.
	 */
	public void startrecive(View v) {
		boolean test = getRecive(this);
		if (!test) {
			ComponentName component = new ComponentName(this, BluetoothReceiver.class);
			getPackageManager().setComponentEnabledSetting(component,PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
			
			Intent intent = new Intent(BTMessage.BROADCAST_ACTION);
			try {
				intent.putExtra("btMessage", BTMessage.BROADCAST_STATE_END);
				intent.putExtra("intparametrs", 1);
				sendBroadcast(intent);
			} catch (Exception e) {
			}

			((Button) findViewById(R.id.startService)).setVisibility(View.GONE);
			  // sendBroadcast only queues the intent before this exit; onDestroy, with its save
			  // and receiver cleanup, does not run.
			  System.exit(0);
		} else {
			  ((Button) findViewById(R.id.startService)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textVBTName)).setText("Stop reciver ");
		}
	}

	/**
	 * Acts only while the receiver is enabled: saves the checkboxes first, disables
	 * BluetoothReceiver, broadcasts BROADCAST_STATE_END with 1, then shows the start button and a
	 * stop label; when it is already disabled, nothing happens.
	 */
	public void stopmServ(View v) {
		    boolean test = getRecive(this);
	        if (test) {
	        	savestartSetting();
	    		  ComponentName component = new ComponentName(this, BluetoothReceiver.class);
	    		  getPackageManager().setComponentEnabledSetting(component,PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
	    		  													 PackageManager.DONT_KILL_APP);
		
				Intent intent = new Intent(BTMessage.BROADCAST_ACTION);
				try {
					intent.putExtra("btMessage", BTMessage.BROADCAST_STATE_END);
					intent.putExtra("intparametrs", 1);
					sendBroadcast(intent);
				} catch (Exception e) {
				}

		  ((Button) findViewById(R.id.startService)).setVisibility(View.VISIBLE);
		  ((TextView) findViewById(R.id.textVBTName)).setText("Stop service ");
		}
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Saves here and again in onDestroy, which finish triggers.
			savestartSetting();
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDestroy() {
		// Saves before unregistering and before super.onDestroy, while the views can still be
		// read.
		savestartSetting();
		        if (br != null) {
		               unregisterReceiver(br);
		               br = null;
		        }
		  super.onDestroy();       
	        BtComServ.startflag = true;			
	}

	/**
	 * Writes the address and name under btpanel and btname; commit writes synchronously.
	 */
	public void saveadress(Context mContext, String adress, String name) {
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("btpanel", adress);
		editor.putString("btname", name);
		editor.commit();
	}
	
	private void saveDefVolum(Context mContext, int volum) {
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("defCallVolum", volum);
		editor.commit();
	}
	
	private int loadDefVolum(Context mContext) {
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		int volum = mySharedPreferences.getInt("defCallVolum", 6);
		return volum;
	}

	/**
	 * Needs mContext set and the layout inflated; when nothing is stored, checkHeadset defaults to
	 * unchecked and onBeepring to checked.
	 */
	private void loadstartSetting() {
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		
		boolean headset = mySharedPreferences.getBoolean("checkHeadset",
				false);
		((CheckBox) findViewById(R.id.checkHeadset)).setChecked(headset);
		
		boolean speaker = mySharedPreferences.getBoolean("onBeepring", true);
		((CheckBox) findViewById(R.id.checkSpeaker)).setChecked(speaker);
	}

	/**
	 * Reads the checkbox states straight from the views, under the same keys loadstartSetting
	 * reads.
	 */
	private void savestartSetting() {
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = mySharedPreferences.edit();

		editor.putBoolean("checkHeadset",
				((CheckBox) findViewById(R.id.checkHeadset)).isChecked());
		editor.putBoolean("onBeepring",
				((CheckBox) findViewById(R.id.checkSpeaker)).isChecked());
		editor.commit(); 
	}
	

	/**
	 * Fills the static BTMessage fields with sample call data from resources and fixed values,
	 * then joins each value after its key marker and closes with END_MES. For a number P and
	 * operator O the text starts "#1@P#2@O". It is broadcast with the ringing code.
	 */
	public void show_Win(View v){
		BTMessage.phonenumber = getString(R.string.auto45);
		BTMessage.str_operator = getString(R.string.auto46);
		BTMessage.str_flagcountry = getString(R.string.auto48);
		BTMessage.str_region = getString(R.string.auto47);
		BTMessage.str_city = getString(R.string.auto49);
		BTMessage.int_logo = 12;
		BTMessage.retSQLCountry = getString(R.string.auto50);
		BTMessage.countcall = 45;
		BTMessage.str_utc = getString(R.string.auto51);
		BTMessage.timedatecall ="10.11.2015"; 
		BTMessage.timestr = "19:56";
		BTMessage.nameContact = getString(R.string.auto52); 
		BTMessage.straddress = getString(R.string.auto53);	
		BTMessage.strprim = getString(R.string.auto54); 
		BTMessage.orgName = getString(R.string.auto55); 
		BTMessage.orgDolch = getString(R.string.auto56); 
		BTMessage.strphonetype = "home"; 
		BTMessage.nickname = getString(R.string.auto57); 
		BTMessage.typewindow = 1;
		String message = BTMessage.Kphonenumber		+ BTMessage.phonenumber+
		                 BTMessage.Kstr_operator 	+BTMessage.	str_operator+
		                 BTMessage.Kstr_flagcountry 	+ BTMessage. str_flagcountry+
		                 BTMessage.Kstr_region 		+BTMessage. str_region+
		                 BTMessage.Kstr_city 		+BTMessage. str_city+
		                 BTMessage.Kint_logo		+ String.valueOf(BTMessage.int_logo)+
		                 BTMessage.Kcountcall 		+ String.valueOf(BTMessage.countcall)+
		                 BTMessage.KretSQLCountry 	+BTMessage. retSQLCountry+
		                 BTMessage.Kstr_utc 		+ BTMessage.str_utc+
		                 BTMessage.Ktimedatecall	+ BTMessage.timedatecall+
		                 BTMessage.Ktimestr 		+ BTMessage.timestr+
		                 BTMessage.	KnameContact 	+ BTMessage.nameContact+
		                 BTMessage.	Kstraddress 	+ BTMessage.straddress+
		                 BTMessage.	Kstrprim 		+ BTMessage.strprim+
		                 BTMessage.	KorgName 		+ BTMessage.orgName+
		                 BTMessage.	KorgDolch 		+ BTMessage.orgDolch+
		                 BTMessage.	Kstrphonetype 	+ BTMessage.strphonetype+
		                 BTMessage.	Knickname 		+ BTMessage.nickname+
		                 BTMessage.	TYPE_Window 	+ String.valueOf(BTMessage.typewindow)+
				  	 	BTMessage.	END_MES;	                 
		
    	// Logs the whole framed text at verbose level under the tag Mess.
    	Log.v("Mess", message);
		Intent intent = new Intent(BTMessage.BROADCAST_ACTION);
		try {
			
			// The text goes under the srtparametrs key, not the strparametrs key read in onCreate.
			intent.putExtra("btMessage", BTMessage.BROADCAST_EXTRA_STATE_RINGING);
			intent.putExtra("intparametrs", 0);
			intent.putExtra("srtparametrs", message);
			sendBroadcast(intent);

		} catch (Exception e) {
		}
	}
	/**
	 * Same framing as show_Win with only the number, the SMS body and window type 3, giving "#1@"
	 * + number + "#20@" + body + "#19@3#22@". It is sent with BROADCAST_SMS, and the other
	 * BTMessage fields keep whatever values they had.
	 */
	public void show_SMSWin(View v){
	       BTMessage.phonenumber = getString(R.string.auto45);
	       BTMessage.smsBody = getString(R.string.auto58);
	       BTMessage.typewindow = 3;
		String message = BTMessage.Kphonenumber	+ BTMessage.phonenumber+
                BTMessage.	KsSMSBody 	+ BTMessage.smsBody+
                BTMessage.	TYPE_Window 	+ String.valueOf(BTMessage.typewindow)+
		  	 	BTMessage.	END_MES;	 
		Intent intent = new Intent(BTMessage.BROADCAST_ACTION);
		try {
			intent.putExtra("btMessage", BTMessage.BROADCAST_SMS);
			intent.putExtra("intparametrs", 0);
			intent.putExtra("srtparametrs", message);
			sendBroadcast(intent);
		} catch (Exception e) {
		}
	}
}
