/*
 * Runs the speech-volume settings screen. On entry getVolum_audio captures the current music
 * volume, its maximum, the audio mode and the SCO volume. loadPreferences then reads the stored
 * flags and volumSpeech, and setVolum_audio moves the slider to volumSpeech and applies that
 * level. Slider touches change the music volume live, and onPause, onDestroy and the home button
 * put the captured values back. onSave stores the preferences and then restores, while onfinish
 * restores without saving; both also broadcast a stop-speech request. Each onResume builds a new
 * SpeakTTS and shows the default engine, default rate and language.
 */
package com.org.telefondatalite.ntspeak;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.org.telefondatalite.R;
import com.org.telefondatalite.widget.InfoWidget;

public class SpeeakSetting extends Activity  implements View.OnTouchListener{
private ToggleButton tgbtn; 
boolean speeakNumber;
boolean speeakContact;
public static boolean headset_status;
int volum=0;
int defvolmode;
int volum_incall=0;
int volum_max=0;
int volum_fco=0;
int volum_incallmax=0;
int volum_fcomax=0;
int volum_ring=0;
/**
 * Static flag that limits the pre-Honeycomb layout insertion in onStart to once. onDestroy sets it
 * back to true.
 */
public static boolean strart=true;
private SpeakTTS tts=null;
/**
 * Starts at 6, the same default that loadPreferences uses when nothing is stored.
 */
int volumSpeech=6;
int volum_ringmax=0;
/**
 * Top margin in pixels for the added settings layout. It stays 10 if the measurement below fails.
 */
int delheigth=10;
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
        case android.R.id.home: {
        	// Only the music volume is set here; the audio mode is put back by onPause, which runs
        	// as the activity finishes.
        	AudioManager audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        	// Restores the music volume captured on entry.
        	audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC,volum, AudioManager.FLAG_PLAY_SOUND);
		    finish(); 
            return true;}
        default:
            return super.onOptionsItemSelected(item);
    }
}
@SuppressLint({ "NewApi", "InflateParams" })
@Override
protected void onStart() {
	super.onStart();
	if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
	ActionBar actionBar = getActionBar();
	actionBar.setDisplayShowHomeEnabled(true);
	actionBar.setDisplayShowTitleEnabled(false);
	actionBar.setDisplayShowCustomEnabled(true);
	actionBar.setDisplayHomeAsUpEnabled(true);
	actionBar.setCustomView(R.layout.actionlaoyoutssp);
	} else	
	if (strart) {
	strart=false;
	final RelativeLayout RLayout = new RelativeLayout(this);
    RLayout.layout(0, 0, 0,0);   
   try{
	final TextView tdx=(TextView)findViewById(R.id.textheigth);
	tdx.measure(0, 0);
	// The measured height of textheigth plus 10 pixels becomes the top margin, so the inflated
	// settings sit below that view.
	delheigth=tdx.getMeasuredHeight()+10;
   } catch(Exception e){}
	RelativeLayout.LayoutParams LtParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	LtParams1.setMargins(0, delheigth, 0, 0);
	final LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	final View layout1 = inflator.inflate(R.layout.setting_speak, null);
	RLayout.addView(layout1,LtParams1);
	// addContentView places this layout on top of the content set in onCreate instead of replacing
	// it.
	addContentView(RLayout,LtParams1);
	((SeekBar) findViewById(R.id.seekBar1)).setOnTouchListener(this);
	// getVolum_audio must run before setMax because it fills volum_max. loadPreferences must run
	// before setVolum_audio so that the slider shows the stored volumSpeech.
	getVolum_audio();
	((SeekBar) findViewById(R.id.seekBar1)).setMax(volum_max);
	loadPreferences(this);
	setVolum_audio();	
	}
}
@Override
protected void onCreate(Bundle savedInstanceState) {
    // The theme has to be applied before super.onCreate for it to take effect.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
       	setTheme(android.R.style.Theme_Black);
    }
	super.onCreate(savedInstanceState);
	if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) setContentView(R.layout.actionlaoyoutssp);
	else {    
	setContentView(R.layout.setting_speak);
	((SeekBar) findViewById(R.id.seekBar1)).setOnTouchListener(this);
	getVolum_audio();
	((SeekBar) findViewById(R.id.seekBar1)).setMax(volum_max);
	loadPreferences(this);
	setVolum_audio();
	}
}
@SuppressLint("ClickableViewAccessibility")
@Override
	public boolean onTouch(View v, MotionEvent event) {
	    switch (v.getId()) {
	    case R.id.seekBar1:
		    	// Any touch, drag or release applies the slider value to the music stream at once, so
		    	// the user hears the level live. The SeekBar handles the touch first, so the value
		    	// read is the one after this event.
		    	v.onTouchEvent(event);
		    	// Uses the non-short-circuit | on booleans; the result is the same as ||.
		    	if (event.getAction() == MotionEvent.ACTION_MOVE | event.getAction() == MotionEvent.ACTION_DOWN
		    			| event.getAction() == MotionEvent.ACTION_UP)
		        {  	
		    		AudioManager audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		    		volumSpeech=((SeekBar) findViewById(R.id.seekBar1)).getProgress();
		    		audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC,volumSpeech, AudioManager.FLAG_PLAY_SOUND);
		    	}
		     // The slider's events are always consumed. Touches on other views return false.
		     return true;
	    default:  
	    	break;
	    }	  	
	return false;}
