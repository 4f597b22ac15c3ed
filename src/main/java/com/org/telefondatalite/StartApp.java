/*
 * When the start button is tapped, asks at runtime for every permission the app declares in its
 * manifest. The screen closes as soon as the system reports the result.
 */
package com.org.telefondatalite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

/**
 * Запрос разрешений приложения (Android 6 и новее).
 */
public class StartApp extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_app);
		findViewById(R.id.btstart_app).setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		try {
			// все разрешения из манифеста; обычные система даёт сама
			String[] permissions = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions;
			requestPermissions(permissions, 1);
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package info cannot be read, the screen simply closes without
			// asking.
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Finishes for any answer, granted or denied; the request code 1 from onClick is not
		// checked.
		finish();
	}
}
