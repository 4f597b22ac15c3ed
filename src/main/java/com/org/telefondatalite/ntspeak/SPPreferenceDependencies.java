/*
 * Settings screen built from R.xml.pref1 that opens helper screens for three preference keys. A
 * click on "onposic", "about" or "onntime" starts SPWinPosicTest, About or TimeSelect. A stored
 * change under any of those keys starts the same screen through the shared-preferences listener.
 * The activity is its own listener: onCreate registers it on the default preferences, onResume
 * registers it on the screen's preferences, and onPause removes it.
 */
package com.org.telefondatalite.ntspeak;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;

import com.org.telefondatalite.R;
import com.org.telefondatalite.widget.About;

public class SPPreferenceDependencies  extends PreferenceActivity  implements SharedPreferences.OnSharedPreferenceChangeListener{
	SharedPreferences.OnSharedPreferenceChangeListener listener;
	
	Context context;
	SharedPreferences prefs;
	LayoutInflater localLayoutInflater;
	int ringlivel;
	@Override			
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) { 
		// Each key is checked in turn, and the default handling still runs at the end, so the
		// preference keeps its normal behavior as well as opening the extra screen.
		if(preference.getKey().equals("onposic"))
			 {

			        Intent intent = new Intent();
			        intent.setClass(SPPreferenceDependencies.this, SPWinPosicTest.class);
			        startActivity(intent);

			 	
			 }
		if(preference.getKey().equals("about"))
		 {
	
		        Intent intentp = new Intent();
		        intentp.setClass(SPPreferenceDependencies.this, About.class);
		        startActivity(intentp);

		 	
		 }
		if(preference.getKey().equals("onntime"))
		 {
	
		        Intent intent = new Intent();
		        intent.setClass(SPPreferenceDependencies.this, TimeSelect.class);
		        startActivity(intent);

		 	
		 }
		
		 return super.onPreferenceTreeClick(preferenceScreen, preference);
   }
	
   
    @Override
	protected void onDestroy(){
	 super.onDestroy();
   
	 }
    
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	addPreferencesFromResource(R.xml.pref1);
    	context =this.getApplicationContext();
    	prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	// This registration uses the application context's default preferences and happens before
    	// onResume adds the screen's own.
    	prefs.registerOnSharedPreferenceChangeListener(this);
    }
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume, so each resume adds a registration and each pause takes it away.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

 	
	 
        // A key other than these three does nothing; each matching key opens its screen again on
        // every stored change.
        if(key.equals("onposic"))
		 {

		        Intent intent = new Intent();
		        intent.setClass(SPPreferenceDependencies.this, SPWinPosicTest.class);
		        startActivity(intent);

		 	
		 }

        if(key.equals("about"))
		 {
	
		        Intent intentp = new Intent();
		        intentp.setClass(SPPreferenceDependencies.this, About.class);
		        startActivity(intentp);

		 	
		 }
		if(key.equals("onntime"))
		 {
			
		        Intent intent = new Intent();
		        intent.setClass(SPPreferenceDependencies.this, TimeSelect.class);
		        startActivity(intent);
		        	
		 }

    }
	
}
