package com.org.telefondatalite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Экраны так, как их открывает приложение: по намерению, которое запустил другой экран. */
final class Screens {

	/** Стартовый экран, нажатие на плитку. */
	static Activity tile(int tile) {
		SelectPref start = Robolectric.buildActivity(SelectPref.class).setup().get();
		start.findViewById(tile).performClick();
		return next(start).get();
	}

	/** Экран, который запустил from. */
	static ActivityController<? extends Activity> next(Activity from) {
		// Takes the oldest started intent still queued. If no screen was started it is null, and
		// the next line fails with a NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// The intent is passed along, so the screen gets the caller's extras. setup() takes it
			// through create, start and resume.
			return Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Нажатие на кнопку с надписью label. */
	static void click(View root, String label) {
		// Only touchable views are searched. If labels repeat, the first match is clicked.
		for (View v : root.getTouchables()) {
			if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError(label);
	}

	/** Нажатие на настройку с ключом key; возвращает запущенный ею экран. */
	static Intent clickPreference(PreferenceActivity screen, String key) {
		ListView list = screen.getListView();
		// Every preference with this key is clicked, not only the first.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof android.preference.Preference
					&& key.equals(((android.preference.Preference) item).getKey())) {
				list.performItemClick(null, i, i);
			}
		}
		// Returns the oldest queued intent, or null if nothing was started.
		return shadowOf(screen).getNextStartedActivity();
	}
}