@Override
protected void onPause() { 
	try {
	 // Releases the engine while the screen is hidden; onResume builds a new one.
	 if (tts != null) tts.onmDestroy();
	 tts = null;
	} catch (Exception e) { }
	// The audio mode and music volume from before the screen come back while it is in the
	// background; onResume applies the preview level again.
	AudioManager audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	audiomanage.setMode(defvolmode);
	audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC,volum, AudioManager.FLAG_PLAY_SOUND);
	super.onPause(); 
}
@Override
protected void onResume() {
	super.onResume();
	try {
		if (tts != null) tts.onmDestroy();
		tts = null;
		// The new engine starts asynchronously, so the laungre shown below holds whatever an
		// earlier completed onInit stored.
		tts = new SpeakTTS(this);
	} catch(Exception e) { }	
	try{
	((TextView) findViewById(R.id.textTTS1)).setText(getDefaultEngine());
	((TextView) findViewById(R.id.textTTS2)).setText(String.valueOf(getDefaultRate()));
	((TextView) findViewById(R.id.textTTS3)).setText(SpeakTTS.laungre);
	setVolum_audio();
 	} catch(Exception e) { Toast.makeText(getApplicationContext(), "Install TTS", Toast.LENGTH_LONG).show();}
}
@Override 
protected void onDestroy() {
	AudioManager audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);	
	audiomanage.setMode(defvolmode);
	audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC,volum, AudioManager.FLAG_PLAY_SOUND);
	// Resetting strart lets the next pre-Honeycomb onStart add the settings layout again.
	strart=true;
try {
	if (tts!=null) tts.onmDestroy();
	tts=null;
 } catch(Exception e) {tts=null;}
   super.onDestroy();
}
public void setVolum_audio() {
	try {
		((SeekBar) findViewById(R.id.seekBar1)).setMax(volum_max);
		((SeekBar) findViewById(R.id.seekBar1)).setProgress(volumSpeech);
		AudioManager audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);	
	     // When headset_status is true, neither the mode nor the volume changes; only the slider
	     // moves.
	     if (!headset_status) {
		audiomanage.setMode(AudioManager.MODE_RINGTONE);
		audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC,volumSpeech, AudioManager.FLAG_PLAY_SOUND);
	    }
	} catch (Exception e) { }
}
public void getVolum_audio() {
    AudioManager audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);	
    volum=audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
    volum_max=audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    defvolmode=audiomanage.getMode();
    // onSave and onfinish compare the saved mode with 6, this stream's number.
    volum_fco=audiomanage.getStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO);
    volum_fcomax=audiomanage.getStreamMaxVolume(AudioManager.STREAM_BLUETOOTH_SCO);
}
private void stopspeech(Context context) {
   // Sends the stop-speech action defined in SpeachNum, with speechStop=1 and parametrs=1 as
   // extras.
   Intent intent = new Intent(SpeachNum.BROADCAST_STOPSpeech);
	 try {
		 intent.putExtra("speechStop", 1);
		 intent.putExtra("parametrs",1);
		 context.sendBroadcast(intent);
		} catch(Exception e) { }
}
 
public void onSave(View paramView) 
{
	 // Only the two speech flags and volumSpeech are written. headset_status is read in
	 // loadPreferences but is not saved here.
	 savePreferences(this);
	 AudioManager audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	 audiomanage.setMode(defvolmode);
	 // When the original mode was 6, the SCO stream volume is restored instead of the music volume.
	 if (defvolmode==6)  audiomanage.setStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO,volum_fco, AudioManager.FLAG_PLAY_SOUND);
	 else
   	 audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC,volum, AudioManager.FLAG_PLAY_SOUND);
     stopspeech(this);
     finish();
}
/**
 * Does the same restore and stop broadcast as onSave, but keeps the stored preferences unchanged.
 */
public void onfinish(View paramView) {
	 AudioManager audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	 audiomanage.setMode(defvolmode);
	 if (defvolmode==6)  audiomanage.setStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO,volum_fco, AudioManager.FLAG_PLAY_SOUND);
	 else
    audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC,volum, AudioManager.FLAG_PLAY_SOUND);
    stopspeech(this);
    finish();
}
/**
 * Makes the text field accept focus, including by touch, so it can be edited.
 */
