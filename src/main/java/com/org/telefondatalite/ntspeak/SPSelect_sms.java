/*
 * Lets the user build the SMS announcement. It loads the stored intro and slot positions and binds
 * spinners spin1..spin8 to a shared list of labels. It saves all positions with the intro whenever
 * a spinner reports a selection, and again when the activity is destroyed. Between saves the slot
 * values live only in the int_speak array.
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

/**
 * The SMS counterpart of SPSelect_contact. It uses the same layout but the keys
 * "int_speaksms0".."int_speaksms8" and "speak_startSMS", with 10 field choices.
 */
public class SPSelect_sms extends Activity implements
    AdapterView.OnItemSelectedListener {
	
	/**
	 * Stored positions range 0..9, one per label added in onCreate.
	 */
	ArrayList<String> speak_data = new ArrayList<String>(1);
	/**
	 * Index i holds the position of spinner spin i; index 0 has no spinner and keeps its loaded
	 * value.
	 */
	int int_speak [] = new int [9];	
	/**
	 * The save runs before the views are torn down, since savePreferences reads the EditText.
	 */
	protected void onDestroy() {
		savePreferences () ;
		super.onDestroy();
	}

	/**
	 * A view id outside spin1..spin8 changes no slot but still triggers a full save.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

	    switch (parent.getId()) { 
	    case R.id.spin1: int_speak[1]=pos; break; 
	    case R.id.spin2: int_speak[2]=pos; break; 
	    case R.id.spin3: int_speak[3]=pos; break; 
	    case R.id.spin4: int_speak[4]=pos; break; 
	    case R.id.spin5: int_speak[5]=pos; break; 
	    case R.id.spin6: int_speak[6]=pos; break;
	    case R.id.spin7: int_speak[7]=pos; break;
	    case R.id.spin8: int_speak[8]=pos; break;
	    }
	    savePreferences(); 
	}
	
	
	/**
	 * The intro is read straight from the EditText, so typed text is kept even when no spinner
	 * changed; commit returns after the write is done.
	 */
	protected void savePreferences() {
		
		SharedPreferences  mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor myEditor = mySharedPreferences.edit();
		
		EditText mEdit   = (EditText)findViewById(R.id.editTextcell);  
		String str = mEdit.getText().toString();
		myEditor.putString("speak_startSMS", str);
		for (int i = 0; i < 9; i++) myEditor.putInt("int_speaksms"+String.valueOf(i), int_speak[i]); 
		myEditor.commit();
	}
	
	
	/**
	 * Falls back to R.string.speak13 for the intro and to 0 for each slot when nothing is stored
	 * yet. It must follow setContentView, since it looks up the EditText.
	 */
	private void loadPreferences(){

        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        String str_start = mySharedPreferences.getString("speak_startSMS",getString(R.string.speak13)); 
        EditText mEdit   = (EditText)findViewById(R.id.editTextcell);  
        mEdit.setText(str_start);

        for (int i = 0; i < 9; i++) int_speak[i] = mySharedPreferences.getInt("int_speaksms"+String.valueOf(i),0);

	}
    public void onNothingSelected(AdapterView<?> parent) {

    
    }
    /**
     * The up arrow finishes the activity, which leads to the save in onDestroy.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
		    finish();
		    return true;
		default:
		    return super.onOptionsItemSelected(item);
		}
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_infonumber);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
        // Slots are loaded before the spinners are built, so setSelection below receives the
        // stored positions.
        loadPreferences();

		speak_data.add(getString(R.string.speak3));
		speak_data.add(getString(R.string.speak4));
		speak_data.add(getString(R.string.speak5));
		speak_data.add(getString(R.string.speak6));
		speak_data.add(getString(R.string.speak7));
		speak_data.add(getString(R.string.speak8));
		speak_data.add(getString(R.string.speak9));
		speak_data.add(getString(R.string.speak10));
		speak_data.add(getString(R.string.speak11));
		speak_data.add(getString(R.string.speak12));
        
        ArrayAdapter<String> speakAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, speak_data);
        speakAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	    // Ids are resolved by name at run time, so the layout must contain spin1 through spin8.
	    // Only slots 1..8 get a spinner.
	    for (int i = 1; i < 9; i++){
	    	int resID = getResources().getIdentifier("spin"+String.valueOf(i), "id", this.getPackageName());
	    	Spinner speakSpinner = (Spinner) findViewById(resID);
	    	speakSpinner.setAdapter(speakAdapter);
	    	speakSpinner.setSelection(int_speak[i]);
	    	speakSpinner.setOnItemSelectedListener(this);
	    }

    }
    /**
     * Reflection lookup of a static int field by name; returns -1 after printing the stack trace
     * when the field is missing or unreadable.
     */
    public static int getResId(String variableName, Class<?> c) {

	    	    try {
	    	        Field idField = c.getDeclaredField(variableName);
	    	        return idField.getInt(idField);
	    	    } catch (Exception e) {
	    	        e.printStackTrace();
	    	        return -1;
	    	    } 
	    	}
	    /**
	     * Turns on focus and touch focus for the intro field so the user can edit it.
	     */
	    public void onEdit(View view){
   	     EditText mEdit   = (EditText)findViewById(R.id.editTextcell); 
  	     mEdit.setFocusable(true);
	     mEdit.setFocusableInTouchMode(true);
	}   

}
