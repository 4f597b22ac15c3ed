/*
 * Handles outgoing-call and phone-state broadcasts and drives a separate call window through
 * static fields on ServiceWindow and values in the default SharedPreferences. For an outgoing call
 * it cleans up the dialed number and then does one of three things: it appends '#' to codes
 * starting with '*', it cancels the call and opens WinOutcallActivity instead, or it records call
 * flags and starts ServiceWindow. For a ringing call it may show an overlay, records the flags and
 * starts ServiceWindow. On off-hook and idle it stops speech, broadcasts the new state, adjusts
 * the flags and, on idle, may restore the ring volume. loadPreferences refills the instance fields
 * wherever they are needed, while static fields such as startring, startcheckout, outWinstart and
 * rincall carry state from one broadcast to the next.
 */
package com.org.telefondatalite;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.org.telefondatalite.alarm.AlarmReceiver;
import com.org.telefondatalite.alarm.Manager_Servise;
import com.org.telefondatalite.btcom.BTMessage;

//-----------------------------------------------------------------------
public class PhoneStateBroadcastReceiver extends BroadcastReceiver {

	public static boolean stopApp = true;
	/**
	 * Read from the "outCall" preference (default true); an outgoing call starts ServiceWindow
	 * only when it is true.
	 */
	public static boolean outCall_on;
	public String wiget_number = "";
	/**
	 * Ring volume stored under "ringBL" (default 6). When the idle branch restores the volume, it
	 * uses this level unless levelUpring asks for the maximum.
	 */
	private int ringBL = 0;
	//----------------//
	private boolean showIncall;
	private boolean showbutton;
	private boolean notContact;
	private boolean dbWindow;
	private boolean blnumerhave = false;
	private int silent_level;
	private boolean yesCall;
	private boolean bluetooth;
	private boolean checkbuetooth;
	private boolean yesCheckCall;
	private boolean levelUpring;
	/**
	 * Vertical offset of the overlay, read from "delh" (default 25).
	 */
	private int delh;
	private String strContactData;
	public static int ringlivel = 0;
	private boolean blist_on_off;
	private Context thisContext;
	/**
	 * True when airplane mode is off. The data listener then keeps it up to date: false on
	 * disconnect, true on connecting or connected.
	 */
	private boolean connect_gsm = false;
	public static String callNumber;
	/**
	 * Guards both the outgoing and the ringing handling. Each of those paths clears it once it has
	 * handled a call.
	 */
	public static boolean startring = true;
	/**
	 * Set to 1 when WinOutcallActivity is launched and reset to 0 by the off-hook branch. A value
	 * still at 1 when the phone goes idle selects the short stop-only path.
	 */
	public static int outWinstart = 0;
	public static boolean startcheckout = true;
	private int brflag_call;
	private int brflag_outcall;
	/**
	 * Set when off-hook is seen while showIncall is true. On idle it makes flag_call 2 instead of
	 * 3.
	 */
	public static boolean rincall = false;

