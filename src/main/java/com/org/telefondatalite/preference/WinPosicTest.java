/*
 * Shows a sample call-information window as a system overlay over this screen, plus a full-width
 * bar overlay, so that their placement and corner radius can be adjusted. onCreate loads the
 * stored settings, and onStart calls ShowWin, which adds the bar via editcont and then the styled
 * sample window. Touches on the screen move the window, or only the bar when selWinPos is false.
 * The static dbWindow flag picks either the db-prefixed or the plain preference keys for both
 * loading and saving. onStop applies the last positions, saves them and removes both overlays.
 */
package com.org.telefondatalite.preference;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.org.telefondatalite.R;

public class WinPosicTest extends Activity implements CompoundButton.OnCheckedChangeListener,View.OnTouchListener{
	/**
	 * Sample window view, added to localWindowManager in ShowWin and removed in onStop.
	 */
	public View layout;
	/**
	 * Full-width bar view, added through wm in editcont; its vertical offset is delh.
	 */
	View closelayout;
	/**
	 * When true, the db-prefixed preference keys are used; this class only reads it.
	 */
	public static boolean dbWindow;
	/**
	 * All of these come from loadPreferences: positions in pixels, colours as ARGB ints, and
	 * alfalevel from 0 to 255.
	 */
	private int xtoast,ytoast,winRadius,wincolor,alfalevel,bordercolor,intfontsize,textcolor  = 0;
	int widthPixel;
	/**
	 * Scale applied to the image's measured size, stored under zoomImage with a default of 1.
	 */
	float zoomImage = 1.0f; 
	TextView atxcountry,atxreg,atxnumer,txttoastReport,txtdateReport,txttimeReport, acitytx, operview, opertx, txtTime;
	/**
	 * xp_old and yp_old hold the last touch point; widtht is the sample window width, windowWidth
	 * plus 30; delh is the bar's y offset.
	 */
	int xp_old,yp_old,widtht,windowWidth = 100,delh;
	private int width_,height_;
	/**
	 * When selWinPos is true, drags move the sample window; when false, they move the bar.
	 */
	boolean selWinPos,win3d; 
	private WindowManager localWindowManager;
	WindowManager wm;
	private LayoutParams localLayoutParams;
	private LayoutInflater localLayoutInflater;
	SeekBar radiusSek; 
    public static boolean bcheckOllScreen,bcheckOllScrcon;
    String fontname0,fontname1,fontname2;
	boolean bcheckNumber,bcheckOper,statisCheckCall;  
    /**
     * Set to 1 on a touch down in onTouchEvent and back to 0 in onStop.
     */
    public static int vg1 = 0;
	public static String installDate;
	 
