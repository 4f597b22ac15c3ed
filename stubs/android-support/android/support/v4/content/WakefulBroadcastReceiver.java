/*
 * Stand-in for the Android support library's WakefulBroadcastReceiver (the support library is not
 * served here). BluetoothReceiver only extends it and calls none of its members, so it is a plain
 * BroadcastReceiver. Built with the main code (pom.xml adds stubs/android-support as a source root).
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;

/**
 * Empty, unlike the support class with startWakefulService and completeWakefulIntent.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
}
