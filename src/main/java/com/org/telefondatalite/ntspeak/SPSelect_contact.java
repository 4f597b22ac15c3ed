/*
 * Screen for choosing how a known contact is announced: an intro text and eight slots, each
 * picking one contact field or nothing. onCreate loads the intro and slot values from preferences,
 * fills spinners spin1..spin8 with the same eight labels and selects the stored positions. Every
 * selection writes its position to the matching slot and saves all values at once; onDestroy saves
 * again, so an edited intro is kept. SPPhoneStateBroadcastReceiver uses these "int_speakcont"
 * positions to index its contact field table.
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

public class SPSelect_contact extends Activity implements
    AdapterView.OnItemSelectedListener {
	
	/**
	 * Eight labels, so stored positions range 0..7; position 0 maps to the receiver's empty entry
	 * and adds nothing to the phrase.
	 */
	ArrayList<String> speak_data = new ArrayList<String>(1);
	/**
	 * Slots 1..8 follow spin1..spin8; slot 0 has no spinner and is only loaded and saved back.
	 */
	int int_speak [] = new int [9];	
	protected void onDestroy() {
		savePreferences () ;
		super.onDestroy();
	}

	/**
	 * Maps the spinner's view id to its slot and stores the position as is. Spinners also report
	 * their initial selection once laid out, which rewrites the loaded values unchanged.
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
	 * Writes the intro and all nine slots in one commit, so each call overwrites every stored slot
	 * with this activity's array.
	 */
	protected void savePreferences() {
		
		SharedPreferences  mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor myEditor = mySharedPreferences.edit();
		
		EditText mEdit   = (EditText)findViewById(R.id.editTextcell);  
		String str = mEdit.getText().toString();
		myEditor.putString("speak_startcont", str);
		for (int i = 0; i < 9; i++) myEditor.putInt("int_speakcont"+String.valueOf(i), int_speak[i]); 
		myEditor.commit();
	}
	
	
	/**
	 * Must run after setContentView, because it fills the EditText from that layout; missing slots
	 * read 0.
	 */
	private void loadPreferences(){

        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        String str_start = mySharedPreferences.getString("speak_startcont",getString(R.string.speak2)); 
        EditText mEdit   = (EditText)findViewById(R.id.editTextcell);  
        mEdit.setText(str_start);

        for (int i = 0; i < 9; i++) int_speak[i] = mySharedPreferences.getInt("int_speakcont"+String.valueOf(i),0);

	}
    public void onNothingSelected(AdapterView<?> parent) {

    
    }
    /**
     * Up navigation closes the screen, and onDestroy then saves.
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
        loadPreferences();

		speak_data.add(getString(R.string.speak3));
		speak_data.add(getString(R.string.speak4));
		speak_data.add(getString(R.string.speak9));
		speak_data.add(getString(R.string.speak91));
		speak_data.add(getString(R.string.speak10));
		speak_data.add(getString(R.string.speak11));
		speak_data.add(getString(R.string.speak12));
		speak_data.add(getString(R.string.speak48));
        
        ArrayAdapter<String> speakAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, speak_data);
        speakAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	    // Each spinner is looked up by the name "spin" plus the slot number, so the layout ids
	    // must follow that naming; all eight share one adapter.
	    for (int i = 1; i < 9; i++){
	    	int resID = getResources().getIdentifier("spin"+String.valueOf(i), "id", this.getPackageName());
	    	Spinner speakSpinner = (Spinner) findViewById(resID);
	    	speakSpinner.setAdapter(speakAdapter);
	    	speakSpinner.setSelection(int_speak[i]);
	    	speakSpinner.setOnItemSelectedListener(this);
	    }

    }
    /**
     * Reads a static int field by name through reflection; the object passed to getInt is ignored
     * for a static field. Any failure, such as an unknown name, prints the stack trace and returns
     * -1.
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
	     * Makes the intro field focusable, including by touch, so it can be typed into.
	     */
	    public void onEdit(View view){
   	     EditText mEdit   = (EditText)findViewById(R.id.editTextcell); 
  	     mEdit.setFocusable(true);
	     mEdit.setFocusableInTouchMode(true);
	} 

}
