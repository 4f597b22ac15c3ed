/*
 * Drives a home-screen widget that shows a connection name and two toggle icons, one for spoken
 * output and one for the headset, and routes widget taps back to itself as broadcasts. Most widget
 * state lives in static fields that updateWidget refills from the default SharedPreferences before
 * every redraw, so the preferences hold the real values and the fields act as a cache. onReceive
 * dispatches on the intent action: it opens settings screens, stores a connection name sent with
 * an update broadcast, flips the speech flag, or connects or disconnects the headset, and then
 * always redraws every instance. onUpdate also rechecks whether BluetoothReceiver is enabled, and
 * that result chooses the widget's text.
 */
package com.org.telefondatalite.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.org.telefondatalite.R;
import com.org.telefondatalite.SelectPref;
import com.org.telefondatalite.btcom.AutoCommand;
import com.org.telefondatalite.btcom.BluetoothReceiver;
import com.org.telefondatalite.btcom.BtHead;
import com.org.telefondatalite.btcom.btheadset.BTfunction;
import com.org.telefondatalite.ntspeak.SpeeakSetting;

public class InfoWidget extends AppWidgetProvider {

	/**
	 * Custom actions set on explicit intents to this class and matched by string in onReceive.
	 */
	private static String ACTION_WIDGET_REFRESH = "ActionReceiverRefresh";
	private static String ACTION_WIDGET_SPEECH = "ActionReceiverSpeech";
	private static String ACTION_WIDGET_BLUETOOTH = "ActionReceiverBluetooth";
	private static String ACTION_WIDGET_HEADSET = "ActionReceiverHeadset";
	private static String ACTION_WIDGET_SPEAKPHONE = "ActionReceiverSpeakPhone";
	/**
	 * These statics are shared by every provider instance. Each broadcast may get a fresh
	 * instance, so state is kept here or in preferences, and it lasts in memory only while the
	 * process does.
	 */
	static boolean speakPhone = true;
	static boolean smsSpeak = true;
	public static boolean spHeadset = false;
	public static String connectWiget = " ";
	public static boolean batShow = false;
	public static boolean zarad = false;
	public static int procentBat = 100;
	public static int countConnect=0;
	public static boolean startconnect=false;
	private static boolean brecive = true;

	/**
	 * Reports whether BluetoothReceiver is explicitly enabled in the package manager. Only
	 * COMPONENT_ENABLED_STATE_ENABLED yields true; the default manifest state and every other
	 * state leave retv false.
	 */
	private boolean getRecive(Context context) {

		boolean retv = false;
		ComponentName comp = new ComponentName(context,
				BluetoothReceiver.class);

		int enable = context.getPackageManager().getComponentEnabledSetting(comp);

		if (enable == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
			retv = true;
		}
		if (enable == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
			retv = false;
		}
		return retv;

	}

	/**
	 * Builds a bare widgetmain layout with no text, icons or click intents set, and pushes it
	 * first to each instance one by one and then to all ids at once.
	 */
	public static void showPrbar(Context context, int mProgressStatus,
			boolean show) {

		ComponentName thisWidget = new ComponentName(context, InfoWidget.class);

		AppWidgetManager manager = AppWidgetManager.getInstance(context);

		int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widgetmain);

		for (int widgetId : appWidgetIds) {
			try {
				manager.updateAppWidget(widgetId, views);
			} catch (Exception e) {
			}

		}

		manager.updateAppWidget(appWidgetIds, views);

	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		final SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		SpeeakSetting prd = new SpeeakSetting();

		boolean headsetOn = mySharedPreferences
				.getBoolean("headset_status", false);

		// The stored headset flag is passed straight to updateHeadset when the first widget is
		// added.
		prd.updateHeadset(context, headsetOn);

		updateWidget(context);

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// brecive is refreshed only here, and it starts as true. Other redraws reuse the last
		// value, so the widget shows the connection name until the first update finds the receiver
		// not enabled.
		brecive = getRecive(context);