	// =============================================
	@Override
	public void onReceive(Context context, Intent intent) {
		thisContext = context;
		
		// Only ACTION_NEW_OUTGOING_CALL takes the first branch. Every other action is treated as a
		// phone-state change and is expected to carry EXTRA_STATE.
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			DoFreemem.onfreememory =true;
			ServiceWindow.flag_outcall=1;
			loadPreferences();
			if(startring) {
				registerDataListener(thisContext);
				// If airplane mode is on, nothing else is done except setting
				// ServiceWindow.stoptime to 5.
				connect_gsm=!isAirplaneModeOn(thisContext);
				if (connect_gsm) {
					String inNumber = intent
							.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		
					// A service code such as "*100" becomes "*100#". setResultData replaces the
					// number that is actually dialed, and no window or service is started for it.
					if (inNumber.charAt(0) == '*'
							&& inNumber.charAt(inNumber.length() - 1) != '#') {
						inNumber=inNumber.concat("#");
						this.setResultData(inNumber);
					} else {
						// Example: "8 (912) 345-67-89" first becomes "+7 (912) 345-67-89" and then
						// "+79123456789". The "^8" rule only matches a leading 8, so it must run
						// before the filter strips other characters.
						callNumber = inNumber
								// в начале номера цифра 8,
								.replaceAll("^8", "+7")
								// в строке могут быть лишние символы - вся строка
								// фильтруется на запрещённые
								.replaceAll("[^0-9,+]", "");
						// Если номер до 6 чисе эта,та нужно освобождат память
						inNumber = callNumber;
						// A number passes only as '+' followed by 6 to 15 digits. "+79123456789"
						// passes; "112" or a number that still contains a comma does not, and only
						// gets a DoFreemem.
						if (!inNumber.matches("\\+\\d{6,15}")) {
							new DoFreemem(thisContext,200,0);
						} else {
							// The window is shown only when both preference flags and the static
							// startcheckout allow it, and, when the headset check is enabled, only
							// with a headset present.
							if (startcheckout & yesCheckCall & yesCall & (!checkbuetooth | bluetooth)) {
								// Cleared so that later outgoing broadcasts take the else branch
								// while it stays false.
								startcheckout = false;
								// Запускаем нашу Activity поверх всех
								outWinstart = 1;
								// The number and the start flag reach WinOutcallActivity through
								// its static fields, before the activity is started.
								WinOutcallActivity.outstart = 1;
								WinOutcallActivity.outnumber = callNumber;
								Intent intentp = new Intent();
								intentp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intentp.setClass(thisContext, WinOutcallActivity.class);
								thisContext.startActivity(intentp);
								// A null result stops the dialing of this ordered outgoing-call
								// broadcast; the activity holds the number instead.
								this.setResultData(null);
							} else {
								startring = false;
								// --------------------------
								savePreferences();
								blist_on_off = false;
								// ServiceWindow is started only when the "outCall" preference is
								// on and the number is non-empty.
								if (outCall_on & inNumber != null
										& !(inNumber.equals(""))) {
									callNumber = inNumber;
									editcont(thisContext);
									// The flags are 4/1 if the outgoing window had been launched
									// and 1/0 otherwise. Off-hook leaves flag_call alone when
									// flag_outcall is 4, and idle turns flag_outcall 1 into 3.
									if (outWinstart == 1) {
										brflag_outcall = 4;
										brflag_call = 1;
									} else {
										brflag_outcall = 1;
										brflag_call = 0;
									}
									if (dbWindow) {
										ServiceWindow.dbWin = true;
									}
									// записываем начальные данные
									ServiceWindow.flag_call = brflag_call;
									ServiceWindow.flag_outcall = brflag_outcall;
									ServiceWindow.phonenumber = inNumber;
									// Must come after brflag_call and brflag_outcall are set,
									// because saveNumber stores those fields.
									saveNumber(thisContext, callNumber);
									thisContext.startService(new Intent(
											thisContext, ServiceWindow.class));
								}
							} // if
						}
					}
				} else { ServiceWindow.stoptime = 5;}// if
			}//if(startring)
		} else {
			String strState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

			// An incoming call is handled only once per startring. A null number (for example a
			// withheld one) gets only the toast and the preference load.
			if (strState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
				DoFreemem.onfreememory=true;
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
				if(startring) {
					startring=false;
					Toast.makeText(thisContext, R.string.auto26, Toast.LENGTH_SHORT).show();
					loadPreferences();
					String inNumber = intent
							.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
					callNumber = inNumber;
					if (inNumber != null) {
						if (showbutton) {
							NameContacts namec = new NameContacts(thisContext);
							strContactData = namec.Getnumber(callNumber);
							// The overlay is shown when the lookup returned null or the
							// "asContact" preference (default true) is set; editcont itself also
							// requires showbutton.
							if ((strContactData == null)|notContact) {
								editcont(thisContext);
							}
						}
						// Incoming calls use flags 1/2, as opposed to 1/0 or 4/1 for outgoing
						// calls.
						brflag_call =1;
						brflag_outcall = 2;
						// -----------------------------------------
						ServiceWindow.flag_call=brflag_call;
						ServiceWindow.flag_outcall=brflag_outcall;
						ServiceWindow.phonenumber=callNumber;
						saveNumber(thisContext, callNumber);
						// ------------------------------------------------
						Intent intentp = new Intent();
						intentp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentp.setClass(thisContext, ServiceWindow.class);
						thisContext.startService(intentp);
						Manager_Servise ml = new Manager_Servise(thisContext);
						ml.alrmStart(3000);// задаём запуск нашего приложения.
					}
				}
			} else if (strState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
				((App)thisContext.getApplicationContext()).setspeechStop(true);
				stopspeech(thisContext);
				outWinstart = 0;
				// Saving YesOutCall as true re-enables that part of the outgoing-window condition
				// for the next call.
				yesCall = true;
				savePreferences();
				Intent intentC = new Intent(BTMessage.BROADCAST_ACTION);
				try{	intentC.putExtra("btMessage", BTMessage.BROADCAST_EXTRA_STATE_OFFHOOK);	
				intentC.putExtra("intparametrs", 1);
				thisContext.sendBroadcast(intentC);
				}catch (Exception e){}
				Manager_Servise ml_cancel = new Manager_Servise(thisContext);
				ml_cancel.cancelAlarm(thisContext, Manager_Servise.id_ALRM);
				loadPreferences();
				// A call that came from the outgoing window (flag 4) keeps its flag_call.
				// Otherwise flag_call becomes 2, or, when showIncall is set, rincall is set and
				// idle decides the flag later.
				if(ServiceWindow.flag_outcall != 4) {
						if(!showIncall) { 
							ServiceWindow.flag_call=2; }
						else rincall=true;
					
				}
				// ----------------Управление в режие зависимости от ушей -----
				AudioManager am = (AudioManager)thisContext.getSystemService(Context.AUDIO_SERVICE);
				// The second extra tells the receiver the route: Param_on for speakerphone,
				// Param_off for earpiece.
				boolean speaker = am.isSpeakerphoneOn(); //if speaker -true.
				// Receivers learn the audio route from intparametrs: Param_on when the
				// speakerphone is active, Param_off otherwise.
				Intent intentFM = new Intent(BTMessage.BROADCAST_ACTION);
				if(speaker){
					try{
					intentFM.putExtra("btMessage", BTMessage.BROADCAST_STATE_SPEAKER);	
					intentFM.putExtra("intparametrs", BTMessage.Param_on);
					thisContext.sendBroadcast(intentFM);
					}catch (Exception e){}
				} else {
					try{
						intentFM.putExtra("btMessage", BTMessage.BROADCAST_STATE_SPEAKER);
						intentFM.putExtra("intparametrs", BTMessage.Param_off);
						thisContext.sendBroadcast(intentFM);
					}catch (Exception e){}
				}
			} else if (strState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
				((App)thisContext.getApplicationContext()).setspeechStop(true);
				stopspeech(thisContext);
				yesCall = true;
				AlarmReceiver.runserv = false;
				savePreferences();
				// outWinstart is still 1 only when no off-hook came after the window launch; in
				// that case the service is only stopped.
				if (outWinstart != 1) {
					Intent intentC = new Intent(BTMessage.BROADCAST_ACTION);
					try{intentC.putExtra("btMessage", BTMessage.BROADCAST_EXTRA_STATE_IDLE);	
					intentC.putExtra("intparametrs", 1);
					context.sendBroadcast(intentC);
					}catch (Exception e){}
					
					if(ServiceWindow.indServ == 7) { DoFreemem.onfreememory =false;}
					else DoFreemem.onfreememory =true;
					Manager_Servise ml_cancel = new Manager_Servise(thisContext);
					ml_cancel.cancelAlarm(thisContext, Manager_Servise.id_ALRM);
					if(!rincall) {
						ServiceWindow.flag_call=3;
						}
						else { ServiceWindow.flag_call=2;
						}				  
					 loadPreferences();
					// A finished outgoing call (1) is marked 3, which also excludes it from the
					// ring-volume restore below.
					if(ServiceWindow.flag_outcall == 1)  {
						ServiceWindow.flag_outcall=3;}
					//----------
					if ((ServiceWindow.flag_outcall != 3) &blist_on_off & blnumerhave) {

						AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
						if(levelUpring) {
							ringBL = manager.getStreamMaxVolume(AudioManager.STREAM_RING);
						}
						manager.setStreamVolume(AudioManager.STREAM_RING, ringBL,
									AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
						//-------------------------------
					
					}
					context.stopService(new Intent(context, ServiceWindow.class));
					new DoFreemem(thisContext,1000,0);
				} else {
					context.stopService(new Intent(context, ServiceWindow.class));
					DoFreemem.onfreememory =true;
					new DoFreemem(thisContext,500,0);
				}
			}
			
		}

	}
//--------------------------------------------------------------
	
