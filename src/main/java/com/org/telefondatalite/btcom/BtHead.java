/*
 * Screen for the Bluetooth headset. It shows the stored headset name and an SCO volume slider, and
 * offers buttons that hand connect, disconnect and device selection to BTfunction, reset the
 * adapter or open the system Bluetooth settings. The volume panel appears only while "spHeadset",
 * written by BluetoothReceiver, is true. getVolum_audio copies the volume from AudioManager into
 * volum_fco and volum_fcomax. onTouch and setVolum_audio write slider changes back to the SCO
 * stream.
 */
package com.org.telefondatalite.btcom;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.org.telefondatalite.R;
import com.org.telefondatalite.btcom.btheadset.BTfunction;

//main BTcomm GUI
public class BtHead extends Activity implements View.OnTouchListener {
	/**
	 * Current SCO stream volume, shared between the slider and AudioManager; volum_fcomax is its
	 * maximum.
	 */
	int volum_fco = 0;
	int volum_fcomax = 0;
	/**
	 * Taken from the launching intent in get_BTdivice; stays 0 when the intent has no extras.
	 */
	int mAppWidgetId;
	
	@Override
	protected void onResume() {
		// Re-read on every resume, so the panel follows headset connects and disconnects that
		// happen while the screen is paused.
		btHeadset = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("spHeadset", false);

		if (btHeadset) {
			// Max is set before progress so the new volume is not clamped to an older maximum.
			getVolum_audio();
			LinearLayout panel=(LinearLayout) this.findViewById(R.id.PanelHeadsetVolum);
			panel.setVisibility(View.VISIBLE);
			((SeekBar) this.findViewById(R.id.seekBarBT)).setMax(volum_fcomax);
			((SeekBar) this.findViewById(R.id.seekBarBT)).setProgress(volum_fco);
		} else {
			LinearLayout panel=(LinearLayout) this.findViewById(R.id.PanelHeadsetVolum);
			panel.setVisibility(View.GONE);
		}

		super.onResume();
	}

	boolean onstart = true;
	boolean btHeadset;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_head_bt);

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		((SeekBar) this.findViewById(R.id.seekBarBT)).setOnTouchListener(this);
		// Only the maximum is set here; onResume, which runs after onCreate, sets the progress.
		getVolum_audio();
		((SeekBar) this.findViewById(R.id.seekBarBT)).setMax(volum_fcomax);
		
		// Must run before the label is filled, because it loads nameHead, which falls back to the
		// auto64 string when "bthname" is unset.
		loadPreferences();
		((TextView) this.findViewById(R.id.textViewheadset)).setText(getString(R.string.auto61)+" "+nameHead);
		// Turns the adapter on if it is off. Any exception, such as getDefaultAdapter returning
		// null on hardware without Bluetooth, shows the auto63 toast instead.
		try {
		final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();

		if (!mBluetoothAdapter.isEnabled()) {
			Toast.makeText(BtHead.this, R.string.auto62,
					Toast.LENGTH_SHORT).show();
			mBluetoothAdapter.enable();
		}
		} catch (Exception e) {
			Toast.makeText(BtHead.this, R.string.auto63,
					Toast.LENGTH_LONG).show();
		}
			
	}

	/**
	 * Hands the widget id to BTfunction.config. The id is INVALID_APPWIDGET_ID when the extras
	 * lack the key.
	 */
	public void get_BTdivice(View v) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

		}
		BTfunction btfun = new BTfunction(this);
		btfun.parentActiv = this;
		btfun.config(mAppWidgetId);
	}
	
	//загаловок ехт

		public final void setStatus(int resId) {
			// Puts a status text under the action bar title.
			final ActionBar ab = getActionBar();
			ab.setSubtitle(resId);
		}

		public final void setStatus(CharSequence subTitle) {
			final ActionBar ab = getActionBar();
			ab.setSubtitle(subTitle);
		}
	
	/**
	 * Each click builds a fresh BTfunction for the request.
	 */
	public void onBTdisconnect(View v) {
		BTfunction btfun = new BTfunction(this);
		btfun.disconnectBT();
	}
	public void onBTconnect(View v) {
		BTfunction btfun = new BTfunction(this);
		btfun.connectBT();
	}
	/**
	 * Static form, so callers without this activity can start a connect.
	 */
	public static void remBTconnect(Context context) {
		BTfunction btfun = new BTfunction(context);
		btfun.connectBT();
	}

	/**
	 * disableBT only requests the change; the worker thread then waits before re-enabling.
	 */
	public void onResetBT(View v) {
		disableBT();
		new Thread(new Runnable() {
			public void run() {
				try {
					// disable only requests the change: enable waits, off the UI thread, until
					// the adapter is off (at most 10 s).
					for (int i = 0; i < 100 && BluetoothAdapter.getDefaultAdapter().getState() != BluetoothAdapter.STATE_OFF; i++)
						Thread.sleep(100);
				} catch (Exception e) {
				}
				// Runs after the adapter reports off or after 100 polls, whichever comes first.
				enableBT();
			}
		}).start();
	}

	/**
	 * Opens the system Bluetooth settings screen.
	 */
	public void onINCall(View v) {
		
		Intent in =new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
		startActivity(in);
		
	}

	// включение блутуз
	public void enableBT() {
		final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();

		if (!mBluetoothAdapter.isEnabled()) {

			mBluetoothAdapter.enable();
		}

	}

	// выключение блутуз
	public void disableBT() {
		final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();

		if (mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.disable();
		}

	}
	/**
	 * Moves the slider to volum_fco and sets the SCO stream to it with sound feedback; the zero
	 * adjustment only shows the volume panel. Errors are ignored.
	 */
	public void setVolum_audio() {
		try {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			((SeekBar) this.findViewById(R.id.seekBarBT)).setProgress(volum_fco);
			am.setStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO, volum_fco, AudioManager.FLAG_SHOW_UI
					| AudioManager.FLAG_PLAY_SOUND);

			am.adjustStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO, 0,
					AudioManager.FLAG_SHOW_UI);
		} catch (Exception e) {
		}
	}

	public void getVolum_audio() {

		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		volum_fco = am.getStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO);
		volum_fcomax = am.getStreamMaxVolume(AudioManager.STREAM_BLUETOOTH_SCO);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only seekBarBT is handled and its events are consumed (true); touches on other views
		// return false.
		switch (v.getId()) {
		
		case R.id.seekBarBT:
			// The SeekBar handles the touch first, so the progress read below is the value after
			// this event. Uses non-short-circuit | on side-effect-free comparisons.
			v.onTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_MOVE
					| event.getAction() == MotionEvent.ACTION_DOWN
					| event.getAction() == MotionEvent.ACTION_UP) {
				volum_fco = ((SeekBar) this.findViewById(R.id.seekBarBT))
						.getProgress();
				setVolum_audio();
			}
			return true;
		}
		return false;
	}
	
	 /**
	  * Loads the headset status and the headset name, with defaults true and the auto64 string.
	  */
	 private void loadPreferences() {

			SharedPreferences mySharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			statusbluetooth = mySharedPreferences.getBoolean("headset_status",
					true);
			nameHead = mySharedPreferences.getString("bthname",
					getString(R.string.auto64));
		}
	boolean statusbluetooth;
	String nameHead;
	
}
