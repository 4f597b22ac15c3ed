/*
 * Settings screen for the parts of a spoken announcement: an editable opening text and nine
 * drop-down choices, each picking one of eleven phrase strings. The choices live in int_speak,
 * indexed by spinner number 1 to 9. Every selection change, and onDestroy, writes the text and
 * int_speak entries 0 to 9 to the default shared preferences. loadPreferences restores them when
 * the screen starts.
 */
package com.org.telefondatalite.ntspeak;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.org.telefondatalite.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class Select_infonumber extends Activity implements AdapterView.OnItemSelectedListener {

	/**
	 * Phrase list shared by all nine spinners through one adapter; a spinner position is an index
	 * into this list.
	 */
	ArrayList<String> speak_data = new ArrayList<>(1);
	/**
	 * Slot i holds the position of spinner spin i; only slots 1 to 9 are changed by this screen,
	 * while slots 0 to 9 are stored and loaded.
	 */
	int[] int_speak = new int[12];
	
	@Override
	protected void onDestroy() {

		savePreferences();

		super.onDestroy();

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Views are told apart by their layout id; ids other than spin1 to spin9 change nothing
		// but still trigger a save.
		switch (parent.getId()) {
		case R.id.spin1:
			int_speak[1] = position;
			break;
		case R.id.spin2:
			int_speak[2] = position;
			break;
		case R.id.spin3:
			int_speak[3] = position;
			break;
		case R.id.spin4:
			int_speak[4] = position;
			break;
		case R.id.spin5:
			int_speak[5] = position;
			break;
		case R.id.spin6:
			int_speak[6] = position;
			break;
		case R.id.spin7:
			int_speak[7] = position;
			break;
		case R.id.spin8:
			int_speak[8] = position;
			break;
		case R.id.spin9:
			int_speak[9] = position;
			break;
		default:

			break;

		}

		savePreferences();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
		boolean v_bool;
		switch (paramMenuItem.getItemId()) {
		// The home (up) button closes the screen, which also saves through onDestroy.
		case android.R.id.home:
			finish();
			v_bool = true;
			break;
		default:
			v_bool = super.onOptionsItemSelected(paramMenuItem);
		}
		return v_bool;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_infonumber);

		final ActionBar localActionBar = getActionBar();
		localActionBar.setDisplayShowHomeEnabled(true);
		localActionBar.setDisplayShowTitleEnabled(true);
		localActionBar.setDisplayShowCustomEnabled(true);
		localActionBar.setDisplayHomeAsUpEnabled(true);

		// Runs after setContentView because it fills the editTextcell view, and before the
		// spinners are built so their saved positions are already known.
		loadPreferences();

		speak_data.add(getString(R.string.speak3));
		speak_data.add(getString(R.string.speak4));
		speak_data.add(getString(R.string.speak5));
		speak_data.add(getString(R.string.speak6));
		speak_data.add(getString(R.string.speak7));
		speak_data.add(getString(R.string.speak8));
		speak_data.add(getString(R.string.speak9));
		speak_data.add(getString(R.string.speak91));
		speak_data.add(getString(R.string.speak10));
		speak_data.add(getString(R.string.speak11));
		speak_data.add(getString(R.string.speak12));

		ArrayAdapter<String> speakAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, speak_data);

		speakAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// spinners spin1..spin9 are looked up by resource name
		for (int i = 1; i < 10; i++) {
			// For i = 3 this resolves the id named spin3, and the spinner is then set to
			// int_speak[3].
			int resId_s = getResources().getIdentifier("spin" + String.valueOf(i),
					"id", getPackageName());
			Spinner spin_s = (Spinner) findViewById(resId_s);
			spin_s.setAdapter(speakAdapter);
			spin_s.setSelection(int_speak[i]);
			spin_s.setOnItemSelectedListener(this);
		}

	}

	/**
	 * Reads a static int field named variableName from class c by reflection; returns -1 and
	 * prints the stack trace when the field is absent or cannot be read.
	 */
	public static int getResId(String variableName, Class<?> c) {

		Field idField;
		int resId = -1;
		try {
			idField = c.getDeclaredField(variableName);

			// For a static field the object argument of getInt is ignored, so passing the Field
			// itself works.
			resId = idField.getInt(idField);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resId;
	}

	public void onEdit(View paramView) {

		((EditText) findViewById(R.id.editTextcell)).setFocusable(true);
		((EditText) findViewById(R.id.editTextcell))
				.setFocusableInTouchMode(true);
	}

	protected void savePreferences() {

		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = mySharedPreferences.edit();

		String v = ((EditText) findViewById(R.id.editTextcell)).getText()
				.toString();
		// The opening text is saved as typed, even when it is empty.
		editor.putString("speak_start", v);

		for (int i = 0; i < 10; i++) {
			editor.putInt("int_speak" + String.valueOf(i), int_speak[i]);
		}

		editor.commit();
	}

	private void loadPreferences() {

		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Without a saved value the opening text falls back to the speak2 string, and each
		// int_speak slot falls back to 0, the first phrase.
		String v = mySharedPreferences.getString("speak_start",
				getString(R.string.speak2));
		((EditText) findViewById(R.id.editTextcell)).setText(v);
		for (int i = 0; i < 10; i++) {
			int_speak[i] = mySharedPreferences.getInt("int_speak" + String.valueOf(i), 0);
		}

	}

}
