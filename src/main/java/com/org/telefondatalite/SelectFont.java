/*
 * Lets the user choose a font from a fixed list, shows a preview of it, and stores the choice in
 * SharedPreferences under "fontname" plus the static intFont. onCreate loads the stored name,
 * finds its position in data, applies it to the sample text and sets up a spinner whose rows are
 * each drawn in their own font. Choosing a row changes fontname and the preview only in memory;
 * onSave writes it and closes the screen. onCancel closes without saving, and so does onPause, so
 * leaving the screen drops any unsaved choice.
 */
package com.org.telefondatalite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

public class SelectFont extends Activity {

	/**
	 * Chooses the preference slot being edited: with intFont 0, the key is "fontname0".
	 */
	public static int intFont = 0;
	String fontname = "AG_Futura Bold", fontname1, fontname2, fontname3;
	Button myButton;
	TextView fontSample;
	int fontposic;
	/**
	 * Apart from "Default", each entry is both the label shown and the base name of the asset
	 * "font/<name>.ttf". The array index is the spinner position.
	 */
	String[] data = { "Default", "MS Sans Serif", "AG_Futura Bold",
			"AGOptCyrillic Normal", "AGUniversityCyr Medium",
			"AvantGardeCTT Bold", "Avanti Bold", "Avanti Regular",
			"Baltica Bold Italic","Baltica Bold", "EuropeExt Normal", "KabelCTT Medium Regular",
			"Karina Rus Italic","Roboto-BoldCondensed","Roboto-Light",
			"Roboto-Regular","3D font medium","3D font regular",
			"3D gotica" };

	protected void savePreferences() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = sp.edit();
			// For example, intFont 2 with "Avanti Bold" writes key "fontname2" = "Avanti Bold".
			e.putString("fontname"+String.valueOf(intFont),fontname);
		e.commit();
	}

	/**
	 * Load the initial values of the shared preferences
	 */
	public void loadPreferences() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			// An empty slot yields "MS Sans Serif", not the field's initial value.
			fontname = sp.getString("fontname"+String.valueOf(intFont), "MS Sans Serif");
	}

	public void onSave(View v) {
		savePreferences();
		finish();
	}

	public void onCancel(View v) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.font_activity);
		loadPreferences();
		if (!fontname.equals("Default")) {
			// If the stored name is in no entry, fontposic keeps its previous value, 0 on a fresh
			// instance.
			for (int i = 0; i < data.length; i++) {
				if (fontname.equals(data[i]))
					fontposic = i;
			}
			Typeface font = Typeface.createFromAsset(getAssets(), "font/"
					+ fontname + ".ttf");
			fontSample = (TextView) findViewById(R.id.textView1);
			fontSample.setTypeface(font);
		} else {
			Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
			fontSample = (TextView) findViewById(R.id.textView1);
			fontSample.setTypeface(font);
			fontposic = 0;
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, data) {
			// If a font fails to load, the exception is swallowed and the row keeps its standard
			// typeface.
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				try {
					Typeface externalFont;
					if (data[position].equals("Default")) {
						externalFont = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
					} else
						externalFont = Typeface.createFromAsset(getAssets(),
								"font/" + data[position] + ".ttf");
					if (externalFont != null) {
						((TextView) v).setTypeface(externalFont);
					}

				} catch (Exception e) {
				}
				return v;
			}

			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				try {
					Typeface externalFont;
					if (data[position].equals("Default")) {
						externalFont = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
					} else
						externalFont = Typeface.createFromAsset(getAssets(),
								"font/" + data[position] + ".ttf");
					if (externalFont != null) {
						((TextView) v).setTypeface(externalFont);
					}

				} catch (Exception e) {
				}
				return v;
			}
		};

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		spinner.setAdapter(adapter);
		spinner.setPrompt(getString(R.string.auto27));
		// The spinner opens on the stored font's row, or on row 0 for "Default".
		spinner.setSelection(fontposic);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// изменилось выбранное значение
				fontname = data[position];
				if (fontname.equals("Default")) {
					Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
					fontSample.setTypeface(font);
				} else {
					Typeface font = Typeface.createFromAsset(getAssets(),
							"font/" + fontname + ".ttf");
					fontSample.setTypeface(font);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				// ничего не выбрано
			}
		});
	}
}
