/*
 * Drives the Bluetooth side of the app through Robolectric shadows. The shadows stand in for a
 * bonded headset and a control panel. The panel test opens BtComServ's server socket and writes
 * text commands into the socket's input feeder. It then reads the phone's replies from the output
 * sink and checks the volume changes, the started activities, the caller-info message and the SMS
 * message. Other tests drive the AutoCommand and BtHead screens. They also send ACL broadcasts and
 * check the receiver state, preferences and services that result. setUp installs ExitTrap and
 * resets BtComServ's statics first, because starting the link makes the app call System.exit.
 */
package com.org.telefondatalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothA2DPService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSCOService;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.org.telefondatalite.btcom.AcceptCallActivity;
import com.org.telefondatalite.btcom.AutoCommand;
import com.org.telefondatalite.btcom.BluetoothConnectService;
import com.org.telefondatalite.btcom.BluetoothReceiver;
import com.org.telefondatalite.btcom.BtComServ;
import com.org.telefondatalite.btcom.BtHead;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

	/**
	 * Fields are refilled by setUp before each test, except fromPhone, which gathers the whole
	 * test's replies.
	 */
	private Application app;
	private SharedPreferences prefs;
	private BluetoothDevice headset;
	private BluetoothDevice panel;
	private final StringBuilder fromPhone = new StringBuilder();

	@Before
	public void setUp() {
		// ExitTrap must be in place before any screen can reach System.exit, or the JVM running
		// the tests would end.
		ExitTrap.install();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// новый процесс связи
		BtComServ.mChatService = null;
		// Together with the null mChatService, this makes each test begin as if in a fresh process
		// with no link running.
		BtComServ.startflag = true;
		headset = device("00:11:22:33:44:66", "Гарнитура");
		panel = device("00:11:22:33:44:55", "Panel");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// Both devices are bonded, so either can be chosen or can connect. The set gives them no
		// fixed order.
		shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(headset, panel)));
	}

	@Test
	public void panelLinkSpeaksTheTextProtocol() throws Exception {
		Robolectric.buildActivity(SelectPref.class).setup();
		Robolectric.buildService(BtComServ.class).create().startCommand(0, 1);
		// The service keeps its server socket private, so reflection is used to reach the shadow
		// that can fake an incoming connection.
		BluetoothServerSocket server = ReflectionHelpers.getField(BtComServ.mChatService, "mServerSocket");
		BluetoothSocket socket = shadowOf(server).deviceConnected(panel);
		// Waits until the service reports state 3, with the main looper drained on each try.
		Calls.waitFor(() -> idle() && BtComServ.mChatService.getState() == 3);

		assertTrue(ask(socket, "@test", "@ack"));
		// The second exchange only passes if the first reply was received, because ask blocks on
		// each reply in turn.
		assertTrue(ask(socket, "@tt", "#12$#15$"));

		// громкая связь вкл./выкл.: громкость звонка возвращается
		audio().setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		send(socket, "#3$");
		// The waits use a strict inequality and then equality, so they only pass once the phone
		// has raised the ring volume and then restored it to 3.
		Calls.waitFor(() -> idle() && audio().getStreamVolume(AudioManager.STREAM_RING) > 3);
		send(socket, "#4$");
		Calls.waitFor(() -> idle() && audio().getStreamVolume(AudioManager.STREAM_RING) == 3);

		// The digits after "#16$" come back unencoded in the tel: URI, unlike the outgoing-call
		// path in CallOverlayTest, which yields tel:%2B….
		send(socket, "#16$+79161234567");
		Intent call = nextActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+79161234567", call.getData().toString());
		send(socket, "#2$");
		assertEquals(AcceptCallActivity.class.getName(), nextActivity().getComponent().getClassName());

		// Static call state must be reset before each simulated ring, or the receiver treats the
		// ring as part of the earlier call.
		Calls.newCall();
		Calls.ring("+79161234567");
		// The reply carries the formatted number, operator, a code and the region, matching what
		// the overlay shows for the same number.
		assertTrue(received(socket, "#7$#1@+7(916)123-45-67#2@ОператорМоб#3@7#4@Москва и Московская обл."));
		Calls.hangUp();
		// The SMS reply must follow the hang-up, and received searches every reply gathered so
		// far.
		Calls.sms();
		assertTrue(received(socket, "#8$#1@+7. 916. 123. 45. 67#20@How are you?#19@3#22@"));
	}

	@Test
	public void autoCommandStartsAndStopsTheLink() {
		startLink();
		// startLink leaves the BluetoothReceiver component enabled, and the stop button further
		// down disables it again.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());

		AutoCommand auto = (AutoCommand) Screens.tile(R.id.LinearAuto);
		audio().setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		Screens.click(auto.getWindow().getDecorView(), "Громкая связь: вкл.");
		// Turning loudspeaker mode on sets the ring volume to its maximum; turning it off restores
		// the 3 that was set just before.
		assertEquals(audio().getStreamMaxVolume(AudioManager.STREAM_RING), audio().getStreamVolume(AudioManager.STREAM_RING));
		Screens.click(auto.getWindow().getDecorView(), "Громкая связь: выкл.");
		assertEquals(3, audio().getStreamVolume(AudioManager.STREAM_RING));
		auto.findViewById(R.id.stopService).performClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());

		// настройки связи: запрос разрешений приложения
		Screens.click(auto.getWindow().getDecorView(), "Настройки связи");
		PreferenceActivity settings = (PreferenceActivity) Screens.next(auto).get();
		// clickPreference yields the intent the "preferapp" preference would start, and that
		// intent is used to build StartApp directly.
		StartApp start = (StartApp) Robolectric.buildActivity(StartApp.class,
				Screens.clickPreference(settings, "preferapp")).setup().get();
		start.findViewById(R.id.btstart_app).performClick();
		assertTrue(Arrays.asList(shadowOf(start).getLastRequestedPermission().requestedPermissions)
				.contains("android.permission.READ_PHONE_STATE"));
	}

	@Test
	public void chosenHeadsetFollowsItsConnectionAndAnotherDeviceStartsTheLink() {
		BtHead head = (BtHead) Screens.tile(R.id.LinearHeadsetbt);
		Screens.click(head.getWindow().getDecorView(), "Выбрать гарнитуру");
		idle();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// The list order follows the bonded set, which has no fixed order, so the index is picked
		// by comparing the first item's text.
		shadowOf(choose).clickOnItem("Гарнитура".equals(choose.getListView().getAdapter().getItem(0)) ? 0 : 1);
		assertEquals("Гарнитура", prefs.getString("bthname", ""));
		assertEquals("Гарнитура: Гарнитура",
				((TextView) head.findViewById(R.id.textViewheadset)).getText().toString());

		// перезапуск Bluetooth не держит экран, адаптер снова включается
		long start = System.nanoTime();
		Screens.click(head.getWindow().getDecorView(), "Перезапустить Bluetooth");
		// The restart must return within 0.5 s, so a blocking wait for the adapter inside the
		// click handler would fail here.
		assertTrue(System.nanoTime() - start < 500_000_000L);
		Calls.waitFor(() -> BluetoothAdapter.getDefaultAdapter().isEnabled());

		startLink();
		acl(BluetoothDevice.ACTION_ACL_CONNECTED, headset);
		assertTrue(prefs.getBoolean("headset_status", false));
		acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, headset);
		// The default in this assert is true, so it only passes if the disconnect really wrote
		// false.
		assertFalse(prefs.getBoolean("headset_status", true));

		// startflag is set again to act as a new process, since startLink's exit was trapped and
		// the process did not end.
		BtComServ.startflag = true;
		// A connect from a device other than the chosen headset starts BtComServ and stores that
		// device's name under "btname".
		acl(BluetoothDevice.ACTION_ACL_CONNECTED, panel);
		assertEquals(BtComServ.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("Panel", prefs.getString("btname", ""));

		// связь уже идёт: второй службы нет, процесс не завершается
		BtComServ.startflag = true;
		// A non-null mChatService stands for a link that is already running, so the same broadcast
		// must not start a second service.
		BtComServ.mChatService = new BluetoothConnectService(app, new Handler(Looper.getMainLooper()));
		acl(BluetoothDevice.ACTION_ACL_CONNECTED, panel);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void profileProxiesCloseWithoutABinding() {
		// система отвергает отвязку соединения, которое не было привязано
		shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
		new BluetoothSCOService(app, null).close();
		new BluetoothA2DPService(app, null).close();
	}

	private AudioManager audio() {
		return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	}

	/** Связь с панелью включается на экране AutoCommand; процесс после этого завершается. */
	private void startLink() {
		AutoCommand auto = (AutoCommand) Screens.tile(R.id.LinearAuto);
		// If the click returns normally, no exception is thrown and startLink simply ends; if it
		// throws, the cause chain must end in ExitTrap's SecurityException.
		try {
			auto.findViewById(R.id.startService).performClick();
		} catch (IllegalStateException exit) {
			// System.exit после включения приёмника
			assertTrue(exit.getCause().getCause() instanceof SecurityException);
		}
	}

	private int receiverState() {
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BluetoothReceiver.class));
	}

	private void acl(String action, BluetoothDevice device) {
		// The broadcast is only delivered once the main looper is idled, so callers can read
		// preferences right after acl returns.
		app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle();
	}

	private static BluetoothDevice device(String address, String name) {
		// Both devices are given the wearable-headset class, so they differ only by address and
		// name.
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
				ClassParameter.from(int.class, BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET)));
		return device;
	}


	/**
	 * Returns true so it can sit first in a && chain inside waitFor conditions, draining the
	 * looper on every poll.
	 */
	private static boolean idle() {
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	private Intent nextActivity() {
		// Peek leaves the intent queued while polling; the get on the next line then removes it,
		// so each call returns a new activity.
		Calls.waitFor(() -> idle() && shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	/** Команда панели: одна запись - одна команда. */
	private static void send(BluetoothSocket socket, String command) throws IOException {
		// Each command is one write followed by a flush, so the service reads it as its own chunk.
		shadowOf(socket).getInputStreamFeeder().write(command.getBytes(StandardCharsets.UTF_8));
		shadowOf(socket).getInputStreamFeeder().flush();
	}

	private boolean ask(BluetoothSocket socket, String command, String reply) throws IOException {
		send(socket, command);
		return received(socket, reply);
	}

	/** Ответы телефона могут прийти слитно, поэтому копятся. */
	private boolean received(BluetoothSocket socket, String text) {
		// The sink holds bytes the app wrote to the socket; reading them removes them, so they are
		// kept in fromPhone.
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		Calls.waitFor(() -> {
			idle();
			try {
				// Drains everything available on each poll, since one reply may arrive in several
				// pieces or several replies in one.
				while (sink.available() > 0) {
					byte[] buf = new byte[sink.available()];
					int n = sink.read(buf);
					fromPhone.append(new String(buf, 0, n, StandardCharsets.UTF_8));
				}
			} catch (IOException e) {
				// A read error counts as "not yet", so waitFor keeps polling until its limit.
				return false;
			}
			// The search covers all text received since the test began, so a reply that arrived
			// early still matches, and so does a repeated one.
			return fromPhone.indexOf(text) >= 0;
		});
		// Always true: when the text never arrives, the assert inside waitFor fails the test
		// first.
		return true;
	}
}
