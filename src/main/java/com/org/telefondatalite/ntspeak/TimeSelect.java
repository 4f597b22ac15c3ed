/*
 * Edits a quiet-hours window and three related switches. The start and stop times live in four int
 * fields: they are loaded from preferences, changed by a 24-hour time picker and shown as text.
 * Only the save button writes them back, and it also closes the screen. Leaving any other way
 * discards both the picked times and the switch states.
 */
package com.org.telefondatalite.ntspeak;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.org.telefondatalite.R;

/**
 * Тихие часы: с какого и до какого времени не озвучивать, и окна при озвучивании.
 */
public class TimeSelect extends Activity implements View.OnClickListener {

	int hourstart, minutestart, hourstop, minutestop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingmain);
		findViewById(R.id.btnstarttime).setOnClickListener(this);
		findViewById(R.id.btnstop).setOnClickListener(this);
		findViewById(R.id.btnsavetime).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading in onStart rereads the saved values each time the screen becomes visible again,
		// overwriting any unsaved picks.
		loadPreferences();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnstarttime:
		case R.id.btnstop:
			final boolean from = v.getId() == R.id.btnstarttime;
			// One picker serves both buttons. The flag from decides which pair of fields it opens
			// with and which pair it writes, and true selects 24-hour mode to match the HH:MM
			// text.
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hour, int minute) {
					if (from) {
						hourstart = hour;
						minutestart = minute;
					} else {
						hourstop = hour;
						minutestop = minute;
					}
					showTime();
				}
			}, from ? hourstart : hourstop, from ? minutestart : minutestop, true).show();
			break;
		case R.id.btnsavetime:
			savePreferences();
			finish();
			break;
		}
	}

	/**
	 * Zero-pads both parts; for example, 7 and 5 show as 07:05.
	 */
	private void showTime() {
		((TextView) findViewById(R.id.textstartime)).setText(
				String.format("%02d:%02d", hourstart, minutestart));
		((TextView) findViewById(R.id.TextstopTime)).setText(
				String.format("%02d:%02d", hourstop, minutestop));
	}

	public void loadPreferences() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// All four default to 0, so with nothing saved both times read 00:00.
		hourstart = sp.getInt("hourstart", 0);
		minutestart = sp.getInt("minutestart", 0);
		hourstop = sp.getInt("hourstop", 0);
		minutestop = sp.getInt("minutestop", 0);
		((CheckBox) findViewById(R.id.checkBoxnight)).setChecked(sp.getBoolean("night", false));
		((CheckBox) findViewById(R.id.checkBoxSMS)).setChecked(sp.getBoolean("chSMS", true));
		((CheckBox) findViewById(R.id.checkBoxInCall)).setChecked(sp.getBoolean("chInCall", false));
		showTime();
	}

	protected void savePreferences() {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
		e.putInt("hourstart", hourstart);
		e.putInt("minutestart", minutestart);
		e.putInt("hourstop", hourstop);
		e.putInt("minutestop", minutestop);
		// The switches are read straight from the check boxes at save time; only the times go
		// through fields.
		e.putBoolean("night", ((CheckBox) findViewById(R.id.checkBoxnight)).isChecked());
		e.putBoolean("chSMS", ((CheckBox) findViewById(R.id.checkBoxSMS)).isChecked());
		e.putBoolean("chInCall", ((CheckBox) findViewById(R.id.checkBoxInCall)).isChecked());
		e.commit();
	}
}
