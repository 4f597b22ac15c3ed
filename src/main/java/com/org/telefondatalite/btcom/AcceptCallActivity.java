/*
 * Answers the ringing call as soon as it is created and finishes at once, so it never shows a
 * screen of its own.
 */
package com.org.telefondatalite.btcom;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.view.KeyEvent;

/**
 * Отвечает на входящий звонок по команде панели и закрывается.
 */
public class AcceptCallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure, such as a missing call permission, is swallowed, and the activity finishes
		// either way.
		try {
			// From Android 8 on, the telecom service answers directly. Older versions get a full
			// press of the headset hook key: a down event, then an up event.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
			} else {
				// кнопка гарнитуры отвечает на звонок
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				am.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
				am.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
			}
		} catch (Exception e) {
		}
		finish();
	}
}
