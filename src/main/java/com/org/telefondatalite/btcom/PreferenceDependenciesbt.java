/*
 * Bluetooth settings screen built from R.xml.prefbt, which is loaded only while the static vg1
 * equals 1. onPreferenceTreeClick dispatches by preference key. Nested screens get a working Up
 * button through initializeActionBar. "onBeepring" plays the connect sound with a vibration and
 * sends the service end broadcast. "keyring" starts or stops the default ringtone through the
 * shared player field. "preferapp" opens StartApp on API 23 and above. onDestroy releases the
 * player.
 */
package com.org.telefondatalite.btcom;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.org.telefondatalite.R;
import com.org.telefondatalite.StartApp;

// парметры настроек bluetooth
public class PreferenceDependenciesbt extends PreferenceActivity {
	SharedPreferences prefs;
	SharedPreferences.OnSharedPreferenceChangeListener listener;

	LayoutInflater localLayoutInflater;
	Cursor cursor;
	Context context;
	AlertDialog.Builder adb;

	boolean openDB = false;
	boolean dbWindow = false;
    Toast toast;
	public static String installDate;
	String nameS;

	int ringlivel;
	boolean ringStop;
	MediaPlayer player;

	Preference unknow;
	CheckBoxPreference CheckBoxASContact;

	/**
	 * Static gate: preferences are added in onCreate only while this is 1.
	 */
	public static int vg1 = 1;
	static int tab_in_out = 1;
	int timeoutWin;
	final int DIALOG_CURSOR = 3;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		
		}
		return super.onOptionsItemSelected(item);
	}

	
	static boolean tabbut = false;


	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate. Older than API 11 gets the black theme;
		// only API 11 and above gets the action bar.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
    		setTheme(android.R.style.Theme_Black);
    	}
		super.onCreate(savedInstanceState);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		
		
		if (vg1 == 1) {
			addPreferencesFromResource(R.xml.prefbt);
		}
		
		
		context = getApplicationContext();

	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the ringtone player left by ontestheadset.
		if (player != null) player.release();
		
	    
		
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		
		
	}
	/**
	 * Reads "Wtimeout" into timeoutWin, defaulting to 300; savePreferencestime writes it back.
	 */
	private void loadPreferencestime() {
		// загружаем настройки
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		timeoutWin = mySharedPreferences.getInt("Wtimeout", 300);

		
	}

	protected void savePreferencestime() {
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("Wtimeout", timeoutWin);

		editor.commit();
	}
	
	
	// тестируем сигнал на дарнитуру блутуз
	public void ontestheadset() {
		 // Toggle: a playing ringtone is stopped. Otherwise the old player is released and a new
		 // one plays the default ringtone. MediaPlayer.create returns null on failure, and the
		 // resulting exception is swallowed.
		 if (player != null && player.isPlaying())
		 {
			 player.stop();
		  
		 } else {
		ringStop = false;
		
		try {
		Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		if (player != null) player.release();
		player = MediaPlayer.create(this, ringtone);
		
		player.start();
		}catch (Exception e) {}
		}
		
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void initializeActionBar(PreferenceScreen preferenceScreen) {
		// getDialog is null when the nested screen is not shown as a dialog, and then nothing is
		// changed.
		final Dialog dialog = preferenceScreen.getDialog();

	    if (dialog != null) 
	      {
	        dialog.getActionBar().setDisplayHomeAsUpEnabled(true);
	        View homeBtn = dialog.findViewById(android.R.id.home);

	        if (homeBtn != null)
	        {
	          View.OnClickListener dismissDialogClickListener = new View.OnClickListener()
	            {
	              @Override
	              public void onClick(View v) 
	                {
	                dialog.dismiss();
	                }
	            };

	          // Walks up from the home icon and puts the dismiss listener on the widest suitable
	          // container, so clicking the title also closes the dialog.
	          ViewParent homeBtnContainer = homeBtn.getParent();

	            // The home button is an ImageView inside a FrameLayout  
	            if (homeBtnContainer instanceof FrameLayout)
	              {
	                ViewGroup containerParent = (ViewGroup) homeBtnContainer.getParent();

	                if (containerParent instanceof LinearLayout)
	                 {
	                    // This view also contains the title text, set the whole view as clickable
	                    ((LinearLayout) containerParent).setOnClickListener(dismissDialogClickListener);
	                } 
	                else 
	                 {
	                    // Just set it on the home button
	                    ((FrameLayout) homeBtnContainer).setOnClickListener(dismissDialogClickListener);
	                  }
	              } 
	                else 
	                {
	                // The 'If all else fails' default case
	                    homeBtn.setOnClickListener(dismissDialogClickListener);
	                }
	            }
	        }
	    }
	
	
	/**
	 * Plays only while "onBeepring" is true. Each playback releases its own MediaPlayer on
	 * completion, and the device vibrates for 100 ms.
	 */
	public void onBeep() {
		SharedPreferences mySharedPreferences = PreferenceManager
		.getDefaultSharedPreferences(getApplicationContext());
		boolean audiort = mySharedPreferences.getBoolean("onBeepring", true);
		if (audiort) {
		try {
			MediaPlayer mplayer = MediaPlayer.create(getApplicationContext(),
					R.raw.connectbt);
			mplayer.start();
			mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) { mp.release(); }
			});
		} catch (Exception e) {
		}

		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(100);


		}
	}

	
	//обработчик нажатий на панельку с насттройками блутуз
	@SuppressLint("NewApi")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Up-button handling for nested screens is added only on API 11 and above.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		if (preference instanceof PreferenceScreen) {

			initializeActionBar((PreferenceScreen) preference);

		}
		}
		if (preference.getKey().equals("onkey")) {
			
		}
		// Reads "onBeepring" and writes the same value back, then calls onBeep, which plays only
		// if the value is true.
		if (preference.getKey().equals("onBeepring")) {
			SharedPreferences mySharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);

			boolean ring = mySharedPreferences.getBoolean("onBeepring", true);

			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putBoolean("onBeepring", ring);
			editor.commit();

			
			onBeep();
			
			// Sends the same "btMessage" BROADCAST_STATE_END / "intparametrs" 1 broadcast that
			// DoBTFreemem sends before killing the service process.
			Intent btServiceIntent = new Intent(BTMessage.BROADCAST_ACTION);
			try {
				btServiceIntent.putExtra("btMessage", BTMessage.BROADCAST_STATE_END);
				btServiceIntent.putExtra("intparametrs", 1);
				sendBroadcast(btServiceIntent);
			} catch (Exception e) {
			}
		}
		
		
		
		// On older than API 23 this key does nothing beyond the default handling below.
		if (preference.getKey().equals("preferapp")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Intent intdef = new Intent(this, StartApp.class);
				startActivity(intdef);
				
			}
		}
		
		if (preference.getKey().equals("keyring")) {
			ontestheadset();
		}

		// The superclass call keeps the default behaviour, such as opening nested screens.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

}
