/*
 * Shows a sample image scaled by a zoom factor and lets zoom buttons change that factor in steps
 * of 0.1. The factor is loaded from preferences on creation. Each change resizes the image view to
 * the image's measured size times the factor. OK saves the factor; any click closes the screen, so
 * leaving any other way discards the changes.
 */
package com.org.telefondatalite.preference;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.org.telefondatalite.R;

public class LogoSize extends Activity implements View.OnClickListener {
	public static int selectfontsize=0;
	public Context mcont=this;
	TextView textexsampl, texttemp;
	SeekBar sekfont;
	int textconstsize;
    Button btn1;
	int fontsize=10;
	int fontposic=5;
	/**
	 * Scale applied to the image's measured size; it is saved under the zoomImage key.
	 */
	float zoomImage=1;
	ZoomControls zoom;
	ImageView img;
    /**
     * Only OK saves the factor; zoom changes made before another click are lost.
     */
    @Override
	public void onClick(View v) {
		if(v.getId()== R.id.buttonOK){
			savePreferences();	
		}
		finish();
	}

    @Override
	public void onAttachedToWindow() {
	    super.onAttachedToWindow();
	}

    @Override
   protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagelsize);
        btn1 = (Button) findViewById(R.id.buttonOK);
        btn1.setOnClickListener(this);
        loadPreferences();
		zoom=(ZoomControls)findViewById(R.id.zoomControls1);
		img=(ImageView)findViewById(R.id.imageView1);
		img.setImageResource(R.drawable.i22);
		// measure(0, 0) passes unspecified specs, so the size comes from the image itself rather
		// than from an earlier scaled layout; a 100 px image at factor 1.2 gets 120 px.
		img.measure(0, 0);
		int width =Math.round(img.getMeasuredWidth()*zoomImage);
		int height = Math.round(img.getMeasuredHeight()*zoomImage);
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width,height);
		img.setLayoutParams(parms);
		zoom.setOnZoomInClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Steps of 0.1 in float: two taps from 1.0 give about 1.2.
			zoomImage+=0.1f;
			img.measure(0, 0);
			int width =Math.round(img.getMeasuredWidth()*zoomImage);
			int height = Math.round(img.getMeasuredHeight()*zoomImage);
			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width,height);
			img.setLayoutParams(parms);
		}
		});
		zoom.setOnZoomOutClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// From 1.0, three taps give about 0.7, so a 100 px image becomes 70 px.
			zoomImage-=0.1f;
			img.measure(0, 0);
			int width =Math.round(img.getMeasuredWidth()*zoomImage);
			int height = Math.round(img.getMeasuredHeight()*zoomImage);
			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width,height);
			img.setLayoutParams(parms);
		}
		});
	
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
    		// The default of 1 shows the image at its measured size.
    		zoomImage = mySharedPreferences.getFloat("zoomImage", 1f);
    }

    protected void savePreferences(){
	    SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	    SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putFloat("zoomImage", zoomImage);
	    
	    editor.commit();
    } 
}