public void onEdit(View paramView) 
{
	((EditText)findViewById(R.id.text_settingsp)).setFocusable(true);
	((EditText)findViewById(R.id.text_settingsp)).setFocusableInTouchMode(true);
}

/**
 * Has an empty body.
 */
@SuppressLint("NewApi")
public void updateHeadset(Context context,boolean status_update) {
}
/**
 * Gives every InfoWidget instance the same freshly inflated widgetmain views, then calls
 * InfoWidget.updateWidget. A failure on one widget is ignored and the loop moves on to the next.
 */
public void updateWidgets(Context context) {
		ComponentName thisWidget = new ComponentName(context, InfoWidget.class);
	    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
	    final int N = appWidgetIds.length;
	    RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widgetmain);
	    for (int i=0; i<N; i++) {
	        try {
		int appWidgetId = appWidgetIds[i];
		appWidgetManager.updateAppWidget(appWidgetId, views);
	  	}catch (Exception e) { } 
	    }     
	   InfoWidget.updateWidget(context);
	 }
protected void saveSpeeak(Context context) 
{
	// Sets both smsIncall and startSpeech to true before SpeachNum is started to speak the sample
	// text.
	SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	SharedPreferences.Editor editor  = mySharedPreferences.edit();
	editor.putBoolean("smsIncall",true);
	editor.putBoolean("startSpeech",true);
	editor.commit();
}

public void onClick__btn_settingSpeakSkreen(View paramView) 
{
	try {
    switch (paramView.getId()) {
       // Opens the system text-to-speech settings screen through its action string, in a new task.
       case R.id.btn_setting :{
        	Intent intent = new Intent();
    		intent.setAction("com.android.settings.TTS_SETTINGS");
    	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(intent);
    		} 
    	   break;
       case R.id.btn_say_settingsp:{
    	   // The typed text and the current volumSpeech are passed as extras. CLEAR_TOP together
    	   // with SINGLE_TOP delivers the intent to an existing SpeachNum on top of the stack
    	   // instead of creating another one.
    	   String sey = ((EditText)findViewById(R.id.text_settingsp)).getText().toString();
    	   saveSpeeak(this); 
    	   Intent intent = new Intent(this, SpeachNum.class);
		   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		   intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		   intent.putExtra("Speachtext",sey);
		   intent.putExtra("Volumtext", volumSpeech);
		   startActivity(intent);
		   ((TextView) findViewById(R.id.textTTS3)).setText(SpeakTTS.laungre);
		   } 
        break;
       }
      }catch(Exception e) { }
}

public  void on_button() {
	tgbtn.setChecked(true);
}
public void off_button() {
	tgbtn.setChecked(false);
}
private void loadPreferences( Context context )
{
	SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	speeakNumber = mySharedPreferences.getBoolean("headset_tts_number", false);
	speeakContact = mySharedPreferences.getBoolean("headset_tts_contact", false);
	headset_status = mySharedPreferences.getBoolean("headset_status",false);
	// When no value is stored yet, the volume defaults to 6.
	volumSpeech= mySharedPreferences.getInt("volumSpeech",6);
		
}
protected void savePreferences( Context context )
{  
	SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	SharedPreferences.Editor editor  = mySharedPreferences.edit();
	editor.putBoolean("headset_tts_number",speeakNumber);
	editor.putBoolean("headset_tts_contact",speeakContact);
	editor.putInt("volumSpeech",volumSpeech);
	editor.commit();
	 }
private String getDefaultEngine(){
	String engine="";
	try {
    // Reads the package name of the default engine. A null value gives "unknown", a package that
    // is not installed gives "(unknown)", and any other exception returns an empty string.
    String defaultEngine = Settings.Secure.getString(getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH);
    if(defaultEngine == null)
    	engine="unknown";
    else {
        PackageManager pm;        
        pm = getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo( defaultEngine, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        engine= (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    } } catch (Exception e) {}
    return engine;
}
private int getDefaultRate(){
    int rate=0;
    try 
    {
    // getInt throws when the setting is not set, and then 0 is returned.
    rate = Settings.Secure.getInt(getContentResolver(), Settings.Secure.TTS_DEFAULT_RATE);
    } catch (Exception e) {}
    return rate;
}

/**
 * Opens the app store listing for a fixed package id through a market: URI; the two handlers below
 * do the same for other package ids.
 */
public void onInstallesVox(View paramView) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("market://details?id=com.svox.classic.langpack.rus_rus_fem_trial"));
    startActivity(intent);
}
public void onInstalleSpeak(View paramView) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("market://details?id=es.codefactory.vocalizertts"));
    startActivity(intent);
}
public void onInstallGoogleTTS(View paramView) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("market://details?id=com.google.android.tts"));
    startActivity(intent);
}


}
