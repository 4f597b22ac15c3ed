/*
 * Drives the home screen widget through Robolectric's widget shadow: setUp creates one InfoWidget
 * from the widgetmain layout, and each test reads the text and image resources of its views or
 * clicks them. A click runs the widget's pending intent; the helper then idles the main looper so
 * the broadcasts and updates it starts have run before the checks. Started screens are read one by
 * one from the application's queue of started activities, and choices are checked in the default
 * SharedPreferences.
 */
package com.org.telefondatalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.org.telefondatalite.btcom.AutoCommand;
import com.org.telefondatalite.btcom.BluetoothReceiver;
import com.org.telefondatalite.btcom.BtComServ;
import com.org.telefondatalite.btcom.BtHead;
import com.org.telefondatalite.widget.InfoWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private Application app;
	private ShadowAppWidgetManager widgets;
	private int id;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// The widget id is kept for getViewFor, which returns the views for that widget as last
		// updated.
		id = widgets.createWidget(InfoWidget.class, R.layout.widgetmain);
	}

	@Test
	public void updateDrawsTheTextAndImages() {
		// With no link yet the first update shows the off text, speech on and the headset off.
		assertEquals("Связь выключена", Calls.text(widget(), R.id.textWidget));
		assertEquals(R.drawable.speak_on, image(R.id.imgspeak));
		assertEquals(R.drawable.headset_widget_off, image(R.id.ImageHeadset));
	}

	@Test
	public void tapsOpenTheStartScreenToggleSpeechAndReachTheHeadset() {
		tap(R.id.imgwidget);
		assertEquals(SelectPref.class.getName(), started());

		tap(R.id.imgspeak);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("speakPhone", true));
		// The speech tap turns speakPhone off and redraws the widget with the off icon.
		assertEquals(R.drawable.speak_off, image(R.id.imgspeak));

		// связь выключена и гарнитура не выбрана: экран связи, затем экран гарнитуры
		tap(R.id.ImageHeadset);
		// With no link and no headset chosen, one tap starts two screens; their order is not
		// fixed, so they are compared as sets.
		assertEquals(new HashSet<>(Arrays.asList(AutoCommand.class.getName(), BtHead.class.getName())),
				new HashSet<>(Arrays.asList(started(), started())));
	}

	@Test
	public void linkStateFromTheServiceIsShown() {
		// The Bluetooth receiver is enabled before the service's update, so the text the service
		// sends reaches the widget.
		app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, BluetoothReceiver.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		BtComServ.updateWidgets(app, "Connect to: Panel");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Connect to: Panel", Calls.text(widget(), R.id.textWidget));

		// обновление без имени связи: связи нет
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, InfoWidget.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Not connect.", Calls.text(widget(), R.id.textWidget));
	}

	@Test
	public void headsetTapsSwitchTheChosenHeadsetBothWays() {
		BluetoothDevice headset = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
		shadowOf(headset).setName("Гарнитура");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The adapter is enabled and the headset bonded under the name stored in bthname, so the
		// taps can find the chosen device.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(headset)));
		// гарнитура выбрана и подключена (так пишет BluetoothReceiver)
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("bthname", "Гарнитура")
				.putBoolean("headset_status", true).commit();
		// Taps start from a connected state and go off, on, off; after each tap the stored status
		// must be true only when the icon is on.
		int[] icons = { R.drawable.headset_widget_off, R.drawable.headset_widget_on, R.drawable.headset_widget_off };
		for (int icon : icons) {
			tap(R.id.ImageHeadset);
			assertEquals(icon == R.drawable.headset_widget_on,
					PreferenceManager.getDefaultSharedPreferences(app).getBoolean("headset_status", false));
			assertEquals(icon, image(R.id.ImageHeadset));
		}
	}

	private View widget() {
		return widgets.getViewFor(id);
	}

	private int image(int view) {
		// Reads the drawable resource id the image was created from, so icons are compared by
		// resource, not by bitmap.
		return shadowOf(((ImageView) widget().findViewById(view)).getDrawable()).getCreatedFromResId();
	}

	private void tap(int view) {
		widget().findViewById(view).performClick();
		// Idling runs the broadcast from the click and the widget update it posts before the
		// caller checks the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String started() {
		// Each call takes one intent from the queue, so calling it twice reads two different
		// started screens.
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}
}