	/**
	 * Only touches on the radius bar change the corner radius; the overlay layout is re-applied
	 * for every touch on any view with this listener. The bar handles the touch first, so the
	 * progress read is the value after this event.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view.getId()==R.id.seekRadius) {
			view.onTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Exceptions are ignored, so a missing window or a background that is not a
				// GradientDrawable leaves the drawn corners unchanged.
				try {
					winRadius=radiusSek.getProgress();
					GradientDrawable shape = (GradientDrawable) layout.getBackground();
					shape.setCornerRadius(winRadius);
					layout.setBackgroundDrawable(shape);
				} catch (Exception e) {}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				try {
					winRadius=radiusSek.getProgress();
					GradientDrawable shape = (GradientDrawable) layout.getBackground();
					shape.setCornerRadius(winRadius);
					layout.setBackgroundDrawable(shape);
				} catch (Exception e) {}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				winRadius=radiusSek.getProgress();
				// On release the radius is stored, together with the position when selWinPos is
				// set.
				savePreferences();
			}
		}
		localWindowManager.updateViewLayout(layout, localLayoutParams);
		// Returns true only for the radius bar, so only its touches are reported as consumed.
		return view.getId()==R.id.seekRadius;
	}

	/**
	 * Only the position checkbox is handled: its state becomes selWinPos, is saved, and then
	 * onRestart is called directly.
	 */
	public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
	switch (compoundButton.getId()) {
	case R.id.selectposic:
		selWinPos=state; 
		savePreferences();
		onRestart();
		break;
	} 
	}

	@Override
	protected void onStart() {
		super.onStart();   
		// A null manager means no sample window is showing; onStop clears it, so each start builds
		// both overlays again.
		if (localWindowManager==null) ShowWin("1234567890");
	}
	@Override
	protected void onStop() {
		super.onStop(); 
	    // Before removal, the bar is laid out again at delh and the sample window at xtoast,
	    // ytoast with width widtht; then the values are saved.
	    LayoutParams localLayoutParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_PHONE, LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.TRANSLUCENT);
	    localLayoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
	    localLayoutParams1.y = delh; 
        wm.updateViewLayout(closelayout, localLayoutParams1);
	     
	    localLayoutParams1 = new LayoutParams(widtht, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_PHONE, LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.TRANSLUCENT);
	    localLayoutParams1.x = xtoast;
	    localLayoutParams1.y = ytoast;
        localWindowManager.updateViewLayout(layout, localLayoutParams1);    
        vg1=0;
	    savePreferences();
	  // Removing both views and nulling both managers is what lets the null check in the next
	  // onStart add fresh overlays.
	  if (localWindowManager != null) {
			localWindowManager.removeView(layout);
			localWindowManager = null;	 
	  }
	  if (wm != null) {
			wm.removeView(closelayout);
			wm = null;	 
	  }  
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// Default until the checkbox fires: drags move the sample window.
		selWinPos=true;//по умолчанию тут
		
		setContentView(R.layout.win_test_posic);
    	// The action bar exists from Honeycomb on; its home arrow is handled in
    	// onOptionsItemSelected.
    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) { 
    		ActionBar actionBar = getActionBar(); 
    		actionBar.setDisplayShowHomeEnabled(true);
    		actionBar.setDisplayShowTitleEnabled(true); 
    		actionBar.setDisplayHomeAsUpEnabled(true);
    	}
    
		CheckBox checkscreen =  (CheckBox) findViewById(R.id.selectposic); 
		checkscreen.setOnCheckedChangeListener(this); 
    	// Settings must load before the radius bar is set from winRadius; getScreenSize fills
    	// width_ and height_ for onTouchEvent.
    	loadPreferences();  
    	getScreenSize();
		radiusSek = (SeekBar) findViewById(R.id.seekRadius);
		radiusSek.setProgress(winRadius); 
		radiusSek.setOnTouchListener(this);
	}
	 @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	     boolean result = false;
	     switch (item.getItemId()) { 
	     // The home arrow closes the screen; finish is overridden to save first.
	     case android.R.id.home:
	                finish(); 
	                result = true;   
	            break;     
	        default:
	            result = super.onOptionsItemSelected(item);
	    }     
	    return result;
	}

		
	/**
	 * Adds the bar as a TYPE_PHONE overlay, full width, centred horizontally and offset by delh;
	 * wm is kept so that onTouchEvent and onStop can move and remove it.
	 */
	@SuppressLint("InflateParams") 
	private void editcont(){
		 LayoutInflater ltoast = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		 closelayout = ltoast.inflate(R.layout.wincloseedit, null);
		 wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		 
		 LayoutParams params = new LayoutParams (LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.TYPE_PHONE,
				       WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,PixelFormat.TRANSLUCENT);
		 params.gravity = Gravity.CENTER_HORIZONTAL;
		 params.y = delh; 
		 wm.addView(closelayout, params);
	}
	
	@SuppressLint({"NewApi", "InflateParams"})
	private void ShowWin(String number){
		editcont();
		// Settings are reloaded here, so values written since onCreate are picked up.
		loadPreferences(); 
		Typeface fontm;
		
		 // Only the exact name Default gives the system font; any other name, including the stored
		 // default, is loaded from assets as font/<name>.ttf, and createFromAsset throws if that
		 // asset is absent.
		 if (fontname0.equals("Default"))
         fontm=Typeface.create(Typeface.DEFAULT,Typeface.NORMAL);
		 else
			fontm=Typeface.createFromAsset(getAssets(),"font/"+fontname0+".ttf");
		   
		localLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		layout = localLayoutInflater.inflate(R.layout.win_number, null);
		
		///////////////scale picture////////
		ImageView image = (ImageView) layout.findViewById(R.id.image);
	    image.setImageResource(R.drawable.i22);
	    image.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Example: a 48 px wide image with zoomImage 1.5 becomes 72 px.
        final int width = Math.round(image.getMeasuredWidth() * zoomImage);
        final int height = Math.round(image.getMeasuredHeight() * zoomImage);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width, height);
        image.setLayoutParams(parms);
        
        ((ImageView) layout.findViewById(R.id.img_flag)).setImageResource(R.drawable.m7);
        
        //доп цвет border
        GradientDrawable shape =  (GradientDrawable) layout.getBackground(); 
        // Gradient from window colour through white back to window colour; setColors needs
        // API 16, so older devices keep the plain background colour.
        if (win3d){
      	  int[] arg = { wincolor,Color.WHITE,wincolor };
      	 if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) shape.setColors(arg);  
        } else
        shape.setColor( wincolor );
        // Corner radius in pixels from winRadius, default 5; touches on the radius bar later
        // change it live.
        shape.setCornerRadius(winRadius); 
        // The default alfalevel of 255 is fully opaque.
        shape.setAlpha(alfalevel);
        // Border 2 px wide in bordercolor.
        shape.setStroke(2, bordercolor );
         
         //дополнительно подогнанна под устройство
         atxcountry=	(TextView) layout.findViewById(R.id.acounrtytxt); 
 	     // Text sizes are fractions of intfontsize in pixels; with the default 15, this line is
 	     // 10.5 px, the number 18 px, operator and city 13.5 px, region 12 px, and date and time
 	     // 7.5 px.
 	     atxcountry.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.7f);
 	     atxcountry.setTextColor(textcolor); 
 	     
         txtTime = (TextView) layout.findViewById(R.id.textTimeNumer);
		 txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.7f); 
		 txtTime.setTextColor(textcolor);
		 txtTime.setTypeface(fontm);
		 txtTime.setText(R.string.auto96); 
		 
         // Views in a switched-off section keep their layout values and their fields stay unset;
         // fontsizeContact checks the same flags before measuring them.
         if (bcheckNumber){
		 atxnumer= (TextView) layout.findViewById(R.id.txNumber);   
		 atxnumer.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*1.2f);
	     atxnumer.setTextColor(textcolor);
	     atxnumer.setTypeface(fontm);     
	     atxnumer.setText(R.string.auto97);
         }      

         if (bcheckOper){
         operview= (TextView) layout.findViewById(R.id.operview);
         operview.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.9f);
         operview.setTextColor(textcolor);
         operview.setTypeface(fontm);  
         operview.setText(R.string.auto98);      
         
         acitytx =(TextView) layout.findViewById(R.id.acitytxt);
		 acitytx.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.9f);
		 acitytx.setTypeface(fontm);
	     acitytx.setTextColor(textcolor); 
	     
	     atxreg=	(TextView) layout.findViewById(R.id.aregtxt); 
		 atxreg.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.8f);
		 atxreg.setTypeface(fontm);
		 atxreg.setTextColor(textcolor); 
		 atxreg.setText(R.string.auto99);
		 acitytx.setText(R.string.auto100);
         } 
         if (statisCheckCall){
        	 txttoastReport = (TextView) layout.findViewById(R.id.textReportwin);  
    		 txttoastReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.9f);  
    		 txttoastReport.setText( "123" );
           
             txtdateReport=	(TextView) layout.findViewById(R.id.textVDate); 
    		 txtdateReport.setTextColor(textcolor);
    		 txtdateReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.5f);
    		 txtdateReport.setText("1.03.2015"); 
	    	 	
    		 // With the default text colour 0xff000000 the time becomes 0xff550000; any red
    		 // channel of 0xaa or more ends at 0xff.
    		 txttimeReport=	(TextView) layout.findViewById(R.id.textVtime); 
    		  
    		 // Shifts the red channel up by 0x55, at most to 0xff, without touching alpha.
    		 txttimeReport.setTextColor((textcolor & 0xff00ffff) | Math.min((textcolor & 0xff0000) + 0x550000, 0xff0000));
    		 txttimeReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.5f); 
    		 txttimeReport.setText("22:14:05"); 
         }
        
         atxcountry.setText(R.string.auto101); 
		 // fontsizeContact sets windowWidth from the measured text, and the window is made 30 px
		 // wider than that.
		 fontsizeContact(0,true);
		 widtht=windowWidth+30; 
		 
		  try {  
		    localLayoutParams = new LayoutParams(widtht, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_PHONE, LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.TRANSLUCENT);
		    localLayoutParams.x = xtoast; 
			localLayoutParams.y = ytoast;  
			localWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE); 
			localWindowManager.addView(layout, localLayoutParams); 
		  } catch (Exception e1) {
			}
	}
	/**
	 * With operCont 0, windowWidth becomes the widest of the number, operator and region lines,
	 * each counted as 100 when its section is off. Example: widths 180, 150 and 120 give 180 and a
	 * window of 210; with both sections off the result is 100 and a window of 130.
	 */
	private void fontsizeContact(int operCont, boolean fiocont) {  
            		int w1=100,w2=100,w3=100;
             if (operCont==0)    { //вычислить ширину
            	if (bcheckNumber){
 	 			atxnumer.measure(0, 0);
 	 			w1=atxnumer.getMeasuredWidth();
             }

             if (bcheckOper){
             operview.measure(0, 0);
            	w2=operview.getMeasuredWidth(); 
 			atxreg.measure(0, 0);
            	w3=atxreg.getMeasuredWidth(); 
             }
            if ((w1>w2)&&(w1>w3)) {
          	  windowWidth=w1; 
            }
            else
            if (w2>w3) {
          	  windowWidth=w2; 
            }
            else windowWidth=w3; 
 	   	}
	}
	/**
	 * Drags anywhere on the screen that no child view takes reposition the sample window, or only
	 * the bar when selWinPos is false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
        float x = event.getX(); 
        float y = event.getY();
		int xp=(int) x; 
		int yp=(int) y;
		// The previous window position, restored in the bar branch so that only delh changes.
		int xwin=xtoast, ywin=ytoast;
		
		if (xp>xp_old) xtoast=xtoast+(xp-xp_old);   
		if (yp<yp_old) ytoast=ytoast-(yp_old-yp); 
		if (yp>yp_old) ytoast=ytoast+(yp-yp_old);
		if (xp<xp_old) xtoast=xtoast-(xp_old-xp); 
		xp_old=xp;
		yp_old=yp;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:  
			// Marks the start of a drag.
			vg1=1;
			break;
		}
	    // The final position is the touch point less half the screen size; for example, a touch at
	    // (540, 960) on a 1080 by 1920 screen gives (0, 0).
	    xtoast = xp-width_/2; 
	    ytoast = yp-height_/2; 
		if (selWinPos) { 
		    LayoutParams localLayoutParams1 = new LayoutParams(widtht, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_PHONE, LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.TRANSLUCENT);
		    localLayoutParams1.x = xtoast;
		    localLayoutParams1.y = ytoast;
	        localWindowManager.updateViewLayout(layout, localLayoutParams1); 
		} else {
			// The bar takes the computed y as its offset.
			delh=ytoast;
			// the window keeps its own position while the close bar is moved
			xtoast=xwin;
			ytoast=ywin;
            // The bar keeps TYPE_PHONE, the type it was added with.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_PHONE, LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.y = delh;  
            wm.updateViewLayout(closelayout, params);
		}
	
		return super.onTouchEvent(event);
		}


	/**
	 * Stores the default display's size in pixels, used to centre the drag position.
	 */
	@SuppressWarnings("deprecation")
	public void getScreenSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width_ = metrics.widthPixels;
		height_ = metrics.heightPixels;
	}
	
	
	/**
	 * Positions are written only when selWinPos is set, while delh and the radius are always
	 * written. Example: with dbWindow true and selWinPos false, only dbdelh and dbwinRadius are
	 * written.
	 */
	protected void savePreferences(){
		if (dbWindow) {
			SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			
			if (selWinPos) {
				editor.putInt("dbintXPosition", xtoast);
				editor.putInt("dbintYPosition", ytoast);
			}
			editor.putInt("dbdelh", delh); 
			editor.putInt("dbwinRadius", winRadius); 
			editor.commit();
		} else {
			SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			if (selWinPos) {
				editor.putInt("intXPosition", xtoast);
				editor.putInt("intYPosition", ytoast);
			}
			editor.putInt("delh", delh);
			editor.putInt("winRadius", winRadius);
		 
			editor.commit();
		}
	}
	  
	/**
	 * Both branches read the same settings from parallel key sets, except countInCall, which is
	 * shared, and the font names, which the db set reads from fontname3 to fontname5.
	 */
	public void loadPreferences() { 
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	 
		 zoomImage=mySharedPreferences.getFloat("zoomImage", 1); 
		
		if (!dbWindow) {
		xtoast = mySharedPreferences.getInt("intXPosition", 0);
		ytoast = mySharedPreferences.getInt("intYPosition", 0);
		winRadius = mySharedPreferences.getInt("winRadius", 5);
		// The bar's offset defaults to -50 and the radius to 5.
		delh = mySharedPreferences.getInt("delh", -50);
		
		win3d=mySharedPreferences.getBoolean("win3d", true);
		// The default colours are ARGB; an alpha of 0xee makes the window and border slightly
		// transparent.
		wincolor = mySharedPreferences.getInt("colorWin", 0xee444444); 
		textcolor = mySharedPreferences.getInt("colorText", 0xff000000);
		bordercolor = mySharedPreferences.getInt("colorBorder", 0xee777777);
		alfalevel = mySharedPreferences.getInt("alfaLevel", 255);
		intfontsize =  mySharedPreferences.getInt("fontSizeWin", 15); 
		widthPixel =  mySharedPreferences.getInt("widthPixel", 240);
		bcheckNumber=	mySharedPreferences.getBoolean("chNumberon", true); 
		bcheckOper=	mySharedPreferences.getBoolean("chOperContact", true);
		bcheckOllScreen=mySharedPreferences.getBoolean("bcheckOllScreen", false);
		bcheckOllScrcon=mySharedPreferences.getBoolean("bcheckOllScrcon", false);
		
		statisCheckCall=	mySharedPreferences.getBoolean("countInCall", true);
		
		fontname0=mySharedPreferences.getString("fontname0", "MS Sans Serif"); 
		fontname1=mySharedPreferences.getString("fontname1", "MS Sans Serif"); 
		fontname2=mySharedPreferences.getString("fontname2", "MS Sans Serif"); 
		
		} else {
			xtoast = mySharedPreferences.getInt("dbintXPosition", 0);
			ytoast = mySharedPreferences.getInt("dbintYPosition", 0);
			winRadius = mySharedPreferences.getInt("dbwinRadius", 5);
			delh = mySharedPreferences.getInt("dbdelh", -50);
			
			win3d=mySharedPreferences.getBoolean("dbwin3d", true);
			wincolor = mySharedPreferences.getInt("dbcolorWin", 0xee444444); 
			textcolor = mySharedPreferences.getInt("dbcolorText", 0xff000000);
			bordercolor = mySharedPreferences.getInt("dbcolorBorder", 0xee777777);
			alfalevel = mySharedPreferences.getInt("dbalfaLevel", 255);
			intfontsize =  mySharedPreferences.getInt("dbfontSizeWin", 15); 
			widthPixel =  mySharedPreferences.getInt("dbwidthPixel", 240);
			bcheckNumber=	mySharedPreferences.getBoolean("dbchNumberon", true); 
			bcheckOper=	mySharedPreferences.getBoolean("dbchOperContact", true);
			bcheckOllScreen=mySharedPreferences.getBoolean("dbbcheckOllScreen", false);
			bcheckOllScrcon=mySharedPreferences.getBoolean("dbbcheckOllScrcon", false);
			
			statisCheckCall=	mySharedPreferences.getBoolean("countInCall", true);
			
			fontname0=mySharedPreferences.getString("fontname3", "MS Sans Serif"); 
			fontname1=mySharedPreferences.getString("fontname4", "MS Sans Serif"); 
			fontname2=mySharedPreferences.getString("fontname5", "MS Sans Serif"); 
			
		}
	}
	
	@Override
	protected void onDestroy() {
		// Saving also happens in finish and onStop, so a normal close writes the same values more
		// than once.
		savePreferences();
		super.onDestroy();
	
	}
	 
	@Override
	public void finish() {
		savePreferences();
		super.finish();
	}
	
	/**
	 * Only passes through to the base class.
	 */
	@Override
	public void finishActivity(int requestCode) {
		
		super.finishActivity(requestCode);
	} 
}
