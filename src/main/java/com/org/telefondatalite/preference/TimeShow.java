/*
 * Lets the user set two durations, one for incoming and one for outgoing calls, each with a seek
 * bar, a label and a checkbox. onStart reads the stored values into the fields and pushes them
 * into the widgets. The touch and click handlers then change the fields, and onStop writes them
 * back to the default shared preferences. Each stored level is the bar progress plus 5, and a
 * checked box disables its bar.
 */
package com.org.telefondatalite.preference;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.org.telefondatalite.R;

 @SuppressLint("ClickableViewAccessibility")
public class TimeShow extends Activity implements View.OnTouchListener{
	 /**
	  * Bar references kept from onCreate; onTouch reads their progress.
	  */
	 SeekBar seekBarinCall,seekBaroutcall;
	/**
	 * Stored levels, kept as bar progress plus 5 and shown in the labels.
	 */
	int seekBarinCalllevel,seekBaroutcalllevel; 
	/**
	 * A true flag disables the matching bar.
	 */
	boolean checkin,checkout;

	@Override
	protected void onStart() {
		super.onStart();
		// Must run before the widget setup below, which only copies the fields into the views;
		// each bar's progress is its level less 5, so the default 120 becomes 115.
		loadPreferences();
		((CheckBox) findViewById(R.id.CheckBoxIncall)).setChecked(checkin);
		((SeekBar) findViewById(R.id.SeekBarinCall)).setEnabled(!checkin);
		((SeekBar) findViewById(R.id.SeekBarinCall)).setProgress(seekBarinCalllevel-5);
		((TextView) findViewById(R.id.TextViewtimIncall)).setText(String.valueOf(seekBarinCalllevel)+" сек.");
		((CheckBox) findViewById(R.id.checkBoxOutcall)).setChecked(checkout);
		((SeekBar) findViewById(R.id.seekBaroutcall)).setEnabled(!checkout);
		((SeekBar) findViewById(R.id.seekBaroutcall)).setProgress(seekBaroutcalllevel-5);
		((TextView) findViewById(R.id.textViewtimeOutcall)).setText(String.valueOf(seekBaroutcalllevel)+" сек.");
	}
	
	@Override
	protected void onStop() {
		// Saving here is the only point where the four values are stored, so it happens each time
		// the screen leaves view.
		savePreferences(); 
		super.onStop();
	}

	/**
	 * Stored level is progress plus 5, so a progress of 0 gives 5 and 115 gives 120; the label
	 * shows the same offset value. The SeekBar handles the touch first, so the progress read is
	 * the value after this event.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		view.onTouchEvent(event);
		if (view.getId()==R.id.seekBaroutcall) 
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				seekBaroutcalllevel=seekBaroutcall.getProgress()+5;
				((TextView) findViewById(R.id.textViewtimeOutcall)).setText(String.valueOf(seekBaroutcalllevel)+" сек.");
				} else if (event.getAction() == MotionEvent.ACTION_MOVE | event.getAction() == MotionEvent.ACTION_UP) {
					seekBaroutcalllevel=seekBaroutcall.getProgress()+5;
					((TextView) findViewById(R.id.textViewtimeOutcall)).setText(String.valueOf(seekBaroutcalllevel)+" сек.");
					}
		if (view.getId()==R.id.SeekBarinCall) 
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				seekBarinCalllevel=seekBarinCall.getProgress()+5;
				((TextView) findViewById(R.id.TextViewtimIncall)).setText(String.valueOf(seekBarinCalllevel)+" сек.");
				} else if (event.getAction() == MotionEvent.ACTION_MOVE | event.getAction() == MotionEvent.ACTION_UP) {
					seekBarinCalllevel=seekBarinCall.getProgress()+5;
					((TextView) findViewById(R.id.TextViewtimIncall)).setText(String.valueOf(seekBarinCalllevel)+" сек.");
					}
		// The bar has handled the touch above.
		return true;
	}
	/**
	 * Closes the screen; the onStop that follows saves the values.
	 */
	public void onclosewint(View view) {
	finish();

	}
  /**
   * Click handler for both checkboxes: copies the checked state into its flag and disables the
   * matching bar while checked; the flag is stored on the next onStop.
   */
  public void onclickcheck(View view) {
	if (view.getId() == R.id.CheckBoxIncall) {
		checkin=((CheckBox) findViewById(R.id.CheckBoxIncall)).isChecked();
		((SeekBar) findViewById(R.id.SeekBarinCall)).setEnabled(!checkin);
	}
	if (view.getId() == R.id.checkBoxOutcall) {
		checkout=((CheckBox) findViewById(R.id.checkBoxOutcall)).isChecked();
		((SeekBar) findViewById(R.id.seekBaroutcall)).setEnabled(!checkout);
	}				
}  
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeshowwim);
		seekBaroutcall = (SeekBar) findViewById(R.id.seekBaroutcall);
		// The levels are still 0 here because loadPreferences runs in onStart, which then sets the
		// real progress.
		seekBaroutcall.setProgress(seekBaroutcalllevel); 
		// Both bars route their touches to onTouch, which keeps the labels and levels in step with
		// the bar.
		seekBaroutcall.setOnTouchListener(this);
		seekBarinCall = (SeekBar) findViewById(R.id.SeekBarinCall);
		seekBarinCall.setProgress(seekBarinCalllevel); 
		seekBarinCall.setOnTouchListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	 
	 
	/**
	 * Writes all four values under fixed keys.
	 */
	protected void savePreferences(){
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("timeincall", seekBarinCalllevel);
		editor.putInt("timeoutcall", seekBaroutcalllevel);
		editor.putBoolean("checkout", checkout);
		editor.putBoolean("checkin", checkin);
	    // commit writes synchronously; its boolean result is not checked.
	    editor.commit();
	}

	public void loadPreferences() {
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// With nothing stored, both levels are 120 and both boxes are checked, so both bars start
		// disabled.
		seekBarinCalllevel=mySharedPreferences.getInt("timeincall", 120);
		seekBaroutcalllevel=mySharedPreferences.getInt("timeoutcall", 120);
		checkout=mySharedPreferences.getBoolean("checkout", true);
		checkin=mySharedPreferences.getBoolean("checkin", true);
	}
 
 
	
  
}
