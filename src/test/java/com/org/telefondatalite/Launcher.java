/*
 * Resolves the package's launcher activity, builds it through Robolectric and prints every
 * non-empty visible text on its screen in depth-first order. An optional mnp_url system property
 * is copied into the default preferences first, so the started app reads it.
 */
package com.org.telefondatalite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app in its host as a launcher would and prints what the screen shows. Not part of
 * the test run: README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// адрес заглушки сервиса MNP, например -Dmnp_url=http://127.0.0.1:8080
		if (System.getProperty("mnp_url") != null) {
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString("mnp_url", System.getProperty("mnp_url")).commit();
		}
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// Only the package's own activities are considered because of setPackage; the resolved
		// class name is then loaded by reflection.
		ResolveInfo info = context.getPackageManager().resolveActivity(main, 0);
		Activity activity = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		System.out.println("== " + info.activityInfo.name);
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A TextView prints its own text before its children, which keeps the output in
		// screen-tree order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
