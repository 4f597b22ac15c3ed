package com.org.telefondatalite.btcom;

import android.app.Activity;

/**
 * Выбор панели из списка устройств; результат - адрес и имя устройства.
 */
public class DeviceListActivity extends Activity {
	/**
	 * Extra keys for the chosen device's address and name in the result intent.
	 */
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
	public static final String EXTRA_DEVICE_NAME = "device_name";
}
