/*
 * Tests the incoming and outgoing call windows by replaying phone-state and new-outgoing-call
 * broadcasts through the Calls helper and inspecting the views added to the window manager. The
 * checks cover the region, city, operator and formatted number shown for several numbers, call
 * counting in GetSQL, and the contact window. They also cover the outgoing-call confirmation flow,
 * the second-window style, the watchdog alarm, USSD completion and the close bar. Preferences are
 * written straight to the default SharedPreferences or ticked through the AutoCommand settings
 * screen before the call starts. Each test begins with Calls.newCall, because the receivers keep
 * call state in statics.
 */
package com.org.telefondatalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.org.telefondatalite.btcom.AutoCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CallOverlayTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(SelectPref.class).setup();
		// Statics left over from an earlier test's call would otherwise suppress or alter the next
		// ring.
		Calls.newCall();
	}

	@Test
	public void ringingMobileShowsOverlayAndCountsTheCall() {
		View win = Calls.ring("+79161234567");
		assertEquals("Москва и Московская обл.", Calls.text(win, R.id.aregtxt));
		assertEquals("ОператорМоб", Calls.text(win, R.id.operview));
		assertEquals("+7(916)123-45-67", Calls.text(win, R.id.txNumber));
		// Only the shape HH:MM is checked, because the value depends on the clock when the test
		// runs.
		assertTrue(Calls.text(win, R.id.textTimeNumer).matches("Время абонента: \\d\\d:\\d\\d"));
		Calls.hangUp();
		// The count is keyed by the formatted number, not the dialled one.
		assertEquals(1, new GetSQL(app).countcall("+7(916)123-45-67"));

		Calls.newCall();
		win = Calls.ring("+79161234567");
		// On the second ring from the same number, the overlay shows the count stored by the first
		// call and today's date.
		assertEquals("1", Calls.text(win, R.id.textReportwin));
		String today = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date());
		assertEquals(today, Calls.text(win, R.id.textVDate));
		Calls.hangUp();
	}

	@Test
	public void eachKindOfNumberShowsItsOwnResult() {
		// Columns: dialled number, region, city, operator, formatted number. The last two show
		// numbers that do not fit the 3-3-2-2 grouping, for example "+4420712" becoming
		// "+44(207)12".
		String[][] cases = {
				{ "+78121234567", "Санкт-Петербург", "Санкт-Петербург", "ОператорФикс", "+7(812)123-45-67" },
				{ "+74951234567", "Москва", "Москва", "ОператорМск", "+7(495)123-45-67" },
				{ "+74996301234", "Москва", "Тверской р-н", "", "+7(499)630-12-34" },
				{ "+442071234567", "Англия", "Лондон", "", "+44(207)123-45-67" },
				{ "+77272501234", "Алматинская обл.", "Алматы", "", "+77(272)501-23-4" },
				{ "+4420712", "Англия", "Лондон", "", "+44(207)12" } };
		for (String[] c : cases) {
			Calls.newCall();
			View win = Calls.ring(c[0]);
			// The dialled number is the assert message, so a failure shows which case broke.
			assertEquals(c[0], c[1], Calls.text(win, R.id.aregtxt));
			assertEquals(c[0], c[2], Calls.text(win, R.id.acitytxt));
			assertEquals(c[0], c[3], Calls.text(win, R.id.operview));
			assertEquals(c[0], c[4], Calls.text(win, R.id.txNumber));
			Calls.hangUp();
		}
	}

	@Test
	public void numberWithoutRowShowsNothing() {
		// Calls.ring returns null when no overlay with the root id was added.
		assertNull(Calls.ring("+81312345678"));
		Calls.hangUp();
	}

	@Test
	public void incomingCallTimingOutIsCountedOnce() {
		// With "checkin" false and "timeincall" set to 1, the overlay must close by itself during
		// the ringing call, before any hang-up.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("checkin", false).putInt("timeincall", 1).commit();
		Calls.ring("+79161234567");
		Calls.waitFor(() -> Calls.overlay() == null);
		// The call is still counted exactly once even though the window closed on a timeout.
		assertEquals(1, new GetSQL(app).countcall("+7(916)123-45-67"));
		Calls.hangUp();
	}

	@Test
	public void contactShowsTheContactWindow() {
		TableProvider.contact("Иван Петров");
		View win = Calls.ring("+79161234567");
		// The contact window puts each word of the name on its own line.
		assertEquals("Иван\nПетров", Calls.text(win, R.id.textfamil));
		Calls.hangUp();
	}

	@Test
	public void outgoingCallWithConfirmation() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("outYesCall", true).commit();
		// With confirmation on, the app clears the ordered broadcast's result, so dial returns
		// null and the call is held while WinOutcallActivity asks.
		assertNull(dial("+79161234567"));
		Intent confirm = shadowOf(app).getNextStartedActivity();
		assertEquals(WinOutcallActivity.class.getName(), confirm.getComponent().getClassName());
		WinOutcallActivity activity = Robolectric.buildActivity(WinOutcallActivity.class, confirm).setup().get();
		assertEquals("+79161234567", Calls.text(activity.getWindow().getDecorView(), R.id.txNumber));
		assertEquals("ОператорМоб", Calls.text(activity.getWindow().getDecorView(), R.id.operview));

		activity.findViewById(R.id.btnyes).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number re-dialled after "yes" is URI-encoded, so "+" appears as %2B.
		assertEquals("tel:%2B79161234567", call.getData().toString());
		// повторный набор проходит без вопроса, окно как после подтверждения
		assertEquals("+79161234567", dial("+79161234567"));
		assertEquals(4, ServiceWindow.flag_outcall);
		assertEquals(ServiceWindow.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		Calls.newCall();
		dial("+79161234567");
		ActivityController<WinOutcallActivity> question = Robolectric.buildActivity(WinOutcallActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		question.get().findViewById(R.id.btnno).performClick();
		assertTrue(question.get().isFinishing());
		question.pause().stop().destroy();
		// After "no" the next dial is held and asks again, just as it does after a back press
		// further down.
		assertNull(dial("+79161234567"));
		// закрыт кнопкой "назад": следующий звонок спрашивает снова
		question = Robolectric.buildActivity(WinOutcallActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		question.get().onBackPressed();
		assertTrue(question.get().isFinishing());
		question.pause().stop().destroy();
		assertNull(dial("+79161234567"));
		assertEquals(WinOutcallActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void secondWindowSetForOutgoingCalls() {
		// The db-prefixed radius and colour apply only once "dblwin" is ticked, so the outgoing
		// window must show 20 and 0xff445566, not 5 and 0xff112233.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("winRadius", 5).putInt("dbwinRadius", 20)
				.putInt("colorWin", 0xff112233).putInt("dbcolorWin", 0xff445566).commit();
		tick("dblwin");
		dial("+79161234567");
		Robolectric.buildService(ServiceWindow.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1);
		GradientDrawable shape = (GradientDrawable) Calls.overlay().getBackground();
		assertEquals(20f, shape.getCornerRadius(), 0f);
		assertEquals(0xff445566, shape.getColors()[0]);
		Calls.hangUp();
	}

	@Test
	public void watchdogRestartsTheWindowServiceThatNeverRan() {
		// Calls.send alone does not run the service, so ServiceWindow is started but never created
		// here.
		Calls.send(TelephonyManager.EXTRA_STATE_RINGING, "+79161234567");
		assertEquals(ServiceWindow.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (int i = 0; i < 2; i++) {
			shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
			shadowOf(Looper.getMainLooper()).idle();
		}
		// After two alarm firings while still ringing, ServiceWindow has been started again.
		assertEquals(ServiceWindow.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void watchdogAlarmStopsWhenTheLineIsIdle() {
		Calls.ring("+79161234567");
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		// The watchdog repeats every 3000 ms.
		assertEquals(3000, alarm.getIntervalMs());
		// Fired while the shadow call state is still idle, so the alarm shows the call-ended toast
		// and cancels itself.
		shadowOf(am).fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Звонок завершён", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(am).peekNextScheduledAlarm());
		Calls.hangUp();
	}

	@Test
	public void ussdCodeGetsItsHash() {
		// A code starting with "*" and lacking "#" gets "#" appended to the result data.
		assertEquals("*100#", dial("*100"));
	}

	@Test
	public void closeButtonClosesTheBar() {
		tick("btnshow");
		View win = Calls.ring("+79161234567");
		View bar = null;
		// The bar is a separate window from the overlay, found by the view that contains
		// imageCloseWin.
		for (View v : Calls.views()) {
			if (v.findViewById(R.id.imageCloseWin) != null) bar = v;
		}
		View close = bar.findViewById(R.id.imageCloseWin);
		// The close view responds to a raw ACTION_UP touch, not to performClick.
		close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertFalse(Calls.views().contains(bar));
		// After the bar closes, the overlay stays but shrinks to a width of 1 and keeps the
		// TYPE_SYSTEM_ERROR window type.
		assertEquals(1, ((WindowManager.LayoutParams) win.getLayoutParams()).width);
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, ((WindowManager.LayoutParams) win.getLayoutParams()).type);
		Calls.hangUp();
	}

	/** Флажок на экране настроек связи (стартовый экран, плитка связи, "Настройки связи"). */
	private void tick(String key) {
		// AutoCommand is opened here, so System.exit from app code must throw rather than stop the
		// JVM.
		ExitTrap.install();
		AutoCommand auto = (AutoCommand) Screens.tile(R.id.LinearAuto);
		Screens.click(auto.getWindow().getDecorView(), "Настройки связи");
		Screens.clickPreference((PreferenceActivity) Screens.next(auto).get(), key);
		// Clicking toggles the flag, so this only holds if the key was false before the call.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, false));
	}

	/** Набор номера: упорядоченная рассылка, как у системы; возвращает итоговый номер. */
	private String dial(String number) {
		// "unset" tells apart a final receiver that never ran from a result that the app set to
		// null.
		final String[] result = { "unset" };
		// The initial data is the dialled number, the app's receivers may change or clear it, and
		// the final receiver reads what is left.
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
				.putExtra(Intent.EXTRA_PHONE_NUMBER, number), null, new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						result[0] = getResultData();
					}
				}, null, 0, number, null);
		// Both the app's receiver and the final receiver run only while the looper is idled, so
		// result[0] is read only after that.
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}
}
