/*
 * Checks the start screen under Robolectric: it is the package's only launcher entry and shows
 * eight tiles, starting it sets up the number lookup database once, and a grid's static row height
 * does not grow when its table is built again. Each test runs SelectPref through setup(), which
 * takes it to the resumed state.
 */
package com.org.telefondatalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectPrefTest {

	@Test
	public void launcherIntentOpensSelectPrefWithItsTiles() {
		// setPackage limits the launcher query to this app, so other installed launchers do not
		// count toward the expected single match.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.org.telefondatalite");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		assertEquals(1, found.size());
		assertEquals(SelectPref.class.getName(), found.get(0).activityInfo.name);

		// Tiles are checked after setup() so that the layout has been inflated; each id must be
		// present, or findViewById returns null and the test fails.
		SelectPref activity = Robolectric.buildActivity(SelectPref.class).setup().get();
		int[] tiles = { R.id.LinearInfoNum, R.id.LinearAuto, R.id.LinearMNP, R.id.LinearHeadsetbt,
				R.id.meslaoyt, R.id.LinearSpeech, R.id.LinearAbout, R.id.LinearHelp };
		for (int tile : tiles) {
			assertEquals(View.VISIBLE, activity.findViewById(tile).getVisibility());
		}
	}

	@Test
	public void startInstallsTheLookupDatabaseOnce() {
		Robolectric.buildActivity(SelectPref.class).setup();
		// The toast count is global to the test, so after the first start exactly one message
		// means the database was installed once.
		assertEquals(1, ShadowToast.shownToastCount());

		GetSQL sql = new GetSQL(RuntimeEnvironment.getApplication());
		// A Moscow mobile number must resolve to a country, region, operator and logo index from
		// the installed data; the expected values are those stored for that number range.
		assertTrue(sql.GetNumber("+79161234567"));
		assertEquals("Россия", sql.retSQLCountry);
		assertEquals("Москва и Московская обл.", sql.str_region);
		assertEquals("ОператорМоб", sql.str_operator);
		assertEquals(22, sql.int_logo);

		GetSQL none = new GetSQL(RuntimeEnvironment.getApplication());
		// A Japanese number has no row, so the lookup reports false and leaves the country empty
		// instead of null.
		assertFalse(none.GetNumber("+81312345678"));
		assertEquals("", none.retSQLCountry);

		// второй запуск: дата базы совпадает, копирования и сообщения нет
		Robolectric.buildActivity(SelectPref.class).setup();
		// Still one toast after a second start shows that nothing was copied again.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void gridRowHeightIsTakenPerRow() {
		String[] field = { "Номер", "1\n2\n3", "4" };
		int[] color = { 0, 0 };
		// The text "1\n2\n3" takes three lines, so it sets the tallest row; the static height
		// recorded after the constructor is the reference value.
		Mydatagrid grid = new Mydatagrid(RuntimeEnvironment.getApplication(), 1, 3, field, color, 10);
		int height = Mydatagrid.allmaxraw_heigth;
		grid.createmTable(RuntimeEnvironment.getApplication(), 1, 3, field, color);
		// Building the table again must leave the static height as it was: it is taken from the
		// tallest row again, not added to the earlier value.
		assertEquals(height, Mydatagrid.allmaxraw_heigth);
	}
}
