/*
 * Speaks a text passed in the launching intent through SpeakTTS on a background thread, then ends
 * the whole process. Saved preferences decide whether speech starts at all, whether a small
 * overlay window is shown at the stored position, and whether the media volume and ringer are
 * changed. getVolum stores the previous volume before speaking and setVolum restores it
 * afterwards. Speech can be cut short by a broadcast to BROADCAST_STOPSpeech, by onmclick, or by
 * the stopSpeech preference, which the speaking thread rereads every half second; each of these
 * stop paths ends with System.exit(0).
 */
package com.org.telefondatalite.ntspeak;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.org.telefondatalite.R;

public class SpeachNum extends Activity {

	private SpeakTTS run_tts;

	private String speech_Text = "";
	private int volum_audio = 0;
	private static LayoutInflater localLayoutInflater;

	@SuppressWarnings("deprecation")
	private int width_, height_, widtht;

	/**
	 * Static, so the overlay view and its manager outlive a single instance; ShowWin removes a
	 * leftover view before adding a new one.
	 */
	private static View layout = null;
	public static WindowManager windowM = null;
	private int xtoast = 0;
	private int ytoast = 0;

	private boolean chInCall, chSMS;
	private WindowManager.LayoutParams localLayoutParams = null;
	/**
	 * Poll counter of the speaking thread, reset at the start of each waiting phase.
	 */
	private static int timeoutspeak = 0;
	/**
	 * Set to false once speech has been started or stopped, so speech begins at most once per
	 * instance.
	 */
	private boolean onstoptts = true;
	private boolean v_stopSpeech = false, v_startSpeech;
	public boolean WiredHeadset = false;
	private boolean smsIncall;
	/**
	 * Intent action that the stop receiver registered in onCreate listens for.
	 */
	public static final String BROADCAST_STOPSpeech = "com.org.telefondatalite.ntspeak.Speech";
	public Context mContext;
	BroadcastReceiver br;

	public int defvolum = -5;
	int defmode;

	private boolean headset_status;

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {

		super.onResume();

		loadPreferences(this);

		// With chInCall forced to true after loading, the screen is measured unless smsIncall is
		// set and chSMS is not.
		chInCall = true;

		boolean z = smsIncall & chSMS;

		if (!smsIncall & chInCall || z) {

			getScreenSize();

		}

	}

	@Override
	protected void onDestroy() {

		// Tells receivers of SpeakStopAction that speech is over before the process exits.
		Intent in = new Intent("SpeakStopAction");
		in.putExtra("Data", "Stop");
		sendBroadcast(in);

		// Volume and ringer are changed only when headset_status is false, so they are restored
		// only in that case.
		if (!headset_status)
			setVolum();
	

		System.exit(0);

		super.onDestroy();

	}

	@Override
	protected void onStart() {
		
		setTheme(android.R.style.Theme_NoDisplay);
		super.onStart();

		loadPreferences(this);

		boolean z = smsIncall & chSMS;

		// Example: with smsIncall false and chInCall true the window is shown; with smsIncall
		// true, chSMS must also be true. Both branches start speech the same way when startSpeech
		// is set.
		if (!smsIncall & chInCall || z) {

			getScreenSize();

			ShowWin(this, " ");

			if (v_startSpeech) {

				savePreferences(this);
				speeakNum(this, speech_Text, volum_audio);

			}

		}

		else {

			if (v_startSpeech) {

				savePreferences(this);
				speeakNum(this, speech_Text, volum_audio);
			}

		}

	}

	public void getScreenSize() {

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		width_ = metrics.widthPixels;
		height_ = metrics.heightPixels;

	}

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private void ShowWin(Context mcntx, String number) {

		// windowM is static, so a view left by an earlier instance is removed before a new one is
		// added.
		if (windowM != null) {
			windowM.removeView(layout);
			windowM = null;
			layout = null;

		}

		localLayoutInflater = (LayoutInflater) mcntx
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		layout = localLayoutInflater.inflate(R.layout.win_tts, null);

		try {

			widtht = WindowManager.LayoutParams.WRAP_CONTENT;

			// Not focusable and not touch modal, so key input goes to other windows and touches
			// outside the overlay pass through to whatever lies beneath it.
			localLayoutParams = new WindowManager.LayoutParams(

					widtht, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,

					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
							| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,

					PixelFormat.TRANSLUCENT);

			// Same offset as in SPWinPosicTest: the stored point minus half the screen size, plus
			// 10.
			localLayoutParams.x = xtoast - width_ / 2 + 10;
			localLayoutParams.y = ytoast - height_ / 2 + 10;

			windowM = (WindowManager) mcntx
					.getSystemService(WINDOW_SERVICE);
			windowM.addView(layout, localLayoutParams);
			
			System.gc();
			

		} catch (Exception e) {
			// On failure windowM stays null, so later code skips removeView.
			windowM = null;
		}

	}

