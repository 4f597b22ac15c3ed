/*
 * Robolectric tests that open the app's settings screens through the start screen's window-view
 * dialog, drive their controls, and check what each screen writes to the default
 * SharedPreferences. Several tests then ring a number through Calls and check that the overlay
 * shown for the call reads those stored values back. Most tests begin with open, which picks one
 * dialog item and returns the controller of the screen that item started. Tests that ring end with
 * Calls.hangUp, and setUp runs Calls.newCall before every test.
 */
package com.org.telefondatalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.org.telefondatalite.preference.FontSize;
import com.org.telefondatalite.preference.LogoSize;
import com.org.telefondatalite.preference.TimeShow;
import com.org.telefondatalite.preference.WinPosicTest;
import com.org.telefondatalite.setting.SettingMessag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;

@RunWith(RobolectricTestRunner.class)
public class WindowSettingsTest {

	/**
	 * Default preference store of the application; the tests read from it what the screens saved
	 * and what the overlay later reads back.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		Calls.newCall();
	}

	@Test
	public void eachScreenOpensFromTheStartScreenInEachMode() {
		open(1);
		View preview = Calls.overlay();
		assertEquals("1.03.2015", Calls.text(preview, R.id.textVDate));
		assertEquals("22:14:05", Calls.text(preview, R.id.textVtime));

		// Index i is the dialog item that opens screens[i], so items 0 to 3 open SettingMessag, 4
		// and 5 open WinPosicTest, 6 opens TimeShow and 7 opens FontSize.
		Class<?>[] screens = { SettingMessag.class, SettingMessag.class, SettingMessag.class,
				SettingMessag.class, WinPosicTest.class, WinPosicTest.class, TimeShow.class, FontSize.class };
		for (int i = 0; i < screens.length; i++) {
			Activity screen = open(i).get();
			assertEquals(screens[i], screen.getClass());
		}
		// Items set static mode fields that are overwritten on each open: item 3 gives
		// selectsetting 1 with dbWindow true, item 0 gives 0 with dbWindow false, and item 7 gives
		// selectfontsize 3.
		open(3);
		assertEquals(1, SettingMessag.selectsetting);
		assertTrue(SettingMessag.dbWindow);
		open(0);
		assertEquals(0, SettingMessag.selectsetting);
		assertTrue(!SettingMessag.dbWindow);
		open(5);
		assertTrue(WinPosicTest.dbWindow);
		open(7);
		assertEquals(3, FontSize.selectfontsize);
	}

	@Test
	public void colourChosenWithOkIsStoredAndUsedByTheNextOverlay() {
		// Each mode keeps its own key: item 0 with a touch at the top of the square (depth 0)
		// stores white under colorWin, and item 2 with a touch at the bottom (depth 1) stores
		// black under dbcolorWin.
		pickWindowColour(0, 0f);
		assertEquals(0xFFFFFFFF, prefs.getInt("colorWin", 0));
		pickWindowColour(2, 1f);
		assertEquals(0xFF000000, prefs.getInt("dbcolorWin", 0));

		// The overlay's first gradient colour is white, so it used colorWin and not the black
		// stored under dbcolorWin just after.
		View win = Calls.ring("+79161234567");
		assertEquals(0xFFFFFFFF, ((GradientDrawable) win.getBackground()).getColors()[0]);
		Calls.hangUp();
	}

	@Test
	public void fontChosenInSelectFontIsStoredAndLoadedByTheOverlay() {
		SettingMessag setting = (SettingMessag) open(0).get();
		setting.findViewById(R.id.BtnText).performClick();
		// Robolectric records started activities without launching them, so SelectFont is built by
		// hand from the captured intent.
		Intent font = shadowOf(setting).getNextStartedActivity();
		assertEquals(SelectFont.class.getName(), font.getComponent().getClassName());
		SelectFont select = Robolectric.buildActivity(SelectFont.class, font).setup().get();
		((Spinner) select.findViewById(R.id.spinner)).setSelection(9);
		// Idling the main looper lets the spinner's selection callback run before the save button
		// is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		Screens.click(select.getWindow().getDecorView(), "Сохранить");
		assertEquals("Baltica Bold", prefs.getString("fontname0", ""));

		View win = Calls.ring("+79161234567");
		// The typeface shadow keeps its font description, so the family name shows the asset path
		// that fontname0 led to.
		ShadowLegacyTypeface face = Shadow.extract(((TextView) win.findViewById(R.id.txNumber)).getTypeface());
		assertEquals("font/Baltica Bold.ttf", face.getFontDescription().getFamilyName());
		Calls.hangUp();
	}

	@Test
	public void displayTimeIsStoredAndFollowedByTheOverlay() {
		ActivityController<? extends Activity> controller = open(6);
		TimeShow time = (TimeShow) controller.get();
		time.findViewById(R.id.CheckBoxIncall).performClick();
		SeekBar bar = (SeekBar) time.findViewById(R.id.SeekBarinCall);
		// Progress 0 followed by a touch is stored as 5 once pause and stop run, and the reopened
		// screen shows progress 0 again.
		bar.setProgress(0);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		controller.pause().stop();
		assertEquals(5, prefs.getInt("timeincall", 0));
		assertTrue(!prefs.getBoolean("checkin", true));

		time = (TimeShow) open(6).get();
		assertEquals(0, ((SeekBar) time.findViewById(R.id.SeekBarinCall)).getProgress());

		Calls.ring("+79161234567");
		assertEquals(10, ServiceWindow.stoptime);
		Calls.hangUp();
	}

	@Test
	public void dragInWinPosicTestStoresThePosition() {
		String[][] keys = { { "intXPosition", "intYPosition" }, { "dbintXPosition", "dbintYPosition" } };
		for (int mode = 0; mode < 2; mode++) {
			WinPosicTest posic = (WinPosicTest) open(4 + mode).get();
			DisplayMetrics screen = new DisplayMetrics();
			posic.getWindowManager().getDefaultDisplay().getMetrics(screen);
			// The touch lands 40 pixels right of and 30 pixels above the display centre, and the
			// stored values are those offsets from the centre: 40 and -30.
			posic.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
					screen.widthPixels / 2 + 40, screen.heightPixels / 2 - 30, 0));
			posic.finish();
			assertEquals(40, prefs.getInt(keys[mode][0], 0));
			assertEquals(-30, prefs.getInt(keys[mode][1], 0));
		}

		// касание ползунка радиуса: сохраняется значение после касания
		WinPosicTest posic = (WinPosicTest) open(4).get();
		SeekBar radius = (SeekBar) posic.findViewById(R.id.seekRadius);
		int before = radius.getProgress();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Down and up at three quarters of the bar's width must move the progress and leave
			// the same value under winRadius.
			radius.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, radius.getWidth() * 3 / 4f, radius.getHeight() / 2f, 0));
		}
		assertTrue(radius.getProgress() != before);
		assertEquals(radius.getProgress(), prefs.getInt("winRadius", -1));

		// панель закрытия двигается, оставаясь окном того же типа
		((CheckBox) posic.findViewById(R.id.selectposic)).setChecked(false);
		// With selectposic unchecked the touch moves the close panel, and every overlay view that
		// holds imageCloseWin must still be TYPE_PHONE.
		posic.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (View v : Calls.views()) {
			if (v.findViewById(R.id.imageCloseWin) != null) {
				assertEquals(WindowManager.LayoutParams.TYPE_PHONE,
						((WindowManager.LayoutParams) v.getLayoutParams()).type);
			}
		}
		// снова режим окна: окно на своём месте
		((CheckBox) posic.findViewById(R.id.selectposic)).setChecked(true);
		// Checking selectposic again leaves the position stored by the first loop unchanged.
		assertEquals(40, prefs.getInt("intXPosition", 0));
		assertEquals(-30, prefs.getInt("intYPosition", 0));
	}

	@Test
	public void logoSizeStoresTheZoom() {
		SettingMessag setting = (SettingMessag) open(0).get();
		setting.findViewById(R.id.BtnBorder).performClick();
		LogoSize logo = Robolectric.buildActivity(LogoSize.class,
				shadowOf(setting).getNextStartedActivity()).setup().get();
		ViewGroup zoom = (ViewGroup) logo.findViewById(R.id.zoomControls1);
		zoom.getChildAt(1).performClick();
		zoom.getChildAt(1).performClick();
		logo.findViewById(R.id.buttonOK).performClick();
		// Two clicks on the zoom controls' second child followed by OK must store 1.2 under
		// zoomImage.
		assertEquals(1.2f, prefs.getFloat("zoomImage", 0f), 0.001f);
	}

	@Test
	public void fontSizeStoresTheSizesOfItsMode() {
		FontSize size = (FontSize) open(7).get();
		((SeekBar) size.findViewById(R.id.seekBarfont)).setProgress(8);
		size.findViewById(R.id.buttonOK).performClick();
		int chosen = prefs.getInt("fontsize", 0);
		assertTrue(chosen > 0);
		assertEquals(chosen, prefs.getInt("winfontsize", 0));
		assertEquals(chosen - 2, prefs.getInt("fontSizeCont", 0));
		assertEquals(chosen + 10, prefs.getInt("fontSizeFIO", 0));
		assertEquals(chosen + 5, prefs.getInt("fontSizeWin", 0));
	}

	/** Стартовый экран, плитка "Вид инфо окна", пункт which. */
	private ActivityController<? extends Activity> open(int which) {
		// Each call builds a new SelectPref, so no dialog carries over from an earlier open.
		SelectPref start = Robolectric.buildActivity(SelectPref.class).setup().get();
		start.findViewById(R.id.meslaoyt).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return Screens.next(start);
	}

	/** Цвет окна: касание квадрата слева, сверху (white) или снизу (black), затем OK. */
	private void pickWindowColour(int which, float depth) {
		SettingMessag setting = (SettingMessag) open(which).get();
		setting.findViewById(R.id.BtnWin).performClick();
		// Idling lets the colour dialog appear before the latest dialog is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View square = dialog.findViewById(R.id.ambilwarna_viewSatBri);
		// x is 0, the left edge of the square, and y is depth times its height.
		square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0,
				depth * square.getHeight(), 0));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// This idle lets the work queued by the OK button finish before the caller reads the
		// preferences.
		shadowOf(Looper.getMainLooper()).idle();
	}

}
