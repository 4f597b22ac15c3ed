/*
 * Previews and edits the look of a floating overlay window in two variants: a number window when
 * selectsetting is 0, built by ShowBasa, and a contact window otherwise, built by ShowContact.
 * Settings come from the default SharedPreferences, using plain keys or db-prefixed keys depending
 * on dbWindow. ShowWin builds the settings screen and a sample overlay, then adds the overlay
 * through WindowManager. Seek bars resize text live and save when released. Checkboxes save and
 * then rebuild the overlay, and colour and font buttons remove it before opening a dialog or
 * another activity. Every rebuild reloads preferences, so changes must be saved before ShowWin
 * runs.
 */
package com.org.telefondatalite.setting;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources.NotFoundException;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.org.telefondatalite.ContactData;
import com.org.telefondatalite.R;
import com.org.telefondatalite.SelectFont;
import com.org.telefondatalite.preference.LogoSize;
import com.org.telefondatalite.setting.AmbilWarnaDialog.OnAmbilWarnaListener;

@SuppressLint("NewApi")
public class SettingMessag extends Activity implements
	OnClickListener, OnTouchListener {

    /**
     * Public static switch. When true, every load and save uses the db-prefixed preference keys,
     * and the font buttons use slots 3 to 5 instead of 0 to 2.
     */
    public static boolean dbWindow = false;
    /**
     * Tells onPause whether it should remove the overlay. The font buttons clear it after removing
     * the overlay themselves, so onPause does not try to remove it a second time.
     */
    boolean setting;
    /**
     * Non-null only after ShowWin has added the overlay. onStart rebuilds the overlay when it is
     * null, and onPause and finishActivity reset it.
     */
    WindowManager windowM;
    /**
     * Public static choice between the two variants. 0 means the number window; any other value,
     * including the starting value 1, means the contact window.
     */
    public static int selectsetting = 1;
    /**
     * Scale factor for the sample image, read from zoomImage on each load. At 1.5, a 40x40 px
     * measured image is laid out as 60x60 px.
     */
    float zoomImage = 1.f;
    /**
     * Root of the inflated sample overlay. Each ShowBasa or ShowContact call replaces it, and a
     * button sets it to null after removing it, which the end of onClick tests.
     */
    View layout;
    /**
     * Read from countInCall under the same key in both key sets. When true, the report, date and
     * time views are bound and follow the font size changes.
     */
    boolean statisCheckCall;

    /**
     * Display size in pixels from getScreenSize. loadPreferences copies it into xtoast and ytoast,
     * so it is still zero during the first load in onCreate.
     */
    int width_;
    int height_;

    int widthPixel;

    LinearLayout imgLayout;
    /**
     * Parameters of the overlay currently added. onTouch and onClick change only its width before
     * calling updateViewLayout.
     */
    LayoutParams localLayoutParams;
    LayoutInflater localLayoutInflater;

    SeekBar levelAlfa;
    /**
     * Background alpha from 0 to 255, default 255. It is read from the levelAlfa bar while the bar
     * is touched.
     */
    int alfalevel;
    int wincolor;
    int textcolor;
    int bordercolor;
    int contactFIOcolor;
    int contacttext;
    SeekBar fontsize;
    SeekBar fontsizeContact;
    SeekBar fontsizeFIO;
    /**
     * Base text size in pixels for the number window. The other views use fixed multiples of it,
     * for example 1.2 for the number line and 0.6 for the country line.
     */
    int intfontsize;
    int intfontsizeCont;
    int intfontsizeFIO;

    CheckBox mcheckBoxFirma;
    CheckBox mcheckBoxDolchnost;
    CheckBox mcheckBoxAdres;
    CheckBox mcheckBoxPrim;
    CheckBox mcheckBoxFoto;
    CheckBox mcheckBoxFIO;
    CheckBox mcheckBoxNumber;
    CheckBox mcheckBoxOper;
    CheckBox mcheckBoxNIK;
    CheckBox mcheckBoxTime;
    CheckBox mcheckBoxOperData;
    CheckBox mcheckBoxGraf;
    CheckBox mcheckBoxollScreen;
    CheckBox mcheckBoxFlag;
    CheckBox mcheckBoxollScrcon;

    boolean bcheckFirma;
    boolean bcheckDolchnost;
    boolean bcheckAdres;
    boolean bcheckPrim;
    boolean bcheckFoto;
    boolean bcheckFIO;
    boolean bcheckNumber;
    boolean bcheckNumberContact;
    boolean bcheckOper;
    boolean bcheckNIK;
    boolean bchackTime;
    boolean bcheckOperData;
    boolean bcheckGraf;
    boolean bcheckFlag;
    boolean bcheckOllScreen;
    boolean bcheckOllScrcon;

    /**
     * Font names for the three text groups, read from fontname0 to fontname2, or fontname3 to
     * fontname5 in db mode. The value Default selects the system typeface.
     */
    String fontname0;
    String fontname1;
    String fontname2;

    /**
     * Offsets used as the overlay layout x and y. loadPreferences sets both from the screen size.
     */
    int xtoast = 0;
    int ytoast = 0;
    int xp_old;
    int yp_old;

    /**
     * Content width of the number window before the 30 px padding is added. ShowWin reuses it for
     * the contact window as the larger of windowWidthnum and windowWidthfio.
     */
    int windowWidth;
    /**
     * Widest name line and widest number or region line of the contact window. ShowContact only
     * ever raises them, while fontsizeContact(1, ...) overwrites windowWidthfio directly.
     */
    int windowWidthfio;
    int windowWidthnum;

    /**
     * Initial overlay width: MATCH_PARENT when the full-width flag of the active variant is set,
     * WRAP_CONTENT otherwise. ShowWin sets it just before building the layout parameters.
     */
    int widthtm;

    TextView txtfamil;
    TextView txtnik;
    TextView txtdolch;
    TextView txtfirma;
    TextView txtnote;
    TextView atxnumer;
    TextView txtNumberContact;
    TextView txtregContact;
    TextView txtpost;
    TextView txtTime;
    TextView atxcountry;
    TextView atxreg;
    TextView acitytx;
    TextView txtdateReport;
    TextView txttimeReport;
    TextView txttoastReport;
    TextView operview;
    TextView opertx;

    /**
     * win3d and winRadius are read from preferences to shape the background, but savePreferences
     * never writes them.
     */
    boolean win3d;
    int winRadius;
    
    @Override
    protected void onResume() {
	super.onResume();
    }

    @Override
    protected void onStart() {
	super.onStart();
	// windowM is null on first start, after onPause, and after a failed add, so the overlay is
	// rebuilt each time the activity comes back to the front.
	if (windowM == null){
	    ShowWin("1234567890");
	}
	setting = true;
    }

    @Override
    protected void onPause() {
	super.onPause();
	// Any exception is swallowed so the pause always completes, for example removeView on a view
	// that is no longer attached.
	try {
	    if(setting){
		if (getSystemService(WINDOW_SERVICE) != null){
		    ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(layout);
		}
	    }
	    // setting goes back to true and windowM is cleared, so onStart adds a fresh overlay when
	    // the activity returns.
	    setting = true;
	    windowM = null;
	} catch (Exception e) {
	}
    }

    /**
     * Lowers the base size by one, moves the bar to match, and reapplies the size to each
     * number-window view using the same multiples as onTouch. intfontsize has no lower bound here,
     * so it can drop below zero while the bar shows its clamped progress. Nothing is saved here;
     * the value is written by the next savePreferences call, such as the one in onDestroy. Any
     * exception silently stops the remaining updates.
     */
    public void fontSizeminus(View v){
	try {
	    intfontsize--;
	    fontsize.setProgress(intfontsize);

	    if(statisCheckCall){
		txttoastReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.8f);
		txtdateReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.5f);
		txttimeReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.5f);
	    }
	    if(bcheckNumber){
		atxnumer.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*1.2f);
	    }
	    if(txtTime!=null){
		txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsize*0.8f));
	    }	
	    atxcountry.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.6f);
	    atxreg.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.9f);
	    acitytx.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.9f);
	    if(bcheckOper){
		operview.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.9f);
	    }
	} catch (Exception e) {
	}
    } 

    public void fontSizeplus(View v){
	try {
	    intfontsize++;
	    fontsize.setProgress(intfontsize);

	    if(statisCheckCall){
		txttoastReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.8f);
		txtdateReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.5f);
		txttimeReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.5f);
	    }
	    if(bcheckNumber){
		atxnumer.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*1.2f);
	    }
	    if(txtTime!=null){
		txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsize*0.8f));
	    }
	    atxcountry.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.6f);
	    atxreg.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.9f);
	    acitytx.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.9f);
	    if(bcheckOper){
		operview.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.9f);
	    }
	} catch (Exception e) {
	}
    }

    /**
     * Changes only txtfamil. The nickname view keeps its size until the overlay is rebuilt.
     */
    public void fontSizeminusFio(View v){
	try {
	    intfontsizeFIO--;
	    fontsizeFIO.setProgress(intfontsizeFIO);

	    txtfamil.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeFIO);
	} catch (Exception e) {
	}
    }

    /**
     * The name size has no cap, so it can pass the bar maximum, which ShowContact sets to three
     * times the size at build time; the bar then stays clamped.
     */
    public void fontSizeplusFio(View v){
	try {
	    intfontsizeFIO++;
	    fontsizeFIO.setProgress(intfontsizeFIO);

	    txtfamil.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeFIO);
	} catch (Exception e) {
	}
    }

    /**
     * Lowers the contact size by one and reapplies it to each bound contact view with the same
     * multiples as onTouch. The overlay width is not recalculated here.
     */
    public void fontSizeminusContact(View v){
	try {
	    intfontsizeCont--;
	    fontsizeContact.setProgress(intfontsizeCont);

	    if(statisCheckCall){
		txttoastReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*1.f);
		txtdateReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*0.5f);
		txttimeReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*0.6f);
	    }
	    if(bcheckNumberContact){
		txtNumberContact.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*1.4f);
	    }
	    if(txtfirma!=null){
		txtfirma.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
	    }
	    if(txtdolch!=null){
		txtdolch.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
	    }
	    if(txtpost!=null){
		txtpost.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*0.9f);
	    }
	    if(txtnote!=null){
		txtnote.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
	    }
	    if(bchackTime){
		txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsizeCont*0.8f));
	    }
	    txtregContact.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
	} catch (Exception e) {
	}
    }

    /**
     * Same as fontSizeminusContact but one size larger. From 14, the contact number grows from
     * 19.6 px to 15 x 1.4 = 21 px.
     */
    public void fontSizeplusContact(View v){
	try {
	    intfontsizeCont++;
	    fontsizeContact.setProgress(intfontsizeCont);

	    if(statisCheckCall){
		txttoastReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*1.f);
		txtdateReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*0.5f);
		txttimeReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*0.6f);
	    }
	    if(bcheckNumberContact){
		txtNumberContact.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*1.4f);
	    }
	    if(txtfirma!=null){
		txtfirma.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
	    }
	    if(txtdolch!=null){
		txtdolch.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
	    }
	    if(txtpost!=null){
		txtpost.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*0.9f);
	    }
	    if(txtnote!=null){
		txtnote.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
	    }
	    if(bchackTime){
		txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsizeCont*0.8f));
	    }
	    txtregContact.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
	} catch (Exception e) {
	}
    }

    @SuppressLint("ClickableViewAccessibility") @Override
    public boolean onTouch(View v, MotionEvent event){
	if (v.getId() == R.id.levelAlfa) {
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
		try {
		    alfalevel = levelAlfa.getProgress();
		    // The progress goes straight to setAlpha, which takes 0 to 255, so a progress of 128
		    // gives roughly half opacity.
		    GradientDrawable shape = (GradientDrawable) layout
			    .getBackground();
		    shape.setAlpha(alfalevel);
		    layout.setBackgroundDrawable(shape);
		} catch (Exception e) {
		}

	    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
		try {
		    alfalevel = levelAlfa.getProgress();
		    GradientDrawable shape = (GradientDrawable) layout
			    .getBackground();
		    shape.setAlpha(alfalevel);
		    layout.setBackgroundDrawable(shape);
		} catch (Exception e) {
		}
	    } else if (event.getAction() == MotionEvent.ACTION_UP) {
		// Saving only on release means a drag does not write preferences on every move event.
		savePreferences();
	    }
	}

	if (v.getId() == R.id.fontsizebasa) {
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
		try {

		    intfontsize = fontsize.getProgress();
		    if(statisCheckCall){
			txttoastReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.8f);
			txtdateReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.5f);
			txttimeReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.5f);
		    }
		    if(bcheckNumber){
			atxnumer.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*1.2f);
		    }
		    if(txtTime!=null){
			txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsize*0.8f));
		    }
		    atxcountry.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.6f);
		    atxreg.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.9f);
		    acitytx.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.9f);
		    if(bcheckOper){
			operview.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.9f);
		    }
		} catch (Exception e) {
		}

	    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
		try {

		    intfontsize = fontsize.getProgress();
		    if(statisCheckCall){
			txttoastReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.8f);
			txtdateReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.5f);
			txttimeReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.5f);
		    }
		    if(bcheckNumber){
			atxnumer.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*1.2f);
		    }
		    if(txtTime!=null){
			txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsize*0.8f));
		    }
		    atxcountry.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.6f);
		    atxreg.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.9f);
		    acitytx.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.9f);
		    if(bcheckOper){
			operview.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.9f);
		    }
		} catch (Exception e) {
		}
	    } else if (event.getAction() == MotionEvent.ACTION_UP) {
		savePreferences();
	    }
	}
	
	if (v.getId() == R.id.fontsizeContact) {
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
		try {
		    intfontsizeCont = fontsizeContact.getProgress();
		    if(statisCheckCall){
			txttoastReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*1.f);
			txtdateReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*0.5f);
			txttimeReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*0.6f);
		    }

		    if(bcheckNumberContact){
			txtNumberContact.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*1.4f);
		    }
		    if(txtfirma!=null){
			txtfirma.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
		    }
		    if(txtdolch!=null){
			txtdolch.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
		    }
		    if(txtpost!=null){
			txtpost.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*0.9f);
		    }
		    if(txtnote!=null){
			txtnote.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
		    }
		    if(bchackTime){
			txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsizeCont*0.8f));
		    }
		    txtregContact.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
		} catch (Exception e) {
		}

	    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
		try {
		    intfontsizeCont = fontsizeContact.getProgress();

		    if(statisCheckCall){
			txttoastReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*1.f);
			txtdateReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*0.5f);
			txttimeReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*0.6f);
		    }
		    if(bcheckNumberContact){
			txtNumberContact.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*1.4f);
		    }
		    if(txtfirma!=null){
			txtfirma.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
		    }
		    if(txtdolch!=null){
			txtdolch.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
		    }
		    if(txtpost!=null){
			txtpost.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*0.9f);
		    }
		    if(txtnote!=null){
			txtnote.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
		    }
		    if(bchackTime){
			txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsizeCont*0.8f));
		    }
		    txtregContact.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
		} catch (Exception e) {
		}
	    } else if (event.getAction() == MotionEvent.ACTION_UP) {
		savePreferences();
	    }
	}

	if (v.getId() == R.id.fontsizeFIO) {
	    // With both the name and the nickname switched off, the method returns here. The bar then
	    // changes nothing, and the width update at the end is skipped as well.
	    if(!bcheckFIO & !bcheckNIK){
		return false;
	    }
	    try {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    intfontsizeFIO = fontsizeFIO.getProgress();
		    txtfamil.setTextSize(TypedValue.COMPLEX_UNIT_PX,(intfontsizeFIO));

		    // measure(0, 0) uses unspecified measure specs, which gives the text's natural width
		    // for the width calculation below.
		    txtfamil.measure(0, 0);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
		    intfontsizeFIO = fontsizeFIO.getProgress();
		    txtfamil.setTextSize(TypedValue.COMPLEX_UNIT_PX,(intfontsizeFIO));
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
		    savePreferences();
		}
	    } catch (Exception e) {
	    }
	}

	// Runs after every touch on a bar that passes the check above. It remeasures the active
	// variant and, unless full width is on, sets the width to content plus 30 px: 150 px of
	// content gives a 180 px window.
	if (selectsetting==0){
	    //ШИРИНА если переменная false, то ширина по умолчанию
	    fontsizeContact(0,true); 
	    if(!bcheckOllScreen){
		localLayoutParams.width = windowWidth+30;
	    }
	    windowM.updateViewLayout(layout, localLayoutParams);
	}else{
	    //ШИРИНА если переменная false, то ширина по умолчанию
	    fontsizeContact(1,true);
	    if(!bcheckOllScrcon){
		localLayoutParams.width=windowWidthfio+30;
	    }
	    windowM.updateViewLayout(layout, localLayoutParams);
	}
	return false;
    }

    @SuppressWarnings("deprecation")
    private void fontsizeContact(int operCont, boolean fiocont){
	int w1,w2,w3;

	w1 = w2 = w3 = 50;

	if(operCont==1){

	    if(bcheckNumberContact){
		txtNumberContact.measure(0, 0);
		w1= txtNumberContact.getMeasuredWidth();
	    }
	    if(bcheckOperData){
		txtregContact.measure(0, 0);
		w2= txtregContact.getMeasuredWidth();
	    }

	    if (bcheckFIO){
		txtfamil.measure(0, 0);
		w3= txtfamil.getMeasuredWidth();
	    }

	    // Takes the largest of the three values. w1 wins only when strictly greater than both
	    // others, so w1 120, w2 80, w3 200 gives 200. On a tie the result is w2 or w3, which hold
	    // the same value.
	    if(w1 > w2 & w1 > w3)
		windowWidthfio=w1;
	    else
		if(w2 > w3)
		    windowWidthfio=w2;
		else 
		    windowWidthfio=w3;
	}

	if(operCont==0){

	    if(bcheckNumber){ 
		atxnumer.measure(0, 0);
		w1= atxnumer.getMeasuredWidth(); 
	    }
	    // The operator and region widths are measured together, so with the operator line off both
	    // stay at 50 px.
	    if(bcheckOper){
		operview.measure(0, 0);
		w2= operview.getMeasuredWidth();
		atxreg.measure(0, 0);
		w3= atxreg.getMeasuredWidth();
	    }

	    if(w1 > w2 & w1 > w3)
		windowWidth=w1;
	    else
		if(w2 > w3)
		    windowWidth=w2;
		else 
		    windowWidth=w3;
	}
    }

    @Override
    public void onClick(View v) {
	if (v.getId() == R.id.BtnWin) {
	    ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(layout);
	    // Clearing layout makes the width update at the end of onClick skip, because there is
	    // nothing to resize until the colour dialog rebuilds the overlay.
	    layout = null;
	    colorpicker(1);
	}

	if (v.getId() == R.id.BtnBorder) {
	    ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(layout);
	    layout = null;
	    colorpicker(2);
	    // The border button also starts LogoSize in a new task alongside the colour dialog.
	    Intent intentp = new Intent();
	    intentp.setClass(this, LogoSize.class);
	    intentp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intentp);
	} else if (v.getId() == R.id.BtnText) {
	    ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(layout);
	    layout = null;
	    // setting is cleared so that onPause, triggered by the activity about to start, does not
	    // remove the overlay a second time.
	    setting = false;
	    // The slot follows the same plain/db split as the fontname keys: 0, 1 and 2 in plain mode,
	    // 3, 4 and 5 in db mode.
	    if(!dbWindow){
		SelectFont.intFont = 0;
	    }else{
		SelectFont.intFont = 3;
	    }
	    colorpicker(3);
	    Intent intentp = new Intent();
	    intentp.setClass(this, SelectFont.class);
	    intentp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intentp);
	}

	if (v.getId() == R.id.CheckBoxNIK) {
	    bcheckNIK = mcheckBoxNIK.isChecked();
	    savePreferences();
	    ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(layout);
	    ShowWin("1234567890");
	}

	if (v.getId() == R.id.checkFlag) {
	    bcheckFlag = mcheckBoxFlag.isChecked();
	    savePreferences();
	    ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(layout);
	    ShowWin("1234567890");
	}

	if (v.getId() == R.id.CheckGraf) {
	    bcheckGraf = mcheckBoxGraf.isChecked();
	    savePreferences();
	    ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(layout);
	    ShowWin("1234567890");
	}

	if (v.getId() == R.id.ollScrcon) {
	    bcheckOllScrcon = mcheckBoxollScrcon.isChecked();
	    savePreferences();
	    ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(layout);
	    ShowWin("1234567890");
	}

	if (v.getId() == R.id.ollScren) {
	    bcheckOllScreen = mcheckBoxollScreen.isChecked();
	    savePreferences();
	    ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(layout);
	    ShowWin("1234567890");
	}

	if (v.getId() == R.id.CheckBoxoperdata) {
	    bcheckOperData = mcheckBoxOperData.isChecked();
	    savePreferences();
	    ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(layout);
	    ShowWin("1234567890");
	}

	if (v.getId() == R.id.BtnFIO) {
	    ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(layout);
	    layout = null;
	    setting = false;
	    if(!dbWindow){
		SelectFont.intFont = 1;
	    }else{
		SelectFont.intFont = 4;
	    }

	    Intent intentp = new Intent();
	    intentp.setClass(this, SelectFont.class);
	    this.startActivity(intentp);
	    colorpicker(4);
	}

	if (v.getId() == R.id.BtnContact) {
	    ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(layout);
	    layout = null;
	    setting = false;
	    if(!dbWindow){
		SelectFont.intFont = 2;
	    }else{
		SelectFont.intFont = 5;
	    }
	    Intent intentp = new Intent();
	    intentp.setClass(this, SelectFont.class);
	    this.startActivity(intentp);
	    colorpicker(5);
	}
	if (v.getId() == R.id.checkNumberon) {
	    bcheckNumber = mcheckBoxNumber.isChecked();
	    savePreferences();
	    ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(layout);
	    ShowWin("1234567890");
	}

	if (v.getId() == R.id.checkOperData) {
	    bcheckOper = mcheckBoxOper.isChecked();
	    savePreferences();
	    ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(layout);
	    ShowWin("1234567890");
	}

	if (v.getId() == R.id.checkNumContact) {
	    bcheckNumberContact = mcheckBoxNumber.isChecked();
	    savePreferences();
	    ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(layout);
	    ShowWin("1234567890");
	}

	if (v.getId() == R.id.CheckBoxFIO) {
	    bcheckFIO = mcheckBoxFIO.isChecked();
	    savePreferences();
	    ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(layout);
	    ShowWin("1234567890");
	}

	if (v.getId() == R.id.checkTimeNum) {
	    bchackTime = mcheckBoxTime.isChecked();
	    savePreferences();
	    ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(layout);
	    ShowWin("1234567890");
	}

	// These six boxes exist only on the contact screen. They are read together, so a click on any
	// one of them refreshes all six flags before the save.
	if ((v.getId() == R.id.checkBoxFoto)|(v.getId() == R.id.checkBoxAdres)|
		(v.getId() == R.id.checkBoxFirma)|(v.getId() == R.id.checkBoxDolchnost)|
		(v.getId() == R.id.checkBoxPrim)|(v.getId() == R.id.CheckTimeContact))
	{
	    bcheckFoto = mcheckBoxFoto.isChecked();
	    bcheckAdres = mcheckBoxAdres.isChecked();
	    bcheckFirma = mcheckBoxFirma.isChecked();
	    bcheckDolchnost = mcheckBoxDolchnost.isChecked();
	    bcheckPrim = mcheckBoxPrim.isChecked();
	    bchackTime = mcheckBoxTime.isChecked();

	    savePreferences();
	    ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(layout);
	    ShowWin("1234567890");
	}	

	// Only the checkbox paths reach here with layout set, because the button paths cleared it. The
	// new overlay is remeasured and given content width plus 30 px unless full width is on.
	if (layout != null) {
	    if(selectsetting==0){
		//ШИРИНА если переменная false, то ширина по умолчанию
		fontsizeContact(0,true); 
		if(!bcheckOllScreen){
		    localLayoutParams.width = windowWidth+30;
		}
		windowM.updateViewLayout(layout, localLayoutParams);
	    }else{
		//ШИРИНА если переменная false, то ширина по умолчанию
		fontsizeContact(1,true);
		if(!bcheckOllScrcon){
		    localLayoutParams.width=windowWidthfio+30;
		}
		windowM.updateViewLayout(layout, localLayoutParams);
	    }
	}	
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);

	// getActionBar exists from API 11 onward, hence the version check. The home arrow it enables
	// is handled in onOptionsItemSelected.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    ActionBar actionBar = getActionBar();
	    actionBar.setDisplayShowHomeEnabled(true);
	    actionBar.setDisplayShowTitleEnabled(true);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	}
	loadPreferences();
	getScreenSize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	boolean retval=true;  

	switch (item.getItemId()) {
	case android.R.id.home:
	    finish();
	    break;
	default: retval = super.onOptionsItemSelected(item);
	}

	return retval;
    }

    @SuppressLint("InflateParams")
    public void ShowBasa(String number) {
	loadPreferences();

	Typeface font;
	// Default selects the system typeface. Any other name must exist as font/<name>.ttf in the
	// assets, because createFromAsset throws otherwise.
	if(fontname0.equals("Default")){
	    font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
	}else{
	    font = Typeface.createFromAsset(getAssets(), "font/" + fontname0
		    + ".ttf");
	}

	setContentView(R.layout.seting_num_win);

	Button btnw = (Button) findViewById(R.id.BtnWin);
	btnw.setOnClickListener(this);

	Button btnbor = (Button) findViewById(R.id.BtnBorder);
	btnbor.setOnClickListener(this);

	Button btntext = (Button) findViewById(R.id.BtnText);
	btntext.setOnClickListener(this);

	levelAlfa = (SeekBar) findViewById(R.id.levelAlfa);
	levelAlfa.setProgress(alfalevel);
	levelAlfa.setOnTouchListener(this);

	fontsize = (SeekBar) findViewById(R.id.fontsizebasa);
	// Sizes below 8 reset to 16. The bar range is three times the size, so a size of 15 gives a
	// range of 0 to 45 with the thumb at one third.
	if(intfontsize<8 ){intfontsize = 16;}
	fontsize.setMax((intfontsize * 3));
	fontsize.setProgress(intfontsize);
	fontsize.setOnTouchListener(this);

	mcheckBoxFlag = (CheckBox) findViewById(R.id.checkFlag);
	mcheckBoxFlag.setChecked(bcheckFlag);
	mcheckBoxFlag.setOnClickListener(this);

	mcheckBoxollScreen = (CheckBox) findViewById(R.id.ollScren);
	mcheckBoxollScreen.setChecked(bcheckOllScreen);
	mcheckBoxollScreen.setOnClickListener(this);

	mcheckBoxTime = (CheckBox) findViewById(R.id.checkTimeNum);
	mcheckBoxTime.setChecked(bchackTime);
	mcheckBoxTime.setOnClickListener(this);

	mcheckBoxNumber = (CheckBox) findViewById(R.id.checkNumberon);
	mcheckBoxNumber.setChecked(bcheckNumber);
	mcheckBoxNumber.setOnClickListener(this);

	mcheckBoxOper = (CheckBox) findViewById(R.id.checkOperData);
	mcheckBoxOper.setChecked(bcheckOper);
	mcheckBoxOper.setOnClickListener(this);

	localLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	layout = localLayoutInflater.inflate(R.layout.win_number, null);

	atxcountry = (TextView) layout.findViewById(R.id.acounrtytxt);
	atxcountry.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.6f);
	atxcountry.setTextColor(textcolor);

	if(bchackTime){
	    // txtTime is shared with the contact window, which binds it to texttimecont instead. It
	    // always points at the view from the most recent build.
	    txtTime = (TextView) layout.findViewById(R.id.textTimeNumer);
	    txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsize*0.7f));
	    txtTime.setTextColor(textcolor);
	    txtTime.setTypeface(font);
	    txtTime.setText(R.string.nam7);
	}
	if(bcheckNumber){
	    atxnumer = (TextView) layout.findViewById(R.id.txNumber);
	    atxnumer.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*1.2f);
	    atxnumer.setTextColor(textcolor);
	    atxnumer.setTypeface(font);
	    atxnumer.setText("+7(900)555-01-23");
	    atxnumer.measure(0, 0);

	    // windowWidth starts from the number line. With that line off, it keeps its value from the
	    // previous build.
	    windowWidth = atxnumer.getMeasuredWidth();
	}	

	if(bcheckOper){
	    int ww;
	    operview = (TextView) layout.findViewById(R.id.operview);
	    operview.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.9f);
	    operview.setTypeface(font);
	    operview.setTextColor(textcolor);
	    operview.setText("МТС");
	    operview.measure(0, 0);

	    ww = operview.getMeasuredWidth();
	    // Keeps the widest of the number, operator and region lines, so 200, 90 and 240 px give
	    // 240.
	    if(ww>windowWidth){
		windowWidth=ww;
	    }

	    acitytx = (TextView) layout.findViewById(R.id.acitytxt);
	    acitytx.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.9f);
	    acitytx.setTypeface(font);
	    acitytx.setTextColor(textcolor);

	    atxreg = (TextView) layout.findViewById(R.id.aregtxt);
	    atxreg.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.9f);
	    atxreg.setTypeface(font);
	    atxreg.setTextColor(textcolor);

	    atxreg.setText("Московская область");
	    acitytx.setText("Москва");

	    atxreg.measure(0, 0);

	    ww = atxreg.getMeasuredWidth();
	    if(ww > windowWidth){windowWidth=ww;}
	}

	if(statisCheckCall){
	    txttoastReport = (TextView) layout.findViewById(R.id.textReportwin);
	    txttoastReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.9f);
	    txttoastReport.setText("123");

	    txtdateReport = (TextView) layout.findViewById(R.id.textVDate);
	    txtdateReport.setTextColor(textcolor);
	    txtdateReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.5f);
	    txtdateReport.setText("1.03.2015");

	    txttimeReport = (TextView) layout.findViewById(R.id.textVtime);
	    // Raises only the red channel of the text colour by 0x55, capped at 0xFF, while the mask
	    // keeps alpha, green and blue. Black 0xFF000000 becomes 0xFF550000. A red channel of 0xCC
	    // would give 0x121, which is capped to 0xFF.
	    txttimeReport.setTextColor((textcolor & 0xff00ffff) | Math.min((textcolor & 0xff0000) + 0x550000, 0xff0000));
	    txttimeReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize*0.5f);
	    txttimeReport.setText("22:14:05");
	}

	atxcountry.setText("Россия");

	if(!bcheckFlag){
	    LinearLayout twc = (LinearLayout)layout.findViewById(R.id.tableRowGraf);
	    twc.setVisibility(View.GONE);
	}else{
	    ImageView image = (ImageView)layout.findViewById(R.id.image);
	    image.setImageResource(R.drawable.i22);

	    image.measure(0, 0);
	    // Rounds the measured size times zoomImage: 48 px at zoom 1.25 gives 60 px.
	    int width = Math.round(image.getMeasuredWidth() * zoomImage);
	    int height = Math.round(image.getMeasuredHeight()* zoomImage);
	    LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width,height);
	    image.setLayoutParams(parms);
	}

	// The win_number background must be a GradientDrawable for this cast. It is changed in place,
	// so its colour, radius, alpha and 2 px border all come from the loaded settings.
	GradientDrawable shape = (GradientDrawable) layout.getBackground();

	// The 3D look is a three-stop gradient: window colour, white, window colour. setColors
	// needs API 16, so on older devices the gradient is not applied here.
	if(win3d){
	    int[] arg = {wincolor,Color.WHITE,wincolor};
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) shape.setColors(arg);
	}else{
	    shape.setColor(wincolor);
	}
	shape.setCornerRadius(winRadius);
	shape.setAlpha(alfalevel);
	shape.setStroke(2, bordercolor);
    }

    @SuppressLint("InflateParams")
    private void ShowContact(String number) {
	loadPreferences();
	setContentView(R.layout.setting_contact_win);

	Button btntext = (Button) findViewById(R.id.BtnContact);
	btntext.setOnClickListener(this);

	Button btnFIO = (Button) findViewById(R.id.BtnFIO);
	btnFIO.setOnClickListener(this);

	fontsizeContact = (SeekBar) findViewById(R.id.fontsizeContact);
	// Unlike the other two bars, the contact size bar gets no clamp and no new range here.
	fontsizeContact.setProgress(intfontsizeCont);
	fontsizeContact.setOnTouchListener(this);

	fontsizeFIO = (SeekBar) findViewById(R.id.fontsizeFIO);
	// Name sizes above 230 reset to 80 and sizes below 10 reset to 20. The bar range is three
	// times the result, so 16 gives 0 to 48.
	if(intfontsizeFIO > 230){ intfontsizeFIO = 80;}
	if(intfontsizeFIO < 10){ intfontsizeFIO = 20;}
	fontsizeFIO.setMax((intfontsizeFIO*3));
	fontsizeFIO.setProgress(intfontsizeFIO);
	fontsizeFIO.setOnTouchListener(this);

	mcheckBoxGraf = (CheckBox) findViewById(R.id.CheckGraf);
	mcheckBoxGraf.setChecked(bcheckGraf);
	mcheckBoxGraf.setOnClickListener(this);

	mcheckBoxOperData = (CheckBox) findViewById(R.id.CheckBoxoperdata);
	mcheckBoxOperData.setChecked(bcheckOperData);
	mcheckBoxOperData.setOnClickListener(this);

	mcheckBoxollScrcon = (CheckBox) findViewById(R.id.ollScrcon);
	mcheckBoxollScrcon.setChecked(bcheckOllScrcon);
	mcheckBoxollScrcon.setOnClickListener(this);

	mcheckBoxFoto = (CheckBox) findViewById(R.id.checkBoxFoto);
	mcheckBoxFoto.setChecked(bcheckFoto);
	mcheckBoxFoto.setOnClickListener(this);

	mcheckBoxAdres = (CheckBox) findViewById(R.id.checkBoxAdres);
	mcheckBoxAdres.setChecked(bcheckAdres);
	mcheckBoxAdres.setOnClickListener(this);

	mcheckBoxFirma = (CheckBox) findViewById(R.id.checkBoxFirma);
	mcheckBoxFirma.setChecked(bcheckFirma);
	mcheckBoxFirma.setOnClickListener(this);

	mcheckBoxDolchnost = (CheckBox) findViewById(R.id.checkBoxDolchnost);
	mcheckBoxDolchnost.setChecked(bcheckDolchnost);
	mcheckBoxDolchnost.setOnClickListener(this);

	mcheckBoxPrim = (CheckBox) findViewById(R.id.checkBoxPrim);
	mcheckBoxPrim.setChecked(bcheckPrim);
	mcheckBoxPrim.setOnClickListener(this);

	mcheckBoxTime = (CheckBox) findViewById(R.id.CheckTimeContact);
	mcheckBoxTime.setChecked(bchackTime);
	mcheckBoxTime.setOnClickListener(this);

	mcheckBoxNumber = (CheckBox) findViewById(R.id.checkNumContact);
	mcheckBoxNumber.setChecked(bcheckNumberContact);
	mcheckBoxNumber.setOnClickListener(this);

	mcheckBoxFIO = (CheckBox) findViewById(R.id.CheckBoxFIO);
	mcheckBoxFIO.setChecked(bcheckFIO);
	mcheckBoxFIO.setOnClickListener(this);

	mcheckBoxNIK = (CheckBox) findViewById(R.id.CheckBoxNIK);
	mcheckBoxNIK.setChecked(bcheckNIK);
	mcheckBoxNIK.setOnClickListener(this);

	localLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	layout = localLayoutInflater.inflate(R.layout.win_contact, null);

	// Sample contact built from string resources. It is the only source of the name, nickname,
	// company, position, address and note shown below.
	ContactData cdat = new ContactData();
	cdat.strphonetype = "mobile";
	cdat.Name1 = getString(R.string.nam1);
	cdat.nickname = getString(R.string.nam2);
	cdat.orgName = getString(R.string.nam3);
	cdat.orgDolch = getString(R.string.nam4);
	cdat.straddress = getString(R.string.nam5);
	cdat.strprim = getString(R.string.nam6);

	if(statisCheckCall){
	    txttoastReport = (TextView) layout.findViewById(R.id.textReportwin);
	    txttoastReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*1.1f);
	    txttoastReport.setText("123");

	    txtdateReport = (TextView) layout.findViewById(R.id.textVDate);
	    txtdateReport.setTextColor(textcolor);
	    txtdateReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*0.7f);
	    txtdateReport.setText("1.03.2015");

	    txttimeReport = (TextView) layout.findViewById(R.id.textVtime);
	    // Applies the same red-channel lift as the number window's time line.
	    txttimeReport.setTextColor((textcolor & 0xff00ffff) | Math.min((textcolor & 0xff0000) + 0x550000, 0xff0000));
	    txttimeReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*0.8f);
	    txttimeReport.setText("22:14:05");   
	}

	Typeface font1, font2;
	if(fontname1.equals("Default")){
	    font1 = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
	}else{
	    font1 = Typeface.createFromAsset(getAssets(), "font/" + fontname1
		    + ".ttf");
	}

	if(fontname2.equals("Default")){
	    font2 = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
	}else{
	    font2 = Typeface.createFromAsset(getAssets(), "font/" + fontname2
		    + ".ttf");
	}

	if(bcheckNumberContact){
	    txtNumberContact = (TextView) layout.findViewById(R.id.txNumberContact);
	    txtNumberContact.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*1.4f);
	    txtNumberContact.setTextColor(contacttext);
	    txtNumberContact.setTypeface(font2);
	    txtNumberContact.setText("+7(903)000-00-00");
	    txtNumberContact.measure(0, 0);

	    int ww = txtNumberContact.getMeasuredWidth();
	    if(ww > windowWidthnum){
		windowWidthnum = ww;
	    }
	}

	// Each line below is bound only when its flag is on; otherwise its field keeps whatever it
	// held from an earlier build. The resize handlers test either that field for null or the flag.
	if (cdat.Name1 != null ) {
	    if (bcheckFIO){
		txtfamil = (TextView) layout.findViewById(R.id.textfamil);
		txtfamil.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeFIO);
		txtfamil.setTextColor(contactFIOcolor);
		txtfamil.setTypeface(font1);
		txtfamil.setText(cdat.Name1);
		txtfamil.measure(0, 0);

		int ww = txtfamil.getMeasuredWidth();
		if(ww > windowWidthfio){
		    windowWidthfio = ww;
		}
	    }
	}

	if (cdat.nickname != null ) {
	    if (bcheckNIK){
		txtnik = (TextView) layout.findViewById(R.id.textNIK);
		txtnik.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeFIO);
		txtnik.setTextColor(contactFIOcolor);
		txtnik.setTypeface(font1);
		txtnik.setText(cdat.nickname);
	    }
	}

	// With the region line off, its view is hidden and txtregContact is not bound.
	if(!bcheckOperData){
	    TextView twc = (TextView)layout.findViewById(R.id.textinforegion);
	    twc.setVisibility(View.GONE);
	}else{
	    txtregContact = (TextView) layout.findViewById(R.id.textinforegion);
	    txtregContact.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
	    txtregContact.setTextColor(contacttext);
	    txtregContact.setTypeface(font2);
	    txtregContact.setText(R.string.wert40);
	    txtregContact.measure(0, 0);

	    int ww = txtregContact.getMeasuredWidth();
	    if(ww > windowWidthnum){
		windowWidthnum = ww;
	    }
	}

	if (cdat.orgName != null & bcheckFirma) {
	    txtfirma = (TextView) layout.findViewById(R.id.txtfirma);
	    txtfirma.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
	    txtfirma.setTypeface(font2);
	    txtfirma.setTextColor(contacttext);
	    txtfirma.setText(cdat.orgName);

	}

	if (cdat.orgDolch != null & bcheckDolchnost) {
	    txtdolch = (TextView) layout.findViewById(R.id.txtdolchnoost);
	    txtdolch.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
	    txtdolch.setTypeface(font2);
	    txtdolch.setTextColor(contacttext);
	    txtdolch.setText(cdat.orgDolch);
	}

	if (cdat.straddress != null & bcheckAdres ) {
	    txtpost = (TextView) layout.findViewById(R.id.txtpost);
	    txtpost.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*0.9f);
	    txtpost.setTypeface(font2);
	    txtpost.setTextColor(contacttext);
	    txtpost.setText(cdat.straddress);
	}

	if (cdat.strprim != null & bcheckPrim ) {
	    txtnote = (TextView) layout.findViewById(R.id.txtnote);
	    txtnote.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
	    txtnote.setTypeface(font2);
	    txtnote.setTextColor(contacttext);
	    txtnote.setText(cdat.strprim);
	}
	if(bchackTime){
	    txtTime = (TextView) layout.findViewById(R.id.texttimecont);
	    txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsizeCont*0.8f));
	    txtTime.setTypeface(font2);
	    txtTime.setTextColor(contacttext);
	    txtTime.setText(R.string.nam7);
	}
	final int width;
	final int height;
	if (!bcheckGraf) {
	    imgLayout = (LinearLayout) layout.findViewById(R.id.tableRoGraf);
	    imgLayout.setVisibility(View.GONE);
	} else {
	    ImageView image = (ImageView)layout.findViewById(R.id.imgoper);
	    image.setImageResource(R.drawable.i22);

	    image.measure(0, 0);
	    width = Math.round(image.getMeasuredWidth() * zoomImage);
	    height = Math.round(image.getMeasuredHeight()* zoomImage);
	    LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width,height);
	    image.setLayoutParams(parms);
	}

	int imgfotoResourceId;
	// The box state matches bcheckFoto because setChecked ran above. getIdentifier returns 0 when
	// no drawable named foto120 exists, and that 0 is passed to setImageResource.
	if(mcheckBoxFoto.isChecked()){

	    imgfotoResourceId = 0;
	    try {
		imgfotoResourceId = getResources().getIdentifier("foto120", "drawable", "com.org.telefondatalite");
	    } catch (NotFoundException ignored) {}

	    ImageView imagefoto = (ImageView)layout.findViewById(R.id.photocontact);
	    imagefoto.setImageResource(imgfotoResourceId);
	}

	GradientDrawable shape = (GradientDrawable) layout.getBackground();
	if(win3d){
	    int[] arg = {wincolor,Color.WHITE,wincolor};
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
		shape.setColors(arg);
	    }
	}else{
	    shape.setColor(wincolor);
	}
	shape.setCornerRadius(winRadius);

	shape.setAlpha(alfalevel);
	shape.setStroke(2, bordercolor);

	// Looks up the phone type name as a drawable. If no such drawable exists the id is 0 and the
	// type is shown as text; otherwise the drawable becomes the view background.
	TextView imgtype = (TextView) layout.findViewById(R.id.imgPhonetype);

	try {
	    imgfotoResourceId = getResources().getIdentifier(cdat.strphonetype, "drawable", "com.org.telefondatalite");
	    		
	    if(imgfotoResourceId == 0){
		imgtype.setText(cdat.strphonetype);
	    }else{
		imgtype.setBackgroundResource(imgfotoResourceId);
	    }
	} catch (NotFoundException ignored) {}
    }

    public void ShowWin(String number){
	// Builds the variant chosen by selectsetting, then adds its overlay. The number window uses
	// windowWidth plus 30 px unless full width is on. The contact window first sets windowWidth to
	// the larger of windowWidthnum and windowWidthfio, so 210 and 260 px give a 290 px window.
	if(selectsetting==0){
	    if(bcheckOllScreen){
		widthtm=LayoutParams.MATCH_PARENT;
	    }else{
		widthtm=LayoutParams.WRAP_CONTENT;
	    }
	    ShowBasa(number);
	}else{
	    if(bcheckOllScrcon){
		widthtm=LayoutParams.MATCH_PARENT;
	    }else{
		widthtm=LayoutParams.WRAP_CONTENT;
	    }
	    ShowContact("+7(900)555-04-56");
	}

	try {

	    // The overlay is a TYPE_SYSTEM_OVERLAY window added straight through WindowManager, not
	    // part of the activity's own view tree. Every path that rebuilds it must call removeView
	    // first, or a second copy stays on screen. widthtm is MATCH_PARENT when the
	    // full-width flag is set and WRAP_CONTENT otherwise.
	    localLayoutParams = new WindowManager.LayoutParams(widthtm , 
		    LayoutParams.WRAP_CONTENT,
		    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
		    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
		    PixelFormat.TRANSLUCENT);
	    // loadPreferences copies the screen width and height into these offsets.
	    localLayoutParams.x = xtoast;
	    localLayoutParams.y = ytoast;

	    //ШИРИНА если переменная false, то ширина по умолчанию
	    if(selectsetting==0){
		if(!bcheckOllScreen){
		    localLayoutParams.width=windowWidth+30;
		}	    
	    }else{
		if(windowWidthnum > windowWidthfio){
		    windowWidth = windowWidthnum;
		}else{
		    windowWidth = windowWidthfio;
		}
		if(!bcheckOllScrcon){
		    localLayoutParams.width=windowWidth+30;
		}
	    }

	    // windowM is assigned before addView and cleared again when the add fails. onStart uses
	    // windowM == null to decide whether the overlay must be created again.
	    windowM = (WindowManager) getSystemService(WINDOW_SERVICE);
	    windowM.addView(layout, localLayoutParams);

	} catch (Exception ignored) {
	    windowM = null;
	}
    }

    /**
     * Stores the display size in pixels. loadPreferences copies these values into the overlay
     * offsets, so they only take effect on the next load, such as the one inside ShowWin.
     */
    public void getScreenSize(){
	DisplayMetrics metrics = new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(metrics);
	width_ = metrics.widthPixels;// get the width of screen in pixels
	height_ = metrics.heightPixels;// get the height of screen in pixels
    }

    /**
     * Writes every colour, size and flag to the default preferences, under plain or db-prefixed
     * keys depending on dbWindow. Each key must match loadPreferences exactly, including the
     * trailing space in the chFirma keys. commit writes synchronously. win3d, winRadius,
     * widthPixel, zoomImage, countInCall and the font names are read elsewhere but not written
     * here.
     */
    protected void savePreferences() {

	SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	Editor editor = mySharedPreferences.edit();

	if(!dbWindow){
	    editor.putInt("colorWin", wincolor);
	    editor.putInt("colorText", textcolor);
	    editor.putInt("colorBorder", bordercolor);
	    editor.putInt("colorFIO", contactFIOcolor);
	    editor.putInt("colorContact", contacttext);
	    editor.putInt("fontSizeWin", intfontsize);
	    editor.putInt("alfaLevel", alfalevel);
	    editor.putInt("fontSizeCont", intfontsizeCont);
	    editor.putInt("fontSizeFIO", intfontsizeFIO);
	    editor.putBoolean("chFoto", bcheckFoto);
	    editor.putBoolean("chAdres", bcheckAdres);
	    editor.putBoolean("chFirma ", bcheckFirma);
	    editor.putBoolean("chDolchnost", bcheckDolchnost);
	    editor.putBoolean("chPrim", bcheckPrim);
	    editor.putBoolean("chNumberon", bcheckNumber);
	    editor.putBoolean("chNumContact", bcheckNumberContact);
	    editor.putBoolean("chOperContact", bcheckOper);
	    editor.putBoolean("bcheckFIO", bcheckFIO);
	    editor.putBoolean("bcheckNIK", bcheckNIK);
	    editor.putBoolean("bchackTime", bchackTime);
	    editor.putBoolean("bcheckOperData", bcheckOperData);
	    editor.putBoolean("bcheckGraf", bcheckGraf);
	    editor.putBoolean("bcheckFlag",bcheckFlag);
	    editor.putBoolean("bcheckOllScreen",bcheckOllScreen);
	    editor.putBoolean("bcheckOllScrcon",bcheckOllScrcon);

	    editor.commit();
	}else{
	    editor.putInt("dbcolorWin", wincolor);
	    editor.putInt("dbcolorText", textcolor);
	    editor.putInt("dbcolorBorder", bordercolor);
	    editor.putInt("dbcolorFIO", contactFIOcolor);
	    editor.putInt("dbcolorContact", contacttext);
	    editor.putInt("dbfontSizeWin", intfontsize);
	    editor.putInt("dbalfaLevel", alfalevel);
	    editor.putInt("dbfontSizeCont", intfontsizeCont);
	    editor.putInt("dbfontSizeFIO", intfontsizeFIO);
	    editor.putBoolean("dbchFoto", bcheckFoto);
	    editor.putBoolean("dbchAdres", bcheckAdres);
	    editor.putBoolean("dbchFirma ", bcheckFirma);
	    editor.putBoolean("dbchDolchnost", bcheckDolchnost);
	    editor.putBoolean("dbchPrim", bcheckPrim);
	    editor.putBoolean("dbchNumberon", bcheckNumber);
	    editor.putBoolean("dbchNumContact", bcheckNumberContact);
	    editor.putBoolean("dbchOperContact", bcheckOper);
	    editor.putBoolean("dbbcheckFIO", bcheckFIO);
	    editor.putBoolean("dbbcheckNIK", bcheckNIK);
	    editor.putBoolean("dbbchackTime", bchackTime);
	    editor.putBoolean("dbbcheckOperData", bcheckOperData);
	    editor.putBoolean("dbbcheckGraf", bcheckGraf);
	    editor.putBoolean("dbbcheckFlag",bcheckFlag);
	    editor.putBoolean("dbbcheckOllScreen",bcheckOllScreen);
	    editor.putBoolean("dbbcheckOllScrcon",bcheckOllScrcon);

	    editor.commit();
	}
    }

    /**
     * Fills every setting field from the default preferences. A missing key yields the default
     * shown, for example base size 15, contact size 14, name size 16, alpha 255 and both
     * full-width flags off. It overwrites any unsaved in-memory change, which is why handlers save
     * first.
     */
    public void loadPreferences() {

	SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	// zoomImage, like countInCall, is read from the same key in both modes.
	zoomImage = mySharedPreferences.getFloat("zoomImage", 1f);
	if(!dbWindow){
	    xtoast = width_;
	    ytoast = height_;

	    wincolor = mySharedPreferences.getInt("colorWin",0xEE444444);
	    textcolor = mySharedPreferences.getInt("colorText", 0xFF000000);
	    bordercolor = mySharedPreferences.getInt("colorBorder", 0xEE777777);
	    contactFIOcolor = mySharedPreferences.getInt("colorFIO",0xFF000000);
	    contacttext = mySharedPreferences.getInt("colorContact",0xFF000000);

	    alfalevel = mySharedPreferences.getInt("alfaLevel", 255);
	    intfontsize = mySharedPreferences.getInt("fontSizeWin", 15);
	    intfontsizeCont = mySharedPreferences.getInt("fontSizeCont", 14);
	    intfontsizeFIO = mySharedPreferences.getInt("fontSizeFIO", 16);

	    bcheckFoto = mySharedPreferences.getBoolean("chFoto", true);
	    bcheckAdres = mySharedPreferences.getBoolean("chAdres", true);
	    bcheckFirma = mySharedPreferences.getBoolean("chFirma ", true);
	    bcheckDolchnost = mySharedPreferences.getBoolean("chDolchnost", true);
	    bcheckPrim = mySharedPreferences.getBoolean("chPrim", true);

	    bcheckNumber = mySharedPreferences.getBoolean("chNumberon", true);
	    bcheckNumberContact = mySharedPreferences.getBoolean("chNumContact", true);
	    bcheckOper = mySharedPreferences.getBoolean("chOperContact", true);

	    widthPixel = mySharedPreferences.getInt("widthPixel",240);
	    bcheckFIO = mySharedPreferences.getBoolean("bcheckFIO", true);
	    bcheckNIK = mySharedPreferences.getBoolean("bcheckNIK", true);
	    bchackTime = mySharedPreferences.getBoolean("bchackTime", true);
	    bcheckOperData = mySharedPreferences.getBoolean("bcheckOperData", true);
	    bcheckGraf = mySharedPreferences.getBoolean("bcheckGraf", true);
	    bcheckFlag = mySharedPreferences.getBoolean("bcheckFlag",true);

	    win3d = mySharedPreferences.getBoolean("win3d", true);
	    bcheckOllScreen =mySharedPreferences.getBoolean("bcheckOllScreen",false);
	    bcheckOllScrcon = mySharedPreferences.getBoolean("bcheckOllScrcon",false);
	    statisCheckCall = mySharedPreferences.getBoolean("countInCall", true);

	    fontname0 = mySharedPreferences.getString("fontname0", "MS Sans Serif");
	    fontname1 = mySharedPreferences.getString("fontname1", "MS Sans Serif");
	    fontname2 = mySharedPreferences.getString("fontname2", "MS Sans Serif");

	    winRadius = mySharedPreferences.getInt("winRadius", 5);
	}else{
	    winRadius = mySharedPreferences.getInt("dbwinRadius", 5);
	    
	    xtoast = width_;
	    ytoast = height_;

	    wincolor = mySharedPreferences.getInt("dbcolorWin",0xEE444444);
	    textcolor = mySharedPreferences.getInt("dbcolorText", 0xFF000000);
	    bordercolor = mySharedPreferences.getInt("dbcolorBorder", 0xEE777777);
	    contactFIOcolor = mySharedPreferences.getInt("dbcolorFIO",0xFF000000);
	    contacttext = mySharedPreferences.getInt("dbcolorContact",0xFF000000);

	    alfalevel = mySharedPreferences.getInt("dbalfaLevel", 255);
	    intfontsize = mySharedPreferences.getInt("dbfontSizeWin", 15);
	    intfontsizeCont = mySharedPreferences.getInt("dbfontSizeCont", 14);
	    intfontsizeFIO = mySharedPreferences.getInt("dbfontSizeFIO", 16);

	    bcheckFoto = mySharedPreferences.getBoolean("dbchFoto", true);
	    bcheckAdres = mySharedPreferences.getBoolean("dbchAdres", true);
	    bcheckFirma = mySharedPreferences.getBoolean("dbchFirma ", true);
	    bcheckDolchnost = mySharedPreferences.getBoolean("dbchDolchnost", true);
	    bcheckPrim = mySharedPreferences.getBoolean("dbchPrim", true);

	    bcheckNumber = mySharedPreferences.getBoolean("dbchNumberon", true);
	    bcheckNumberContact = mySharedPreferences.getBoolean("dbchNumContact", true);
	    bcheckOper = mySharedPreferences.getBoolean("dbchOperContact", true);

	    widthPixel = mySharedPreferences.getInt("dbwidthPixel",240);
	    bcheckFIO = mySharedPreferences.getBoolean("dbbcheckFIO", true);
	    bcheckNIK = mySharedPreferences.getBoolean("dbbcheckNIK", true);
	    bchackTime = mySharedPreferences.getBoolean("dbbchackTime", true);
	    bcheckOperData = mySharedPreferences.getBoolean("dbbcheckOperData", true);
	    bcheckGraf = mySharedPreferences.getBoolean("dbbcheckGraf", true);
	    bcheckFlag = mySharedPreferences.getBoolean("dbbcheckFlag",true);

	    win3d = mySharedPreferences.getBoolean("dbwin3d", true);
	    bcheckOllScreen =mySharedPreferences.getBoolean("dbbcheckOllScreen",false);
	    bcheckOllScrcon = mySharedPreferences.getBoolean("dbbcheckOllScrcon",false);

	    statisCheckCall = mySharedPreferences.getBoolean("countInCall", true);

	    // In db mode the three text groups use fonts 3 to 5, the same slots the font buttons pick
	    // when dbWindow is set.
	    fontname0 = mySharedPreferences.getString("fontname3", "MS Sans Serif");
	    fontname1 = mySharedPreferences.getString("fontname4", "MS Sans Serif");
	    fontname2 = mySharedPreferences.getString("fontname5", "MS Sans Serif");

	}
    }

    @Override
    protected void onDestroy() {
	// Saves one last time, so size changes made with the plus and minus buttons are kept.
	savePreferences();
	layout = null;
	super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Only the key-down of HOME is handled here; every other key goes to the default handling.
	int c = event.getAction();

	    if (c == KeyEvent.ACTION_DOWN) {
		    switch(keyCode) {
		    case KeyEvent.KEYCODE_HOME:
			    finish();
			    return true;
		    }
	    }

   return super.onKeyDown(keyCode, event);
}

    @Override
    public void finishActivity(int requestCode) {
	savePreferences();
	if (windowM != null){
	    windowM.removeView(layout);
	}
	windowM = null;
	layout = null;
	super.finishActivity(requestCode);
    }

    /**
     * Which colour the open dialog edits: 1 window, 2 border, 3 text, 4 name, 5 contact. It is a
     * field so the dialog callbacks can read it when they fire.
     */
    int celectobj = 0;
    /**
     * Opens the colour dialog preset to the stored colour of the target, reloading preferences
     * first so the preset is the saved value. Any other num keeps the preset 0xFF0000FF, and OK
     * then changes nothing. Both callbacks rebuild the overlay that the caller removed.
     */
    public void colorpicker(int num) {

	celectobj = num;
	int piccolor = 0xFF0000FF;
	loadPreferences();

	switch (celectobj) {
	case 1: piccolor = wincolor; break;
	case 2: piccolor = bordercolor; break;
	case 3: piccolor = textcolor; break;
	case 4: piccolor = contactFIOcolor; break;
	case 5: piccolor = contacttext; break;
	}

	AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, piccolor,
		new OnAmbilWarnaListener() {
	    @Override
	    public void onCancel(AmbilWarnaDialog dialog) {
		// Cancel rebuilds the overlay with the stored colours, since no field was changed.
		loadPreferences();
		getScreenSize();
		ShowWin("1234567890");
	    }

	    @Override
	    public void onOk(AmbilWarnaDialog dialog, int color) {

		// The chosen colour is stored in the matching field and saved before the reload, otherwise
		// loadPreferences would bring back the old value.
		switch (celectobj) {
		case 1: wincolor = color; break;
		case 2: bordercolor = color; break;
		case 3: textcolor = color; break;
		case 4: contactFIOcolor = color; break;
		case 5: contacttext = color; break;
		}

		savePreferences();
		loadPreferences();
		getScreenSize();
		ShowWin("1234567890");
	    }
	});
	dialog.show();
    }
}
