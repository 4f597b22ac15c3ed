package com.org.telefondatalite;

/**
 * Test application: the test itself records the store as the installer, then App's check runs.
 */
public class TestApp extends App {

	@Override
	public void onCreate() {
		// Set before super.onCreate() so App's check already sees this installer.
		getPackageManager().setInstallerPackageName(getPackageName(), "com.android.vending");
		super.onCreate();
	}
}