	private void stopspeech(Context context){
		// Sent alongside App.setspeechStop(true); receivers of BROADCAST_STOPSpeech get both
		// extras set to 1.
		Intent intent = new Intent(BTMessage.BROADCAST_STOPSpeech);
		try{
			intent.putExtra("speechStop", 1);
			intent.putExtra("parametrs", 1);
			context.sendBroadcast(intent);
			}catch (Exception e){}
	}
	// -----------------------------------------------------------------

	protected void saveNumber(Context context, String number) {
		  SharedPreferences prefs =
		      PreferenceManager.getDefaultSharedPreferences(context);
		  SharedPreferences.Editor editor = prefs.edit();
		  editor.putString("phoneNumber", number);
		  editor.putInt("timeLocation", 0);
		  editor.putInt("flag_call",brflag_call);
		  editor.putInt("flag_outcall",brflag_outcall);
		  // commit writes synchronously, so both callers have the values stored before they start
		  // ServiceWindow.
		  editor.commit();
		}
	// ------------------------------------------------------------------

	protected void savePreferences() {

		// Writes four fields back under the same keys that loadPreferences reads.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(thisContext);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean("silent", blnumerhave);
		e.putInt("ringBL", ringBL);
		e.putInt("sILENT1", silent_level);
		e.putBoolean("YesOutCall", yesCall);
		e.commit();

	}
	// -------------------------------------------------------------------
	
