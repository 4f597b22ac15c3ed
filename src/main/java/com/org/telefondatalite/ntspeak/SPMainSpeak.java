/*
 * Speech settings screen. It fills the check boxes and radio buttons from the default preferences
 * once, in onCreate. Tapping any of them saves them all again, and its buttons open the detailed
 * speech screens.
 */
package com.org.telefondatalite.ntspeak;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.org.telefondatalite.R;

/**
 * Главный экран озвучивания: что говорить и когда, переходы к настройкам озвучивания.
 */
public class SPMainSpeak extends Activity implements View.OnClickListener {

	CheckBox speakPhone, speakSMS, onlyHead;
	RadioButton offLocat, onConnect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_speak);
		speakPhone = (CheckBox) findViewById(R.id.checkBoxspeakPhone);
		speakSMS = (CheckBox) findViewById(R.id.checkSpeakSMS);
		onlyHead = (CheckBox) findViewById(R.id.checkBOnlyHead);
		offLocat = (RadioButton) findViewById(R.id.radioButton_offLocat);
		onConnect = (RadioButton) findViewById(R.id.radioButton_onConnect);
		loadPreferences();
		// Toggles and buttons share one handler, and the switch on the view id tells them apart.
		int[] ids = { R.id.checkBoxspeakPhone, R.id.checkSpeakSMS, R.id.checkBOnlyHead,
				R.id.radioButton_offLocat, R.id.radioButton_onConnect, R.id.btnconfigtts, R.id.btninfonum,
				R.id.btnsmssetting, R.id.lauotspeek };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnconfigtts:
			startActivity(new Intent(this, SpeeakSetting.class));
			break;
		case R.id.btninfonum:
			startActivity(new Intent(this, Select_infonumber.class));
			break;
		case R.id.btnsmssetting:
			startActivity(new Intent(this, SPSelect_sms.class));
			break;
		case R.id.lauotspeek:
			startActivity(new Intent(this, SPPreferenceDependencies.class));
			break;
		// Any tapped check box or radio button saves the whole screen's state at once, so there is
		// no separate save step.
		default:
			savePreferences();
		}
	}

	public void loadPreferences() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		speakPhone.setChecked(sp.getBoolean("speakPhone", true));
		speakSMS.setChecked(sp.getBoolean("smsSpeak", true));
		onlyHead.setChecked(sp.getBoolean("smsonlyhead", false));
		// The default 0 leaves both radio buttons unchecked.
		int enabl = sp.getInt("speeakEnabl", 0);
		offLocat.setChecked(enabl == 1);
		onConnect.setChecked(enabl == 2);
	}

	protected void savePreferences() {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
		e.putBoolean("speakPhone", speakPhone.isChecked());
		e.putBoolean("smsSpeak", speakSMS.isChecked());
		e.putBoolean("smsonlyhead", onlyHead.isChecked());
		// 1 - озвучивание выключено, 2 - озвучивать звонки
		if (offLocat.isChecked()) e.putInt("speeakEnabl", 1);
		// If neither radio button is checked, the key is not written and keeps its previous value.
		if (onConnect.isChecked()) e.putInt("speeakEnabl", 2);
		e.commit();
	}
}
