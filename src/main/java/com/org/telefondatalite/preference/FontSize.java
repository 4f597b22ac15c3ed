/*
 * Lets the user choose a text size with a seek bar and shows a live preview. The preview size in
 * pixels is the slider position plus the sample text's layout size, minus 5. The slider position
 * is loaded from preferences on creation. The OK button saves it together with the size keys that
 * selectfontsize selects. Any click then runs the GetSQL and DoFreemem calls and closes the
 * screen.
 */
package com.org.telefondatalite.preference;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.org.telefondatalite.DoFreemem;
import com.org.telefondatalite.GetSQL;
import com.org.telefondatalite.R;

public class FontSize extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	/**
	 * Read by savePreferences: 1 writes fontsize, 2 writes winfontsize, 3 writes all five size
	 * keys, and any other value saves only seekpos.
	 */
	public static int selectfontsize=0;
	public Context mcont=this;
	TextView textexsampl, texttemp;
	SeekBar sekfont;
	/**
	 * Pixel size of the sample text; slider position 5 maps exactly to it.
	 */
	int textconstsize;
    Button btn1;
	int fontsize=10;
	int fontposic=5;
    /**
     * Only OK saves, but every click runs the same GetSQL and DoFreemem calls before finishing.
     */
    @Override
	public void onClick(View v) {
		if(v.getId()== R.id.buttonOK){
			savePreferences();	
		}
		new GetSQL(this).modeSQlite("");
		DoFreemem.onfreememory = true;
		new DoFreemem(this, 1000, 0);
		finish();
	}

    /**
     * With a 20 px base, position 8 gives 8 + 20 - 5 = 23 px. The size is set in pixels to match
     * getTextSize.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
		fontposic=progress;
		fontsize=fontposic+textconstsize-5;
        texttemp.setTextSize(TypedValue.COMPLEX_UNIT_PX , fontsize);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        texttemp.setText(R.string.auto82);
    }

    @Override
	public void onAttachedToWindow() {
    	texttemp.setText(R.string.auto82);
	    super.onAttachedToWindow();
	}

    @Override
   protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fontselsize);
        textexsampl= (TextView) findViewById(R.id.textexs);
        texttemp= (TextView) findViewById(R.id.textexsample);
        sekfont = (SeekBar) findViewById(R.id.seekBarfont);  
        sekfont.setOnSeekBarChangeListener(this);
        btn1 = (Button) findViewById(R.id.buttonOK);
        btn1.setOnClickListener(this);
        // getTextSize returns pixels as a float, and the cast drops the fraction.
        textconstsize=(int)textexsampl.getTextSize();
        loadPreferences();
        // setProgress calls the listener only when the value changes, so the size is worked out
        // again below for the case where the saved position is already current.
        sekfont.setProgress(fontposic);
        fontsize=fontposic+textconstsize-5;
        texttemp.setTextSize(TypedValue.COMPLEX_UNIT_PX , fontsize);
        texttemp.setText(R.string.auto82);
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}

    @Override
	protected void onResume() {	
    	super.onResume();
	}
    
    public void loadPreferences(){
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    		// The default of 5 keeps the preview at the base size.
    		fontposic = mySharedPreferences.getInt("seekpos", 5);
    }

    protected void savePreferences(){
	    SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	    SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("seekpos", fontposic);
	    if(selectfontsize==1){editor.putInt("fontsize", fontsize);}
	    if(selectfontsize==2){editor.putInt("winfontsize", fontsize);}
	    // With fontsize 23, this stores 23 for fontsize and winfontsize, 21 for fontSizeCont, 33
	    // for fontSizeFIO and 28 for fontSizeWin.
	    if(selectfontsize==3){
	    editor.putInt("fontsize", fontsize);
	    editor.putInt("winfontsize", fontsize);
	    editor.putInt("fontSizeCont", fontsize-2);
	    editor.putInt("fontSizeFIO", fontsize+10);
	    editor.putInt("fontSizeWin", fontsize+5);
	    }
	    // commit writes before returning, so the values are stored before onClick goes on.
	    editor.commit();
    } 
}
