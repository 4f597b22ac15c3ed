/*
 * Lets the user pick a headset by name from the bonded Bluetooth devices and stores that name in
 * the default preferences. It later routes call audio over SCO or back to normal. parentActiv must
 * be set before config is called, because the dialog and the text view belong to it. Devices are
 * matched by name only, never by address.
 */
package com.org.telefondatalite.btcom.btheadset;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.org.telefondatalite.R;
import com.org.telefondatalite.widget.InfoWidget;

import java.util.ArrayList;

/**
 * Гарнитура Bluetooth: выбор из сопряжённых устройств, подключение и отключение звука.
 */
public class BTfunction {

	public Activity parentActiv;
	Context mcontext;

	public BTfunction(Context context) {
		mcontext = context;
	}

	/** Выбор гарнитуры; имя выбранной запоминается в bthname. */
	public void config(final int appWidgetId) {
		// One list backs both the dialog items and the click lookup, so the tapped position
		// indexes it directly; devices without a name are left out of both.
		final ArrayList<String> names = new ArrayList<String>();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// With no adapter, the dialog opens with an empty list.
		if (adapter != null) {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				if (device.getName() != null) names.add(device.getName());
			}
		}
		new AlertDialog.Builder(parentActiv)
				.setTitle(R.string.select_device)
				.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = names.get(which);
						PreferenceManager.getDefaultSharedPreferences(mcontext).edit()
								.putString("bthname", name).commit();
						((TextView) parentActiv.findViewById(R.id.textViewheadset))
								.setText(mcontext.getString(R.string.auto61) + " " + name);
						InfoWidget.updateWidget(mcontext);
						// When the screen was opened to configure a widget, it returns that widget
						// id with OK and closes; otherwise it stays open.
						if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
							parentActiv.setResult(Activity.RESULT_OK, new Intent()
									.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
							parentActiv.finish();
						}
					}
				}).show();
	}

	/** Звук на выбранную гарнитуру; 0 - подключать нечего. */
	public int connectBT() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		String name = PreferenceManager.getDefaultSharedPreferences(mcontext).getString("bthname", "");
		// Returns 0 when there is no adapter, Bluetooth is off or no name is saved. The loop below
		// also ends in 0 when no bonded device carries that name.
		if (adapter == null || !adapter.isEnabled() || name.equals("")) return 0;
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			// The first bonded device with the saved name wins, and the device object is used only
			// for this name check.
			if (name.equals(device.getName())) {
				AudioManager am = (AudioManager) mcontext.getSystemService(Context.AUDIO_SERVICE);
				am.setMode(AudioManager.MODE_IN_COMMUNICATION);
				am.setBluetoothScoOn(true);
				am.startBluetoothSco();
				saveHeadsetStatus(true);
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Undoes connectBT in reverse order. It does not check for an earlier connect and always
	 * writes status false.
	 */
	public void disconnectBT() {
		AudioManager am = (AudioManager) mcontext.getSystemService(Context.AUDIO_SERVICE);
		am.setBluetoothScoOn(false);
		am.stopBluetoothSco();
		am.setMode(AudioManager.MODE_NORMAL);
		saveHeadsetStatus(false);
	}

	/** Состояние звука гарнитуры, как его пишет BluetoothReceiver: по нему переключает виджет. */
	private void saveHeadsetStatus(boolean status) {
		PreferenceManager.getDefaultSharedPreferences(mcontext).edit().putBoolean("headset_status", status).commit();
	}
}