	/**
	 * Saves the current media volume and audio mode under def_volum and def_mode, then sets the
	 * media volume to volm_speak; it must run before setVolum, which reads def_volum back.
	 */
	public void getVolum(int volm_speak) {

		AudioManager localAudioManagerA = (AudioManager) getSystemService(AUDIO_SERVICE);
		WiredHeadset = localAudioManagerA.isWiredHeadsetOn();
		int def_volum = localAudioManagerA.getStreamVolume(AudioManager.STREAM_MUSIC);

		int def_mode = localAudioManagerA.getMode();

		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("def_volum", def_volum);
		editor.putInt("def_mode", def_mode);
		editor.commit();

		localAudioManagerA.setStreamVolume(AudioManager.STREAM_MUSIC,
				volm_speak, AudioManager.FLAG_PLAY_SOUND);

		// While smsIncall is off, the ringer switches to vibrate with ringer vibration turned off;
		// any error is ignored.
		if (!smsIncall)
			try {
				localAudioManagerA.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				localAudioManagerA.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF); 
			} catch (Exception e) {
			};

		// With a wired headset the mode becomes MODE_IN_CALL, which setVolum sets back to
		// MODE_NORMAL.
		if (WiredHeadset) {
			localAudioManagerA.setMode(AudioManager.MODE_IN_CALL);
		}

	}

	public void setVolum() {

		try {

			SharedPreferences mySharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			
			// If nothing has been stored yet, def_volum is 0, so the media volume is set to 0.
			int def_volum = mySharedPreferences.getInt("def_volum", 0);
			mySharedPreferences.getInt("def_mode", 0);
					
				AudioManager localAudioManagerA = (AudioManager) getSystemService(AUDIO_SERVICE);

				try {
					localAudioManagerA.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				} catch (Exception e) {}

				if (WiredHeadset) {
					localAudioManagerA.setMode(AudioManager.MODE_NORMAL);
				}
				localAudioManagerA.requestAudioFocus(null, AudioManager.STREAM_RING,

				AudioManager.AUDIOFOCUS_GAIN);

				localAudioManagerA.setStreamVolume(AudioManager.STREAM_MUSIC, def_volum, AudioManager.FLAG_PLAY_SOUND);
				

		} catch (Exception e) {}
		
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

		super.onCreate(savedInstanceState);

		// Translucent theme on Android M and later, no-display theme before.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
			setTheme(android.R.style.Theme_Translucent_NoTitleBar);			
		else 
			setTheme(android.R.style.Theme_NoDisplay);

		mContext = this;

		loadPreferences(this);

		speech_Text = getIntent().getStringExtra("Speachtext");

		volum_audio = getIntent().getIntExtra("Volumtext", 0);

		if (!v_startSpeech){	
		    // finish only schedules closing, so onCreate continues and still registers the
		    // receiver below.
		    finish();
		}

		br = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				int v = intent.getIntExtra("speechStop", 0);

				// Only a speechStop extra of 1 stops speech; other values are ignored.
				if (v == 1) {
					SpeakTTS.stopSpeech();
					if (!headset_status) setVolum();
					System.exit(0);

				}
			}
		};
		IntentFilter intFilt = new IntentFilter(BROADCAST_STOPSpeech);
		registerReceiver(br, intFilt);

	}

	public void loadPreferences(Context context) {

		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		xtoast = mySharedPreferences.getInt("spintXPosition", 0);
		ytoast = mySharedPreferences.getInt("spintYPosition", 0);
		chSMS = mySharedPreferences.getBoolean("chSMS", true);
		chInCall = mySharedPreferences.getBoolean("chInCall", false);
		v_startSpeech = mySharedPreferences.getBoolean("startSpeech", false);
		v_stopSpeech = mySharedPreferences.getBoolean("stopSpeech", false);
		smsIncall = mySharedPreferences.getBoolean("smsIncall", false);
		headset_status = mySharedPreferences.getBoolean(
				"headset_status", false);

	}

	protected void savePreferences(Context context) {

		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = mySharedPreferences.edit();

		// Writes startSpeech as true.
		editor.putBoolean("startSpeech", true);
		editor.commit();
	}

	@Override
	@SuppressLint("InlinedApi")
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		try {
			
			   loadPreferences(this);
			 
			View view = getWindow().getDecorView();

			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view
			.getLayoutParams();

			// Places the activity window at the stored point, with gravity START on Android 4.0
			// and later and TOP before.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				
			    lp.gravity = Gravity.START;
			} else {
				 lp.gravity = Gravity.TOP;
			}
			lp.x = xtoast;
			lp.y = ytoast;

			getWindowManager().updateViewLayout(view, lp);
		} catch (Exception e) {
		};
	}

	public void onmclick(View v) {

		SpeakTTS.stopSpeech();

		// Clearing onstoptts makes a speaking thread that has not yet begun speech skip it.
		if (onstoptts) {
			onstoptts = false;
			SpeakTTS.stopSpeech();
		}

		Intent in = new Intent("SpeakStopAction");
		in.putExtra("Data", "Stop");
		sendBroadcast(in);
		
		if (!headset_status) setVolum();
		System.exit(0);

	}

	public void speeakNum(Context context, String text, int v_volum) {

		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

		// SpeeakNum is constructed on the calling thread, so SpeakTTS is created there too; only
		// run executes on the new thread.
		Thread th = new Thread(new SpeeakNum(
				context.getApplicationContext(), text, v_volum));

		th.setPriority(Thread.MAX_PRIORITY);
		th.start();

	}

	/**
	 * Body of the speaking thread: it waits for the engine, speaks once, then watches for a stop
	 * request before ending the process.
	 */
	class SpeeakNum implements Runnable {

		Context mcontext;

		String textSpeak = " ";

		int level_audio_volum = 6;

		public SpeeakNum(Context context, String text, int volum) {

			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

			mcontext = context;
			textSpeak = text;
			// Stores the engine in the outer run_tts field, which run then uses.
			run_tts = new SpeakTTS(mcontext);
			level_audio_volum = volum;

		}

		@Override
		public void run() {

			timeoutspeak = 0;

			// wait for the TTS engine, giving up after 80 polls of 200 ms
			while (!SpeakTTS.ttsenable) {

				try {

					Thread.sleep(200L);

					timeoutspeak++;
					if (timeoutspeak < 80)
						continue;
					// 80 polls of 200 ms is 16 seconds; after that, or on interrupt, the loop
					// falls through to the exit below.
					SpeakTTS.stopSpeech();

				}

				catch (InterruptedException e) {

				}
				System.exit(0);

				return;
			}

			if (onstoptts) {

				onstoptts = false;

				// The volume is raised to level_audio_volum only when headset_status is false.
				if (!headset_status) getVolum(level_audio_volum);

				// If SpeakText returns false, the wait loop is skipped and the volume is restored
				// before exit.
				if (run_tts.SpeakText(textSpeak)) {

					timeoutspeak = 0;

					// poll for a stop request until speech ends or 100 polls of 500 ms pass
					while (!SpeakTTS.ttsDisable) {

						// Preferences are reread on each pass so that a stopSpeech flag saved
						// during speech is noticed.
						loadPreferences(mcontext);

						if (v_stopSpeech) {

							SpeakTTS.ttsDisable = true;
							v_stopSpeech = false;
							SpeakTTS.stopSpeech();
							if (!headset_status)setVolum();
						}
						try {

							Thread.sleep(500L);
							timeoutspeak++;

							// 100 polls of 500 ms is 50 seconds.
							if (timeoutspeak < 100)
								continue;

							SpeakTTS.ttsDisable = true;
							SpeakTTS.stopSpeech();
							if (!headset_status) setVolum();

						}

						catch (InterruptedException e) {

							SpeakTTS.stopSpeech();
							if (!headset_status) setVolum();
						}

						// Any pass that gets past the sleep without continuing ends the process
						// here.
						System.exit(0);

					}
					// Reached when ttsDisable becomes true before a poll, for example after a stop
					// request sets it.
					SpeakTTS.stopSpeech();
				}

				if (!headset_status) setVolum();


				System.exit(0);

			}

		}

	}

}
