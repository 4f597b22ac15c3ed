/*
 * Replays a call the way the system would: phone-state broadcasts, followed by starting the
 * ServiceWindow that the receiver asked for. The added windows are read back from the shadow
 * window manager. ring sends RINGING and then creates and starts the service from the next
 * started-service intent, so it consumes that intent. hangUp sends IDLE and waits until the
 * overlay it saw is gone. waitFor is the shared polling loop, used here and by other tests for
 * work done on background threads.
 */
package com.org.telefondatalite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.org.telefondatalite.alarm.AlarmReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** Звонок, как его ведёт система: рассылки состояния линии и запуск службы окна. */
final class Calls {

	/** На устройстве процесс завершается после каждого звонка, и статики начинаются заново. */
	static void newCall() {
		PhoneStateBroadcastReceiver.startring = true;
		PhoneStateBroadcastReceiver.startcheckout = true;
		PhoneStateBroadcastReceiver.outWinstart = 0;
		PhoneStateBroadcastReceiver.rincall = false;
		ServiceWindow.indServ = 0;
		ServiceWindow.ocvisiblewin = true;
		ServiceWindow.dbWin = false;
		AlarmReceiver.runserv = true;
		((App) RuntimeEnvironment.getApplication()).setspeechStop(false);
	}

	static View ring(String number) {
		send(TelephonyManager.EXTRA_STATE_RINGING, number);
		// The service intent comes from the application's started-service queue, so a ring that
		// started no service leaves nothing to build from.
		Robolectric.buildService(ServiceWindow.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		return overlay();
	}

	/** Последнее добавленное инфо окно. */
	static View overlay() {
		View win = null;
		for (View v : views()) {
			// The loop keeps the last match, so after repeated rings the newest overlay is
			// returned.
			if (v.getId() == R.id.toast_layout_root) win = v;
		}
		return win;
	}

	static void hangUp() {
		// The overlay is captured before IDLE is sent; if there was none, contains(null) is false
		// and the wait passes at once.
		View win = overlay();
		send(TelephonyManager.EXTRA_STATE_IDLE, null);
		waitFor(() -> !views().contains(win));
	}

	static void send(String state, String number) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<View> views() {
		// Pending window adds and removes only apply once the looper is idled, so the list is read
		// after that.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowWindowManagerImpl wm = Shadow.extract(
				RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	/** Ждёт поток DoIncrement (он проверяет состояние звонка каждые 0,5 с). */
	static void waitFor(java.util.function.BooleanSupplier done) {
		// The wait polls up to 60 times with 100 ms apart, about 6 s in total, before giving up.
		for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		// A condition still false after the last try fails the calling test here.
		assertTrue(done.getAsBoolean());
		try {
			// Each successful wait costs another 300 ms after the condition first holds.
			Thread.sleep(300);
		} catch (InterruptedException e) {
		}
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Сообщение от +79161234567 с текстом "How are you?" (PDU SMS-DELIVER). */
	static void sms() {
		String hex = "00040B919761214365F70000208062917314080CC8F71D14969741F977FD07";
		// Each pair of hex digits becomes one byte, so the array is half the string's length.
		byte[] pdu = new byte[hex.length() / 2];
		for (int i = 0; i < pdu.length; i++) {
			pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu }));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
