package com.org.telefondatalite;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.org.telefondatalite.db.DataBaseHelper;
import com.org.telefondatalite.db.DataBaseUpdator;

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
		findViewById(R.id.LinearHelp).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LinearHelp:
			new AlertDialog.Builder(this)
					.setView(getLayoutInflater().inflate(R.layout.help, null))
					.setPositiveButton(android.R.string.ok, null).show();
			break;
		}
	}
}
