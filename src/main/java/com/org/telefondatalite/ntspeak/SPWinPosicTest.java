/*
 * Lets the user drag a sample speech overlay window around the screen and stores where it ends up.
 * onCreate reads the saved point, measures the display and adds the win_tts view as a system
 * overlay. Each touch on the activity then moves the overlay to the touch point. Pause, stop,
 * destroy and finish write the point back under the same preference keys that SpeachNum reads to
 * place its own window. The windowM and layout fields together record whether the overlay is
 * currently attached.
 */
package com.org.telefondatalite.ntspeak;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.org.telefondatalite.R;

@SuppressLint("InflateParams")
public class SPWinPosicTest extends Activity {

	public static String installDate;

	/**
	 * Static flag set to 1 when a touch goes down and cleared to 0 when the activity pauses or
	 * stops.
	 */
	public static int vg1;
	boolean bcheckOper, bcheckNumber;
	private LayoutInflater localLayoutInflater;
	private WindowManager windowM;
	private WindowManager.LayoutParams localLayoutParams;
	public View layout;
	int xp_old, yp_old;

	private int width_, height_, widtht;
	boolean selWinPos;
	int widthPixel;

	/**
	 * Last chosen overlay position in screen pixels, loaded from and saved to preferences.
	 */
	private int xtoast = 0;
	private int ytoast = 0;

	@Override
	protected void onPause() {
		vg1 = 0;

		// onPause, onStop and onDestroy each remove the view only while windowM is set and then
		// clear it, so whichever runs later does not remove the same view twice.
		if (windowM != null) {

			windowM.removeView(layout);
		}
		windowM = null;
		layout = null;
		savePreferences();
		super.onPause();

	}

	@Override
	protected void onStop() {
		vg1 = 0;

		if (windowM != null) {

			windowM.removeView(layout);
		}
		windowM = null;
		layout = null;
		savePreferences();
		super.onStop();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Always true here, so savePreferences always writes the position.
		selWinPos = true;

		setContentView(R.layout.posic);
		loadPreferences();

		// The screen size must be known before ShowWin runs, because ShowWin subtracts half of it
		// from the stored point.
		getScreenSize();
		ShowWin("1234567890");

	}

	private void ShowWin(String number) {

		localLayoutInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		layout = localLayoutInflater.inflate(R.layout.win_tts, null);

		
		 try {
		
		 

		widtht = WindowManager.LayoutParams.WRAP_CONTENT;

		localLayoutParams = new WindowManager.LayoutParams(widtht,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,

				PixelFormat.TRANSLUCENT);

		// Worked example: on a 1080 x 1920 screen a stored point of (540, 960) gives x = 540 - 540
		// + 10 = 10 and y = 960 - 960 + 10 = 10.
		localLayoutParams.x = xtoast - width_ / 2 + 10;
		localLayoutParams.y = ytoast - height_ / 2 + 10;
		windowM = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		windowM.addView(layout, localLayoutParams);
		

		 } catch (Exception e) {

			// A failed addView leaves windowM null, which makes onResume try again.
			windowM = null;

		 }

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause removed the window
		if (windowM == null) ShowWin("1234567890");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();

		final int xp = (int) x;
		final int yp = (int) y;

		if (xp > xp_old) {
			xtoast = xtoast + (xp - xp_old);
		}

		if (yp < yp_old) {
			ytoast = ytoast - (yp_old - yp);
		}

		if (yp > yp_old) {
			ytoast = ytoast + (yp - yp_old);
		}

		if (xp < xp_old) {
			xtoast = xtoast - (xp_old - xp);
		}

		xp_old = xp;
		yp_old = yp;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			vg1 = 1;
			break;
		}

		// the window follows the touch point directly
		xtoast = xp;
		ytoast = yp;

		// A fresh parameter set is built for each move with the same size, type and flags as in
		// ShowWin, so only the position changes.
		@SuppressWarnings("deprecation")
		WindowManager.LayoutParams localLayoutParams1 = new WindowManager.LayoutParams(
				widtht,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				PixelFormat.TRANSLUCENT);

		localLayoutParams1.x = xtoast - width_ / 2 + 10;
		localLayoutParams1.y = ytoast - height_ / 2 + 10;
		// Touches that arrive while no overlay is attached only update the stored point.
		if (windowM != null)
		windowM.updateViewLayout(layout, localLayoutParams1);

		return super.onTouchEvent(event);

	}

	public void getScreenSize() {

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		width_ = metrics.widthPixels;
		height_ = metrics.heightPixels;

	}

	protected void savePreferences() {

		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = mySharedPreferences.edit();

		if (selWinPos) {
			editor.putInt("spintXPosition", xtoast);
			editor.putInt("spintYPosition", ytoast);

		}

		// commit writes synchronously, so the point is stored before the activity goes away.
		editor.commit();
	}

	public void loadPreferences() {

		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Both coordinates default to 0 before any position has been saved.
		xtoast = mySharedPreferences.getInt("spintXPosition", 0);
		ytoast = mySharedPreferences.getInt("spintYPosition", 0);

	}

	@Override
	protected void onDestroy() {
		if (windowM != null) {

			windowM.removeView(layout);
		}
		windowM = null;
		layout = null;
		savePreferences();
		super.onDestroy();
	}

	@Override
	public void finish() {

		// finish also saves, so the point is kept even if the lifecycle callbacks run later.
		savePreferences();
		super.finish();
	}

	@Override
	public void finishActivity(int requestCode) {
		super.finishActivity(requestCode);
	}

}
