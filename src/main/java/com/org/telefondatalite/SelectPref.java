/*
 * Start screen of the settings. On creation it installs or updates the number database, then wires
 * every tile to one click handler. Most tiles start an activity directly, and the help tile shows
 * a dialog. The window tile shows a list, and startWindowSetting maps the chosen position into
 * static fields of the target screen before starting it. Those fields must therefore be set before
 * startActivity.
 */
package com.org.telefondatalite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.org.telefondatalite.bdpn.BDPNmain;
import com.org.telefondatalite.btcom.AutoCommand;
import com.org.telefondatalite.btcom.BtHead;
import com.org.telefondatalite.db.DataBaseHelper;
import com.org.telefondatalite.db.DataBaseUpdator;
import com.org.telefondatalite.ntspeak.SPMainSpeak;
import com.org.telefondatalite.oper.Opermain;
import com.org.telefondatalite.preference.FontSize;
import com.org.telefondatalite.preference.TimeShow;
import com.org.telefondatalite.preference.WinPosicTest;
import com.org.telefondatalite.setting.SettingMessag;
import com.org.telefondatalite.widget.About;

/**
 * Стартовый экран: плитки ведут ко всем настройкам приложения.
 */
public class SelectPref extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefwin);
		// установка или обновление базы номеров
		DataBaseUpdator.updateDB(this, DataBaseHelper.DB_NAME);
		// The tiles share the onClick below, which tells them apart by view id.
		findViewById(R.id.LinearHelp).setOnClickListener(this);
		findViewById(R.id.meslaoyt).setOnClickListener(this);
		findViewById(R.id.LinearSpeech).setOnClickListener(this);
		findViewById(R.id.LinearMNP).setOnClickListener(this);
		findViewById(R.id.LinearInfoNum).setOnClickListener(this);
		findViewById(R.id.LinearHeadsetbt).setOnClickListener(this);
		findViewById(R.id.LinearAuto).setOnClickListener(this);
		findViewById(R.id.LinearAbout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LinearHelp:
			new AlertDialog.Builder(this)
					.setView(getLayoutInflater().inflate(R.layout.help, null))
					.setPositiveButton(android.R.string.ok, null).show();
			break;
		case R.id.LinearMNP:
			startActivity(new Intent(this, BDPNmain.class));
			break;
		case R.id.LinearInfoNum:
			startActivity(new Intent(this, Opermain.class));
			break;
		case R.id.LinearHeadsetbt:
			startActivity(new Intent(this, BtHead.class));
			break;
		case R.id.LinearAuto:
			startActivity(new Intent(this, AutoCommand.class));
			break;
		case R.id.LinearSpeech:
			startActivity(new Intent(this, SPMainSpeak.class));
			break;
		case R.id.LinearAbout:
			startActivity(new Intent(this, About.class));
			break;
		case R.id.meslaoyt:
			// Each item's position in this list is the index passed to startWindowSetting, so
			// reordering the items means changing its ranges too.
			new AlertDialog.Builder(this)
					.setItems(new String[] { "Окно номера", "Окно контакта",
							"Второе окно номера", "Второе окно контакта",
							"Положение окна", "Положение второго окна",
							"Время показа окна", "Размер шрифта" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startWindowSetting(which);
								}
							}).show();
			break;
		}
	}

	/**
	 * Настройки вида инфо окна: 0-3 окно номера и контакта (обычное и второе), 4-5 положение
	 * окна, 6 время показа, 7 размер шрифта.
	 */
	private void startWindowSetting(int which) {
		Class<?> screen;
		// Items 0-3 form a two-by-two grid: which % 2 picks the number window (0) or the contact
		// window (1), and which > 1 picks the second window. For example, 3 gives selectsetting 1
		// with dbWindow true.
		if (which < 4) {
			SettingMessag.selectsetting = which % 2;
			SettingMessag.dbWindow = which > 1;
			screen = SettingMessag.class;
		} else if (which < 6) {
			// Item 4 opens the position test for the first window, and item 5 opens it for the
			// second.
			WinPosicTest.dbWindow = which == 5;
			screen = WinPosicTest.class;
		} else if (which == 6) {
			screen = TimeShow.class;
		} else {
			// Every index above 6 lands here, and the size selector is preset to 3 before the
			// screen opens.
			FontSize.selectfontsize = 3;
			screen = FontSize.class;
		}
		startActivity(new Intent(this, screen));
	}
}
