/*
 * Shows the dialed number with its country, region, city, operator and logo from the number
 * database, then waits for yes or no. The static outnumber must be set before the activity starts.
 * Yes redials the number and marks the call confirmed. Any other exit resets the receiver's static
 * flags in onDestroy, so the next call is screened again.
 */
package com.org.telefondatalite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Подтверждение исходящего звонка: "да" набирает номер снова, "нет" отменяет звонок.
 */
public class WinOutcallActivity extends Activity implements OnClickListener {

	/**
	 * Reset to 0 when either button is pressed.
	 */
	public static int outstart = 0;
	public static String outnumber = "";
	/**
	 * Set only by yes, so onDestroy can tell a confirmed redial from a cancellation.
	 */
	private boolean callyes = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.win_outcall);
		((TextView) findViewById(R.id.txNumber)).setText(outnumber);
		GetSQL sql = new GetSQL(this);
		// If the lookup fails or throws, the labels keep their layout defaults; the buttons are
		// wired either way.
		try {
			if (sql.GetNumber(outnumber)) {
				((TextView) findViewById(R.id.acounrtytxt)).setText(sql.retSQLCountry);
				((TextView) findViewById(R.id.aregtxt)).setText(sql.str_region);
				((TextView) findViewById(R.id.acitytxt)).setText(sql.str_city);
				((TextView) findViewById(R.id.operview)).setText(sql.str_operator);
				// Operator logos are drawables named "i" plus the database's logo number.
				// getIdentifier gives 0 when no such drawable exists, and the default image is
				// then left in place.
				int logo = getResources().getIdentifier("i" + sql.int_logo,
						"drawable", getPackageName());
				if (logo != 0) {
					((ImageView) findViewById(R.id.image)).setImageResource(logo);
				}
			}
		} catch (Exception e) {
		}
		findViewById(R.id.btnyes).setOnClickListener(this);
		findViewById(R.id.btnno).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		outstart = 0;
		if (v.getId() == R.id.btnyes) {
			callyes = true;
			// повторный набор вернётся в PhoneStateBroadcastReceiver с outWinstart = 1
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ Uri.encode(outnumber)));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!callyes) {
			// звонок отменён ("нет", "назад" или касание вне окна): следующий звонок обрабатывается заново
			PhoneStateBroadcastReceiver.startcheckout = true;
			PhoneStateBroadcastReceiver.outWinstart = 0;
			PhoneStateBroadcastReceiver.startring = true;
		}
	}
}
