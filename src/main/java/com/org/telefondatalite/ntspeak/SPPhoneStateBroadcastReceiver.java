/*
 * Turns a caller-info broadcast into a spoken announcement. onReceive reloads the settings from
 * the default shared preferences into the instance fields. It stops during the quiet period, when
 * headphones are required but absent, and for any action other than "SpeakInfoAction". It then
 * builds a phrase from an intro string and the intent's extras, in the slot order stored by the
 * selection screens. When speech is enabled and the ringer is neither silent nor vibrate, it
 * starts SpeachNum with that phrase and the volume; the static bcontext keeps the application
 * context between broadcasts.
 */
package com.org.telefondatalite.ntspeak;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.KeyEvent;

import com.org.telefondatalite.App;
import com.org.telefondatalite.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class SPPhoneStateBroadcastReceiver  extends BroadcastReceiver {
	
	/**
	 * numberTel and blnumerhave are read in loadPreferences and written back by savePreferences;
	 * nothing else in this class uses them.
	 */
	private String numberTel;
	private boolean blnumerhave = false;
	/**
	 * Set to the application context at the start of every onReceive; the speech activity is
	 * started from it and the App object is read from it.
	 */
	public static Context bcontext; 
	
	/**
	 * Copy of preference "speeakEnabl"; speech starts only when it equals 2.
	 */
	int selSpeak = 0;	
	/**
	 * Loaded from "int_speak0".."int_speak10"; each value indexes the mes_speak table built in
	 * onReceive (1 number, 2 country, 3 region, 4 city, 5 operator, 6 name, 7 nick, 8 company, 9
	 * position, 10 note) and must lie in 0..10.
	 */
	int int_speak[] = new int [11];
	/** Поля для контакта из SPSelect_contact, слоты 1..8. */
	int int_speakcont[] = new int [9];
	
	/**
	 * Defaults to 6 when "volumSpeech" is absent; passed unchanged to SpeachNum as the "Volumtext"
	 * extra.
	 */
	int volumSpeech = 6;
	boolean speakPhone = true;
	/**
	 * Bounds of the quiet period, compared by dateCompare to the minute; all four default to 0,
	 * which gives an empty period.
	 */
	int hourstart = 0;
	int minutestart = 0;
	int hourstop = 0;
	int minutestop = 0;
	/**
	 * When true, a current time inside the quiet period stops the announcement.
	 */
	boolean night = false;
	/**
	 * Cleared and stored under "smsIncall" just before speech starts.
	 */
	boolean smsIncall=false;
	String str_start;
	String str_startcont;
	/**
	 * onlyHead ("smsonlyhead") requires a listening device; bluetooth is the stored
	 * "headset_status" flag, which counts as one alongside a wired headset.
	 */
	boolean onlyHead,bluetooth;
	public static boolean trial = true;
	public static boolean trecall = false;
	/**
	 * Sets the ringer to normal, turns noise suppression off through a parameter string, and
	 * raises the ring and voice-call streams to their maximum; FLAG_ALLOW_RINGER_MODES lets these
	 * volume changes also change the ringer mode.
	 */
	public void offMute( Context context ) {

	    AudioManager mAudioManager = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );
	    mAudioManager.setRingerMode( AudioManager.RINGER_MODE_NORMAL ); 

	    int streamMaxRing = mAudioManager.getStreamMaxVolume( AudioManager.STREAM_RING );
	    int streamMaxVol = mAudioManager.getStreamMaxVolume( AudioManager.STREAM_VOICE_CALL );
	    mAudioManager.setParameters("noise_suppression = off");
	    mAudioManager.setStreamVolume( AudioManager.STREAM_RING, streamMaxRing, AudioManager.FLAG_ALLOW_RINGER_MODES );
	    mAudioManager.setStreamVolume( AudioManager.STREAM_VOICE_CALL, streamMaxVol, AudioManager.FLAG_ALLOW_RINGER_MODES );

	    } 
	/**
	 * Simulates a headset button press: an ordered MEDIA_BUTTON broadcast with a HEADSETHOOK key
	 * down, then one with key up, each limited to receivers holding CALL_PRIVILEGED. Each send has
	 * its own try, so a failed down event still lets the up event go out.
	 */
	public static void answerPhoneHeadsethook(Context context) 
	{
	    Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
	    buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN,  KeyEvent.KEYCODE_HEADSETHOOK));
	    try { 
	        
	    context.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED"); 
	    } catch (Exception e) {
	    	}
	    Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
	    buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,  KeyEvent.KEYCODE_HEADSETHOOK));
	    try { 
	        
	    context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED"); 
	    } catch (Exception e) {
	    	}
	}

	/**
	 * Loads the phrase settings written by the selection screens: the number intro with slots
	 * 0..10, then the contact intro with slots 0..8. Missing slots read 0, so a fresh install
	 * speaks only the default intro strings.
	 */
	private void loadPreferences_speak(Context context){
        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        
        str_start = mySharedPreferences.getString("speak_start",context.getString(R.string.speak1)); 

        for (int i = 0; i < 11; i++) int_speak[i] = mySharedPreferences.getInt("int_speak"+String.valueOf(i),0);
        str_startcont = mySharedPreferences.getString("speak_startcont",context.getString(R.string.speak2));
        for (int i = 0; i < 9; i++) int_speakcont[i] = mySharedPreferences.getInt("int_speakcont"+String.valueOf(i),0);
	}
	/**
	 * Zero-pads to two digits for the HH:mm strings: 7 gives "07", 12 gives "12".
	 */
	private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }
	/**
	 * True when the current minute lies strictly inside the quiet period. Start, stop and now are
	 * formatted as HH:mm and parsed with the same pattern, so all three fall on one day and
	 * compare as times of day. A parse failure returns false, so the announcement goes ahead.
	 */
	private boolean dateCompare(){
	      final String TIME_FORMAT = "HH:mm";

	      String str1 = pad(hourstart)+":"+pad(minutestart);
	      String str2 = pad(hourstop)+":"+pad(minutestop);
	      Time now = new Time();
	      now.setToNow();
	      String time = pad(now.hour)+":"+pad(now.minute);
          SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);

          try {
              Date d1 = sdf.parse(str1);
              Date d2 = sdf.parse(str2);
              Date d3 = sdf.parse(time);

              // Date.compareTo gives -1, 0 or 1. For 08:00-18:00 at 12:00, x1 = -1 (start before
              // now) and x2 = 1 (stop after now).
              int x1 =  d1.compareTo(d3);
              int x2 =  d2.compareTo(d3);
              // a period such as 22:00-07:00 crosses midnight
              if (d1.compareTo(d2) > 0) return (x1 == -1) | (x2 == 1);

              // A same-day period needs both tests, and at exactly the start or stop minute the
              // result is false. With start equal to stop, as with the 00:00 defaults, x1 and x2
              // are equal, so nothing is muted. For 22:00-07:00 at 23:15 the crossing branch
              // returns true because x1 = -1; at 12:00 x1 = 1 and x2 = -1, so it returns false.
              return (x1 ==-1) & (x2==1 );

          } catch (ParseException e1) {
              return false;
          }

	}
	private String formatnumber(String outnumber )
	{
		// Replaces each '-', '(' and ')' with ". ": "+7(123)456-78-90" becomes "+7. 123. 456. 78.
		// 90".
		return outnumber.replaceAll("[-]",". ").replaceAll("[(]",". ").replaceAll("[)]",". ");
		
	}
	@Override
	public void onReceive(Context context, Intent intent)
	{
	
		
		Context blContext = context.getApplicationContext();
		bcontext=blContext;	
		loadPreferences (blContext);
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
		
		boolean nigth_on = false;
		// The quiet period applies only when night is on. Separately, with onlyHead set, having
		// neither a wired headset nor the bluetooth flag also blocks speech below.
		if (night) if (dateCompare()) nigth_on=true;
		if (onlyHead){
			AudioManager mAudioManager = (AudioManager)blContext.getSystemService (Context.AUDIO_SERVICE);
			boolean blheadphone = mAudioManager.isWiredHeadsetOn();
		 	if (!blheadphone & !bluetooth) nigth_on=true;
		}
		if(nigth_on|!intent.getAction().equals("SpeakInfoAction")) return;					
		Bundle b = intent.getExtras();
		// An absent extra reads as null; the casts expect string values.
		String number = (String)b.get("Number");
		String country = (String)b.get("Country");
		String reg = (String)b.get("Region");
		String city = (String)b.get("City");
		String oper = (String)b.get("Operator");

		String fio = (String)b.get("Fio");
		String nik = (String)b.get("Nik");
		String firma = (String)b.get("Firma");
		String dol = (String)b.get("Dolvh");
		String prim = (String)b.get("Prim");
		String adres = (String)b.get("Adres");

		// Wraps the operator in quotes; a missing operator stays null and is skipped.
		if (oper != null) oper="\""+oper+"\"";
		String strnum = number;
		
		// Index 0 is never filled, so a slot set to 0 picks null and adds nothing.
		String mes_speak[] = new String [11];
		
		if (number !=null) mes_speak[1]=number;
		if (country !=null) mes_speak[2]=country; 
		if (reg !=null) mes_speak[3]=reg;
		if (city !=null) mes_speak[4]=city;
		if (oper !=null) mes_speak[5]=oper;
		if (fio !=null) mes_speak[6]=fio;
		if (nik !=null) mes_speak[7]=nik;
		if (firma !=null) mes_speak[8]=firma;
		if (dol !=null) mes_speak[9]=dol;
		if (prim !=null) mes_speak[10]=prim;

		
		// Uses the broadcast's own context here rather than the application context; both read the
		// same default preferences file.
		loadPreferences_speak (context);
		
		// Only numbers longer than ten characters are split up; shorter ones and null pass through
		// unchanged, and entry 1 is then overwritten with the result.
		if (number != null && number.length() > 10) strnum = formatnumber (number); else strnum = number;

		mes_speak[1]=strnum;
        // Example: intro "Call", slots 1..3 set to 1, 4, 0, and city "Springfield" give "Call.
        // <number>. Springfield"; the empty slot 3 adds nothing. Only slots 1 through 9 are read
        // here.
        String text = str_start; 
   		for (int i = 1; i < 10; i++)	{
   			String z = mes_speak[int_speak[i]];
   			if(z != null) text = text + ". " + z;
   		}
   		// Контакт: вступление и поля в порядке SPSelect_contact (нет, номер, имя, ник, фирма,
   		// должность, заметка, адрес).
   		if (fio != null) {
   			// Stored contact slots must lie in 0..7 to index this array; the address can be spoken
   			// only through this table.
   			String cont_speak[] = {null, strnum, fio, nik, firma, dol, prim, adres};
   			// text is reset, so for a caller with a contact name the number phrase built above is
   			// dropped in favor of the contact phrase.
   			text = str_startcont;
   			for (int i = 1; i < 9; i++) {
   				String z = cont_speak[int_speakcont[i]];
   				if(z != null) text = text + ". " + z;
   			}
   		}

		// Speech goes on only when "speeakEnabl" holds 2 and speakPhone is true; otherwise the
		// phrase is discarded.
		if (!(selSpeak==2&speakPhone)) return;
        // Rereads the same settings through the broadcast context.
        loadPreferences (context);
		AudioManager mAudioManager = (AudioManager)context.getSystemService (Context.AUDIO_SERVICE);
                
        int ringerMode = mAudioManager.getRingerMode();
	    // Silent or vibrate mode means no speech at all.
	    boolean ringerOk = (ringerMode != AudioManager.RINGER_MODE_VIBRATE) & (ringerMode != AudioManager.RINGER_MODE_SILENT);
        // On API levels above 20 the ringer is set to normal only when the user's mode allows
        // speech; silent and vibrate are kept and checked above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP & ringerOk) mAudioManager.setRingerMode( AudioManager.RINGER_MODE_NORMAL );
	    
	    if (ringerOk) {
		   	 	
	        // When the App object's getspeechStop() flag is set, nothing is spoken.
	        App globalVariable  = (App) bcontext.getApplicationContext();
	    	if(globalVariable.getspeechStop()) return;
	    	// smsIncall is stored as false before the speech activity starts.
	    	smsIncall=false;
	        savePrefSMS(bcontext);
            
			Intent ishelp = new Intent(bcontext, SpeachNum.class);
			// NEW_TASK is required to start an activity from a non-activity context; SINGLE_TOP
			// hands the intent to an existing SpeachNum at the top of the stack instead of making
			// a new one.
			ishelp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ishelp.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			ishelp.putExtra("Speachtext", text);
			ishelp.putExtra("Volumtext", volumSpeech);	   
			bcontext.startActivity(ishelp);
	   	 
	    	}
    }
	
    /**
     * Writes only smsIncall; commit writes synchronously before returning.
     */
    protected void savePrefSMS(Context context) {

        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Create a new editor to write the shared preferences:                                         
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
		myEditor.putBoolean("smsIncall", smsIncall);

        // Commit the changes:
        myEditor.commit();      
    }


	
	
	/**
	 * Every key has a default, so with nothing stored speakPhone is true but selSpeak is 0, which
	 * keeps speech off until the stored value is 2.
	 */
	public void loadPreferences(Context mcontext){
    

        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(mcontext);
        
        numberTel = mySharedPreferences.getString("numberTel",null);
        blnumerhave = mySharedPreferences.getBoolean("blnumerhave", false);
        selSpeak = mySharedPreferences.getInt("speeakEnabl",0);
        volumSpeech = mySharedPreferences.getInt("volumSpeech",6);
        speakPhone = mySharedPreferences.getBoolean("speakPhone",true);
        hourstart = mySharedPreferences.getInt("hourstart",0);
        minutestart = mySharedPreferences.getInt("minutestart",0);
        hourstop = mySharedPreferences.getInt("hourstop",0);
        minutestop = mySharedPreferences.getInt("minutestop",0);
        night = mySharedPreferences.getBoolean("night", false);
        onlyHead = mySharedPreferences.getBoolean("smsonlyhead", false);
        bluetooth = mySharedPreferences.getBoolean("headset_status",false);
                
        
    }   
    /**
     * Counterpart of loadPreferences for numberTel and blnumerhave only; the other fields are
     * never written from here.
     */
    protected void savePreferences(Context context) {

        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Create a new editor to write the shared preferences:                                         
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
		myEditor.putString("numberTel", numberTel);
		myEditor.putBoolean("blnumerhave", blnumerhave);
        // Commit the changes:
        myEditor.commit();      
    }

}