		updateWidget(context);

	}

	public static void updateWidget(Context context) {

		ComponentName thisWidget = new ComponentName(context, InfoWidget.class);

		AppWidgetManager manager = AppWidgetManager.getInstance(context);

		int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);

		loadPreferences(context);

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widgetmain);

		// When the receiver is not enabled, the widget shows the fixed auto103 string instead of
		// the stored connection name.
		if (!brecive) {
			views.setTextViewText(R.id.textWidget,
					context.getString(R.string.auto103));
		} else {
			views.setTextViewText(R.id.textWidget, connectWiget);
		}

		// update button Speak
		if (speakPhone) {
			views.setImageViewResource(R.id.imgspeak, R.drawable.speak_on);
		} else {
			views.setImageViewResource(R.id.imgspeak, R.drawable.speak_off);
		}

		// update button Headset
		if (spHeadset) {
			views.setImageViewResource(R.id.ImageHeadset,
					R.drawable.headset_widget_on);
		} else {
			views.setImageViewResource(R.id.ImageHeadset,
					R.drawable.headset_widget_off);
		}

		// This first push happens before any click intents are attached. A failure for one id is
		// swallowed so the remaining ids still get updated.
		for (int widgetId : appWidgetIds) {
			try {
				manager.updateAppWidget(widgetId, views);
			} catch (Exception e) {
			}

		}

		// click widget
		Intent activ = new Intent(context, InfoWidget.class);
		activ.setAction(ACTION_WIDGET_REFRESH);
		// All PendingIntents use request code 0 but carry different actions, so the system treats
		// them as distinct and each tap delivers its own action to onReceive.
		PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context,
				0, activ, 0);

		views.setOnClickPendingIntent(R.id.imgwidget, actionPendingIntent);

		// button speakphone
		Intent active1 = new Intent(context, InfoWidget.class);
		active1.setAction(ACTION_WIDGET_SPEECH);
		PendingIntent actionPendingIntentSpeech = PendingIntent.getBroadcast(
				context, 0, active1, 0);

		views.setOnClickPendingIntent(R.id.imgspeak, actionPendingIntentSpeech);

		// button speakphone (not bound to a view)
		Intent activeSpeakPhone = new Intent(context, InfoWidget.class);
		activeSpeakPhone.setAction(ACTION_WIDGET_SPEAKPHONE);

		// button headset

		Intent active2 = new Intent(context, InfoWidget.class);
		active2.setAction(ACTION_WIDGET_HEADSET);
		PendingIntent actionPendingIntentheadset = PendingIntent.getBroadcast(
				context, 0, active2, 0);

		views.setOnClickPendingIntent(R.id.ImageHeadset,
				actionPendingIntentheadset);

		// button bluetooth settg (not bound to a view)
		Intent active3 = new Intent(context, InfoWidget.class);
		active3.setAction(ACTION_WIDGET_BLUETOOTH);

		// This is the only push in this method that carries the click handlers set above.
		manager.updateAppWidget(appWidgetIds, views);

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		if (intent.getAction().equals(ACTION_WIDGET_REFRESH)) {

			Intent insetting = new Intent();
			insetting.setClass(context, SelectPref.class);
			insetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(insetting);

		}

		// Получим состояние подключение
		if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

			String namec = intent.getStringExtra("nameConnect");

			// A null extra, as in a system update broadcast, stores the fixed text "Not connect.".
			// Saving must come before updateWidget, because updateWidget calls loadPreferences,
			// which would otherwise overwrite connectWiget with the older stored value.
			if (namec != null) {
				connectWiget = namec;
				saveConnect(context);

			} else {

				connectWiget = "Not connect.";
				saveConnect(context);

			}

			updateWidget(context);
			super.onReceive(context, intent);

		}

		if (intent.getAction().equals(ACTION_WIDGET_BLUETOOTH)) {

			Intent insetting = new Intent();
			insetting.setClass(context, AutoCommand.class);
			insetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(insetting);
		}

		if (intent.getAction().equals(ACTION_WIDGET_SPEECH)) {
			// The flag is read from preferences rather than from the static field, then inverted
			// and committed. For example, stored true or missing becomes false. The final
			// updateWidget reloads it and swaps the icon.
			speakPhone = mySharedPreferences.getBoolean("speakPhone", true);

			speakPhone = !speakPhone;

			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putBoolean("speakPhone", speakPhone);
			editor.commit();

			SpeeakSetting prd = new SpeeakSetting();
			prd.updateWidgets(context);
		}

		if (intent.getAction().equals(ACTION_WIDGET_HEADSET)) {

			// если не разрешено замущения
			if (!getRecive(context)) {

				Intent intentn = new Intent();
				intentn.setClass(context, AutoCommand.class);
				intentn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentn);

				Toast.makeText(context, "Запустите service",
						Toast.LENGTH_SHORT).show();

			}

			spHeadset = mySharedPreferences.getBoolean("headset_status", false);

			BTfunction btfun = new BTfunction(context);

			// The stored headset flag picks the direction: on means disconnect and off means
			// connect. Only a connectBT result of 0 opens the BtHead screen.
			if (spHeadset) {

				btfun.disconnectBT();

			} else {

				int connect = btfun.connectBT();

				if (connect == 0) {
					Intent insetting = new Intent();
					insetting.setClass(context, BtHead.class);
					insetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(insetting);
				}

			}

		}

		// This runs for every action, including ones this class does not handle, so any broadcast
		// reaching the provider redraws all instances.
		updateWidget(context);

		super.onReceive(context, intent);

	}

	/**
	 * Values that other code assigns to these static fields are replaced here on every redraw. The
	 * fallback "not connect" applies only when nothing has been saved yet.
	 */
	private static void loadPreferences(Context context) {
		// Load the last saved widget state.
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		speakPhone = mySharedPreferences.getBoolean("speakPhone", true);
		connectWiget = mySharedPreferences.getString("connectWiget",
				"not connect");

		spHeadset = mySharedPreferences.getBoolean("headset_status", false);
	}

	/**
	 * Persists the current connectWiget so that later redraws, which reload it in loadPreferences,
	 * keep showing it.
	 */
	protected void saveConnect(Context updateContext) {

		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(updateContext);
		SharedPreferences.Editor editor = mySharedPreferences.edit();

		editor.putString("connectWiget", connectWiget);
		editor.commit();

	}
}