	private void loadPreferences() {
		// Key names differ from field names: "headset_status" fills bluetooth, "bluetooth" fills
		// checkbuetooth, and "asContact" fills notContact.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(thisContext);
		outCall_on = sp.getBoolean("outCall", true);
		showIncall= sp.getBoolean("showIncall", true);
		blist_on_off = sp.getBoolean("b_onof", false);
		ringBL = sp.getInt("ringBL", 6);
		blnumerhave = sp.getBoolean("silent", false);
		silent_level = sp.getInt("sILENT1", 2);
		yesCall = sp.getBoolean("YesOutCall", true);
		yesCheckCall = sp.getBoolean("outYesCall", false);
		levelUpring = sp.getBoolean("levelupring",false);
		bluetooth = sp.getBoolean("headset_status",true);
		checkbuetooth = sp.getBoolean("bluetooth",true);
		notContact = sp.getBoolean("asContact",true);
		showbutton = sp.getBoolean("btnshow", false);
		delh = sp.getInt("delh", 25);
		brflag_call=sp.getInt("flag_call", 1);
		brflag_outcall=sp.getInt("flag_outcall", 0);
		dbWindow=sp.getBoolean("dblwin", false);
	}

	private static boolean isAirplaneModeOn(Context context) {
		// Any nonzero value of the system setting counts as airplane mode on.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	// -----------------------------------------------------------------------
	@SuppressLint("InflateParams")
	private void editcont(Context icontext) {
		// Shows the overlay only when the "btnshow" preference is set.
		if (showbutton) {
			// ------------------------------------------------------
			LayoutInflater inflater = (LayoutInflater) icontext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.wincloseedit, null);

			// One listener instance serves the whole layout and both image views.
			MyOnTouchListener monTouch = new MyOnTouchListener(thisContext);
			layout.setOnTouchListener(monTouch);
			ImageView imgclk = (ImageView) layout
					.findViewById(R.id.imageCloseWin);
			imgclk.setOnTouchListener(monTouch);
			ImageView imgcontact = (ImageView) layout
					.findViewById(R.id.imageEditContact);
			imgcontact.setOnTouchListener(monTouch);

			// -----------------------------------------------------------
			WindowManager wm = (WindowManager) icontext
					.getSystemService(Context.WINDOW_SERVICE);
			// Because the overlay is not focusable and not touch-modal, key input and touches
			// outside it still reach the screen underneath.
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT,

					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
							| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.TRANSLUCENT);

			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			layoutParams.y = delh;
			wm.addView(layout, layoutParams);
		}

	}
	
	/**
	 * Each call registers a new anonymous listener. Its callbacks write this receiver's
	 * connect_gsm field and, on disconnect, set ServiceWindow.stoptime to 5.
	 */
	private void registerDataListener(Context context) {
		PhoneStateListener dataStateListener = new PhoneStateListener() {
			@Override
			public void onDataConnectionStateChanged(int state) {
				switch (state) {
				case TelephonyManager.DATA_DISCONNECTED:
					connect_gsm=false;
					ServiceWindow.stoptime=5;
					break;
					
				case TelephonyManager.DATA_CONNECTING:
					connect_gsm=true;
					break;
					
				case TelephonyManager.DATA_CONNECTED:
					connect_gsm=true;
				}
			}
		};

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(dataStateListener,
				PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
	}


	/**
	 * Forces the ring volume to clevel by polling every 200 ms for at most 50 rounds, about 10
	 * seconds. csleep is stored but run does not read it.
	 */
	class DoRing implements Runnable {
		AudioManager localAudioManager;
		int clevel,w = 0,csleep;

		public DoRing(int plevel, int psleep) {
			clevel = plevel;
			csleep = psleep;
		}

		@Override
		public void run() {
			boolean ringOn=true;
			int level;
			int numcount = 0;
			AudioManager localAudioManager = (AudioManager) thisContext.getSystemService(Context.AUDIO_SERVICE);
			localAudioManager.setStreamVolume(AudioManager.STREAM_RING, clevel,
						AudioManager.FLAG_PLAY_SOUND);
				// The loop ends early once more than 25 polls have found the level already
				// correct. If nothing ever changes it, numcount reaches 26 on poll 26, after about
				// 5.2 seconds.
				while ((w < 50)&ringOn) {
					try {
						Thread.sleep(200);
					} catch (Exception e) {}
					level = localAudioManager.getStreamVolume(AudioManager.STREAM_RING);
					if (level != clevel) {
						localAudioManager.setStreamVolume(AudioManager.STREAM_RING, clevel,
								AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);
					} else {
						numcount = numcount + 1;
						if(numcount>25)ringOn=false;}
					w = w + 1;
					} // while

			}
		}
	}
