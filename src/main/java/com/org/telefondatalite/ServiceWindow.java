/*
 * Looks up the static phonenumber through a GetSQL instance and, when the lookup succeeds, draws a
 * system-level overlay for the call. The overlay is either a contact card (win_contact), used when
 * a contact name is found and contact display is on, or a number card (win_number) showing
 * country, region, city, operator, flag and logo. Styling and visibility come from the default
 * SharedPreferences, with a second set of "db"-prefixed keys when dbWin is true. After drawing, it
 * broadcasts a key-delimited summary built in BTMessage and can broadcast a speech request. It
 * then starts a DoIncrement thread that polls the static call flags every half second, removes the
 * overlay and records the call. The public static fields let other code set phonenumber and the
 * flags before a start, and resize or hide the overlay through updateWin and winclose.
 */
package com.org.telefondatalite;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources.NotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.org.telefondatalite.alarm.Manager_Servise;
import com.org.telefondatalite.btcom.BTMessage;

import java.util.Calendar;
import java.util.TimeZone;

@SuppressLint("NewApi")
public class ServiceWindow extends Service {

	/**
	 * DoIncrement keeps polling while this equals 1 or flag_outcall equals 1; on timeout it is set
	 * to 3, then to 0 unless the call was outgoing.
	 */
	public static int flag_call;
	/**
	 * Reloaded from the "flag_outcall" preference by loadPreferenceswindows. Values this class
	 * tests: 1 outgoing, 2 incoming, 3 set after an outgoing timeout, 4 skips speech and
	 * statistics and freezes the timeout counter.
	 */
	public static int flag_outcall;
	public static int ringlivel = 0;

	/**
	 * Overwritten by loadPreferenceswindows in half-second ticks, so the 300 here only holds until
	 * the first window is drawn; for example 120 seconds becomes 240 ticks.
	 */
	public static int stoptime = 300; // время отображения сообщения
	/**
	 * Kept static together with layout and localLayoutParams so the static updateWin and winclose
	 * can reach the current overlay.
	 */
	public static WindowManager windowM;
	public static LayoutParams localLayoutParams;
	/**
	 * Must be set before the service starts; startService passes it to GetSQL.GetNumber and then
	 * to showWin.
	 */
	public static String phonenumber;

	private boolean showContact = false;
	/**
	 * When false, winclose shrinks the overlay to 1x1 instead of reapplying localLayoutParams.
	 */
	static boolean ocvisiblewin = true;
	private boolean bcheckFlag;
	private boolean bcheckGraf;
	private boolean bcheckFoto;
	private boolean bcheckAdres;
	private boolean bcheckFirma;
	private boolean bcheckDolchnost;
	private boolean bcheckPrim;
	private boolean bcheckNumber;
	private boolean bcheckNumberContact;
	private boolean bcheckOper;
	private boolean bcheckFIO;
	private boolean bcheckNIK;
	private boolean bchackTime;
	private boolean bcheckOperData;
	private boolean bcheckOllScrcon;
	private boolean bcheckOllScreen;
	private ContactData cdat;
	private String strContactData = null;
	/**
	 * The overlay view currently added to windowM; DoIncrement sets it back to null after removing
	 * it.
	 */
	static View layout = null;

	private GetSQL sql;

	private LayoutInflater localLayoutInflater;
	public static int selectsetting = 1;

	String wiget_name = "";
	public String wiget_number = "";
	/**
	 * Set to 7 while startService runs and reset to 0 on failure or by stopmyserv.
	 */
	public static int indServ = 0;
	boolean blnumerhave = false;
	public boolean startring = true;
	/**
	 * Selects the "db"-prefixed preference keys in loadPreferences.
	 */
	public static boolean dbWin =false;// Двойное окно
	private Context thisContext;
	private int ringBL=0;
	private TextView operview;
	private TextView atxreg;
	private TextView atxnumer;
	private TextView txtfamil;
	private TextView txtnik;
	private TextView txtfirma;
	private TextView txtdolch;
	private TextView txtnote;
	private TextView txtpost;
	private TextView txttoastReport;
	private TextView txtregContact;
	private TextView txtNumberContact;
	/**
	 * Pixel width of the widest number-card row, computed by fontsizeContact(0, ...); showbase
	 * adds 30 px to it.
	 */
	private int windowWidth;
	/**
	 * Same as windowWidth, but for the contact card, computed by fontsizeContact(1, ...).
	 */
	private int windowWidthfio;
	int winRadius;
	private int xtoast;
	private int ytoast;
	/**
	 * Base text size in pixels; each row multiplies it and applies the result with
	 * COMPLEX_UNIT_PX.
	 */
	private int winsizefont = 10;
	private float zoomImage = 1;

	private boolean statisCheckCall;
	private boolean yesCall;
	private boolean closepushwin = true;
	private int silent_level = 0;
	private boolean notContact = false;

	private int wincolor;
	private int bordercolor;
	private int intfontsize;
	private int alfalevel;
	private int contactFIOcolor;
	private int intfontsizeFIO;
	private int contacttext;
	private int intfontsizeCont;
	private int textcolor;

	private String fontname0;
	private String fontname1;
	private String fontname2;

	private boolean enableSpeech;
	/**
	 * Holds the last result of formatnumber; sendToTable sends it as the phone number, so
	 * formatnumber must run first.
	 */
	private String strformatnumber = "";
	private boolean typeWindows;

	public static String wsretSQLCountry;
	public static String wsstr_city;
	public static String wsstr_region;

	private boolean win3d;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Stop is requested first; the rest of this call still runs, and the overlay it adds lives
		// in static fields and on its own polling thread.
		stopSelf(startId);
		thisContext = this;
		startService();
		// If the process is killed, the system restarts the service and delivers this intent
		// again.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Raises the calling thread's priority for display work before building the overlay.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
		super.onStart(intent, startId);
		((App) this.getApplicationContext()).setspeechStop(false);
		startService();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; clients only start the service.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Raises the priority of the thread that creates the service.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		thisContext = this;
	}

	
	/**
	 * Picks which overlay to show. With a found name and showContact on, it shows the contact card
	 * (typeWin 1). With no name, or notContact on, or an outgoing call, it shows the number card
	 * (typeWin 2). With a found name while showContact and notContact are both off on a
	 * non-outgoing call, it draws nothing but still broadcasts typeWin 0. Any exception cancels
	 * the alarm.
	 */
	private void showWin(String number) {
		// Needed before the branch because showContact and notContact come from preferences.
		loadPreferences();
		int typeWin=0;
		try {

			wiget_number = number;
			NameContacts namec = new NameContacts(thisContext);
			// A null result is treated the same as an empty name.
			strContactData = namec.Getnumber(number);

			if (strContactData == null)
				strContactData = "";
			wiget_name = strContactData;
			// Uses the non-short-circuit & and |, so every operand is evaluated; this changes no
			// result here.
			if (!strContactData.equals("") & showContact) {

				typeWin=1;
				showContact(number);

			} else if (strContactData.equals("") | notContact
					| flag_outcall == 1) {
				if (strContactData.equals(""))
					strContactData = "неизвестный номер";
				wiget_name = strContactData;

				typeWin=2;
				showbase(number);
				
			}
			// Runs after the window is built, because the window code sets wiget_number to the
			// formatted number and may load cdat.
			sendToTable (typeWin,flag_outcall);

			speechNum(number);

			// Closes the GetSQL database only after sendToTable and speechNum, both of which still
			// read from sql.
			sql.closedbr();
		} catch (Exception e) {
			
			cancelAlarm(this, Manager_Servise.id_ALRM);
		}
	}

	/**
	 * Packs the lookup results into BTMessage and broadcasts them as one string. An outgoing call
	 * adds 10 to the window type, so a contact card on an outgoing call is sent as 11 and a number
	 * card as 12.
	 */
	public void sendToTable (int typeWin, int flagoutcall){

		if (flagoutcall == 1){
			typeWin = typeWin+10;	
		}
		
   		// A "headset_status" of true (the default) maps to 1 and false maps to 2.
   		boolean bluetooth = PreferenceManager.getDefaultSharedPreferences(thisContext).getBoolean("headset_status", true);
		int headOn=1;
		if  (bluetooth == false) headOn =2;
		
		// Resets the shared BTMessage fields first; the contact fields are only refilled when cdat
		// is non-null, so a number-only call sends whatever clear leaves in them.
		BTMessage.clear();
		
		BTMessage.typewindow=typeWin;
		BTMessage.speechHead= headOn;
		
		BTMessage.phonenumber=strformatnumber;
		BTMessage.str_operator=sql.str_operator;
		BTMessage.str_flagcountry=sql.str_flagcountry;
		// The region text goes through setcom, so embedded newline markers arrive as real line
		// breaks.
		BTMessage.str_region=setcom(sql.str_region);
		BTMessage.str_city=sql.str_city;
		BTMessage.int_logo=sql.int_logo;
		BTMessage.retSQLCountry=sql.retSQLCountry;
		// wiget_number is the formatted number whenever a window was drawn, and the raw number
		// when none was.
		BTMessage.countcall=sql.countcall(wiget_number);
		
		  BTMessage.str_utc=localCallTime(sql.str_utc);
		  
		  BTMessage.timedatecall=sql.timedatecall(wiget_number);
		  BTMessage.timestr=sql.timestr;
		  if (cdat != null){
			  BTMessage.nameContact=cdat.Name1;
			  BTMessage.straddress=cdat.straddress;
			  BTMessage.strprim=cdat.strprim;
			  BTMessage.orgName=cdat.orgName;
			  BTMessage.orgDolch=cdat.orgDolch;
			  BTMessage.strphonetype=cdat.strphonetype;
			  BTMessage.nickname=cdat.nickname;
		  }
		  
		  // Each value follows its key marker in a fixed order and the string ends with END_MES,
		  // so a receiver must split on the same markers. A null field is appended as the text
		  // "null" by Java string concatenation.
		  String message = BTMessage.Kphonenumber+BTMessage.phonenumber
				  			+BTMessage.Kstr_operator+BTMessage.str_operator
				  			+BTMessage.Kstr_flagcountry+BTMessage.str_flagcountry
				  			+BTMessage.Kstr_region+BTMessage.str_region
				  			+BTMessage.Kstr_city+BTMessage.str_city
				  			+BTMessage.Kint_logo+String.valueOf(BTMessage.int_logo)
				  			+BTMessage.Kcountcall+String.valueOf(BTMessage.countcall)
				  			+BTMessage.KretSQLCountry+BTMessage.retSQLCountry
				  			+BTMessage.Kstr_utc+BTMessage.str_utc
				  			+BTMessage.Ktimedatecall+BTMessage.timedatecall
				  			+BTMessage.Ktimestr+BTMessage.timestr
				  			+BTMessage.KnameContact+BTMessage.nameContact
				  			+BTMessage.Kstraddress+BTMessage.straddress
				  			+BTMessage.Kstrprim+BTMessage.strprim
				  			+BTMessage.KorgName+BTMessage.orgName
				  			+BTMessage.KorgDolch+BTMessage.orgDolch
				  			+BTMessage.Kstrphonetype+BTMessage.strphonetype
				  			+BTMessage.Knickname+BTMessage.nickname
				  			+BTMessage.TYPE_Window+String.valueOf(typeWin)
				  			+BTMessage.KiSpeechHead+String.valueOf(BTMessage.speechHead)
				  			+BTMessage.END_MES;
		  
		  Intent intent = new Intent(BTMessage.BROADCAST_ACTION);
		  // A failure to broadcast is ignored; the call display goes on without it.
		  try {
		   intent.putExtra("btMessage", BTMessage.BROADCAST_EXTRA_STATE_RINGING);
		   intent.putExtra("intparametrs", 0); 
		   intent.putExtra("srtparametrs",message); 
		   thisContext.sendBroadcast(intent);

		  } catch (Exception e) {
		  }
		  
	}
		
	/**
	 * Blocks further speech, marks the service idle, and sends the same "MyStopService" broadcast
	 * that DoIncrement sends on timeout.
	 */
	public void stopmyserv() {
		((App) this.getApplicationContext()).setspeechStop(true);
		indServ = 0;
		Intent in = new Intent("MyStopService");
		in.putExtra("Data", "Stop");
		this.sendBroadcast(in);
	}

	/**
	 * Nothing is torn down here; the overlay is removed by DoIncrement or by the long-press
	 * handler.
	 */
	@Override
	public void onDestroy() {
	}

	/* Отменить сигнал AlarmManager */
	public void cancelAlarm(Context context, int m_alarmId) {
		// An equal PendingIntent is rebuilt with the same action and request code; PendingIntent
		// matching ignores extras, so this reaches the alarm that was set with that id.
		AlarmManager m_alarmMgr = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		Intent alarmIntent = new Intent(Manager_Servise.ALARM_ACTION_Infonumer);

		alarmIntent.putExtra("AlarmID", m_alarmId);
		PendingIntent alarmPI = PendingIntent.getBroadcast(context, m_alarmId, alarmIntent, 0);
		alarmPI.cancel();
		m_alarmMgr.cancel(alarmPI);
	}

	// показ инфо окна
	private void startService() {
		// A new database helper is made on each start, replacing the one a previous start may have
		// left in sql.
		sql = new GetSQL(this); // /соединение с базой данных

		try {
			indServ = 7;
			// The window is shown only when GetNumber reports a match for the current number.
			if (sql.GetNumber(phonenumber)) {
				showWin(phonenumber); // отобразить окно
			}
		} catch (Exception e) {
			// On any failure it marks the service idle, cancels the alarm and asks DoFreemem to
			// run with onfreememory set.
			indServ = 0;
			cancelAlarm(this, Manager_Servise.id_ALRM);
			DoFreemem.onfreememory = true;
			new DoFreemem(thisContext, 500, 0);
		}

	}

	/**
	 * Returns the current time at the caller's location, prefixed with the auto28 string, or " "
	 * if parsing fails. utc_offset is a minute count; when Europe/London is at +1 hour, a nonzero
	 * sql.dst replaces it. Example: device raw offset UTC+3, offset "420", device clock 12:00
	 * gives td = now − 3 h + 7 h, shown as 16:00.
	 */
	private String localCallTime(String utc_offset) {
        String s =" ";
        try {

            // With rus_clock set, dst is zeroed, so the branch below always falls back to
            // utc_offset.
            if (sql.rus_clock) { // Московское время
                sql.dst = 0;
            }
            Calendar cal = Calendar.getInstance();


            int minoffset = 0;
            TimeZone london = TimeZone.getTimeZone("Europe/London");
            // The London offset is exactly one hour only during British summer time, which is used
            // as the test for daylight saving.
            if (london.getOffset(cal.getTimeInMillis()) == 3600000L) {
                if (sql.dst != 0) minoffset = sql.dst;
                else minoffset = Integer.parseInt(utc_offset);
            } else {
                minoffset = Integer.parseInt(utc_offset);
            }

            // ZONE_OFFSET is the raw zone offset without daylight saving.
            long utc_local_offset = cal.get(Calendar.ZONE_OFFSET); // смещение времени созданного обекта
            long offset_uncom = minoffset * 60 * 1000; // смещение времени нашего города  от utc
            long local_time = cal.getTimeInMillis(); // время нашего города
            long td = local_time - utc_local_offset + offset_uncom; // время звонка нашего города
            cal.setTimeInMillis(td);
            Time t = new Time();
            // Time.format renders in the device's default zone, so the shifted millis display as
            // the caller's wall clock.
            t.set(td);
            s=getString(R.string.auto28)+  t.format("%H:%M").toString();
        } catch (Exception e) {
        }

        return s;
    }

	/**
	 * Formats a number as prefix(abc)def-gh-ij, where the prefix length is one more than the
	 * length of sql.str_flagcountry. Example with a one-character str_flagcountry: "89161234567"
	 * becomes "+79161234567", then "+7(916)123-45-67". A number no longer than the prefix throws
	 * from substring. Any call also updates strformatnumber.
	 */
	private String formatnumber(String outnumber) {
		int lencod = sql.str_flagcountry.length() + 1;

		// Only a leading 8 is replaced; numbers that start another way are sliced as they are.
		String s = outnumber.replaceAll("^8", "+7");
		int lennum = s.length();
		String numer = s.substring(0, lencod);
		// Pieces are added when i reaches prefix+1, +4, +6 and +8, so shorter numbers simply stop
		// after the last piece they reach.
		for (int i = lencod; i < lennum; i++)
		{
			if (i == lencod + 1)
				numer += ("(" + s.substring(lencod, Math.min(lencod + 3, lennum)) + ")");
			if (i == lencod + 4)
				numer += (s.substring(lencod + 3, Math.min(lencod + 6, lennum)));
			if (i == lencod + 6)
				numer += ("-" + s.substring(lencod + 6, Math.min(lencod + 8, lennum)));
			if (i == lencod + 8)
				numer += ("-" + s.substring(lencod + 8));
		}
		strformatnumber = numer;
		return numer;
	}

	/**
	 * Replaces every occurrence of the literal four characters quote, backslash, n, quote with a
	 * real newline. A null argument throws.
	 */
	private String setcom(String s) { // Заменяет '\n' на перевод строки
		String StrS = s;
		while (StrS.indexOf("'\\n'") >= 0) {
			StrS = StrS.replace("'\\n'", "\n");
		}
		return StrS;
	}

	/* показ инфо окна */
	@SuppressLint("InflateParams")
	private void showbase(String number) {
		// Builds the number card; any failure cancels the alarm and triggers DoFreemem, the same
		// cleanup used by startService.
		try {
			loadPreferences();
			localLayoutInflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			layout = localLayoutInflater.inflate(R.layout.win_number, null);

			// A long press removes the overlay only when closepushwin is set; DoIncrement later
			// tries removeView again and swallows the resulting error.
			layout.findViewById(R.id.toast_layout_root)
					.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							if (closepushwin)
								windowM.removeView(layout);
							return true;
						}
					});

			int widthtm;
			// With bcheckOllScreen on, the card spans the full width and the measured-width
			// adjustment further down is skipped.
			if (bcheckOllScreen) {
				widthtm = LayoutParams.MATCH_PARENT;
			} else {
				widthtm = LayoutParams.WRAP_CONTENT;
			}
			try {
				// Параметры отоброжения окна сверху всегда с возможностью нажатия
				if (typeWindows) {
					localLayoutParams = new LayoutParams(
							widthtm,
							LayoutParams.WRAP_CONTENT, 0, 0, LayoutParams.TYPE_SYSTEM_ERROR,
							LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL
									| LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TURN_SCREEN_ON
									| LayoutParams.FLAG_DISMISS_KEYGUARD,
							PixelFormat.TRANSLUCENT);
				} else {
					localLayoutParams = new LayoutParams(
							widthtm,
							LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_SYSTEM_ERROR,
							LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_KEEP_SCREEN_ON
									| LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TURN_SCREEN_ON,
							PixelFormat.TRANSLUCENT);
				}
				localLayoutParams.x = xtoast;
				localLayoutParams.y = ytoast;

				windowM = (WindowManager) getSystemService(
						Context.WINDOW_SERVICE);
				// If adding fails, the error is swallowed here and the later steps still run
				// against the unattached layout.
				windowM.addView(layout, localLayoutParams);
			} catch (Exception e) { }

			// Refreshes flag_outcall and stoptime before the DoIncrement thread starts reading
			// them.
			loadPreferenceswindows();

			if (!bcheckFlag) {
				LinearLayout imgLayout = (LinearLayout) layout
						.findViewById(R.id.tableRowGraf);
				imgLayout.setVisibility(View.GONE);

			}

			ImageView image = (ImageView) layout.findViewById(R.id.image);
			ImageView imgflag = (ImageView) layout.findViewById(R.id.img_flag);

			int imageResourceId = 0;
			int imageflagId = 0;
			// The layout's background must be a GradientDrawable, or the cast throws into the
			// outer handler.
			GradientDrawable shape = (GradientDrawable) layout.getBackground();

			if (win3d) {
				int[] colors = { wincolor, Color.WHITE,
						wincolor };
				// setColors needs API 16; on older systems the 3D option leaves the background
				// color as inflated.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					shape.setColors(colors);
				}
			} else {
				shape.setColor(wincolor);
			}
			// Corner radius, alpha (0–255) and a 2 px border in bordercolor are applied on every
			// path.
			shape.setCornerRadius(winRadius);
			shape.setAlpha(alfalevel);
			shape.setStroke(2, bordercolor);
			try {
				// Looks up the drawable named "i" plus the logo number; getIdentifier returns 0
				// when no such resource exists.
				imageResourceId = getResources().getIdentifier(
						"i" + String.valueOf(sql.int_logo),
						"drawable", "com.org.telefondatalite");
			} catch (NotFoundException e) {
			}
			try {
				imageflagId = getResources().getIdentifier(
						"m" + sql.str_flagcountry, "drawable",
						"com.org.telefondatalite");
			} catch (NotFoundException e) {
			}
			try {

				image.setImageResource(imageResourceId);

				// measure(0, 0) asks for the natural size, which is then scaled by zoomImage; for
				// example a 48 px logo with zoom 1.5 becomes 72×72.
				image.measure(0, 0);

				int width = Math.round(image.getMeasuredWidth() * zoomImage);
				int height = Math.round(image.getMeasuredHeight() * zoomImage);
				LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
						width, height);
				image.setLayoutParams(parms);
			} catch (NotFoundException e) {
			}
			try {
				imgflag.setImageResource(imageflagId);
			} catch (NotFoundException e) {
			}
			TextView atxcountry = (TextView) layout
					.findViewById(R.id.acounrtytxt);
			// With winsizefont 12 this gives 8.4 px for the country, 10.8 px for region and city,
			// and 14.4 px for the number.
			atxcountry.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					winsizefont * 0.7f);
			atxcountry.setTextColor(textcolor);
			atxcountry.setText(sql.retSQLCountry);

			Typeface font;
			// Any name other than "Default" loads assets/font/<name>.ttf.
			if (fontname0.equals("Default")) {
				font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
			} else {
				font = Typeface.createFromAsset(getAssets(), "font/"
						+ fontname0 + ".ttf");
			}

			atxreg = (TextView) layout.findViewById(R.id.aregtxt);
			atxreg.setTextSize(TypedValue.COMPLEX_UNIT_PX, winsizefont * 0.9f);
			atxreg.setTextColor(textcolor);  
			atxreg.setTypeface(font);
			atxreg.setText(setcom(sql.str_region));

			// From here on wiget_number holds the formatted form, which countcall and
			// sql_insertStat use as the key.
			wiget_number = formatnumber(number);
			
			if (bcheckNumber) {
				atxnumer = (TextView) layout.findViewById(R.id.txNumber);
				atxnumer.setTextSize(TypedValue.COMPLEX_UNIT_PX, winsizefont * 1.2f);
				atxnumer.setTextColor(textcolor);
				atxnumer.setTypeface(font);
				atxnumer.setText(wiget_number);
			}
			if (!sql.str_city.equals("")) {
				TextView acitytx;
				acitytx = (TextView) layout.findViewById(R.id.acitytxt);

				acitytx.setTextSize(TypedValue.COMPLEX_UNIT_PX, winsizefont * 0.9f);
				acitytx.setTextColor(textcolor);
				acitytx.setTypeface(font);
				acitytx.setText(sql.str_city);
			}

			// operview keeps its earlier value when this row is skipped; fontsizeContact checks it
			// for null.
			if (bcheckOper)
				if (!sql.str_operator.equals("")) {
					operview = (TextView) layout.findViewById(R.id.operview);
					operview.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize * 0.9f);
					operview.setTextColor(textcolor);
					operview.setTypeface(font);
					operview.setText(setcom(sql.str_operator));
				}
			
		
			if (bchackTime) {
				TextView timeview = (TextView) layout.findViewById(R.id.textTimeNumer);
				// intfontsize is read from the same "fontSizeWin" key as winsizefont, but with a
				// default of 15 instead of 12.
				timeview.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize * 0.8f);
				timeview.setTextColor(textcolor);
				timeview.setTypeface(font);
				timeview.setText(localCallTime(sql.str_utc));
			}

			txttoastReport = (TextView) layout.findViewById(R.id.textReportwin);
			txttoastReport.setTextColor(textcolor);
			// Call statistics are filled in only when "countInCall" is on; otherwise the report
			// views keep their layout text.
			if (statisCheckCall) {
				TextView txtdateReport;
				TextView txttimeReport;

				int countR = sql.countcall(wiget_number);
				txttoastReport.setText(String.valueOf(countR));

				txtdateReport = (TextView) layout.findViewById(R.id.textVDate);
				txtdateReport.setTextColor(textcolor);

				txttimeReport = (TextView) layout.findViewById(R.id.textVtime);
				// Adds 0x55 to the red channel; for example 0xFF000000 becomes 0xFF550000.
				txttimeReport.setTextColor(textcolor + 0x00550000);

				txtdateReport.setText(sql.timedatecall(wiget_number));
				txttimeReport.setText(sql.timestr);

				txttoastReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, winsizefont * 1.0f);
				txttimeReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, winsizefont * 0.5f);
				txtdateReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, winsizefont * 0.5f);

			}

			// Copies the lookup results into static fields that other code can read after the card
			// is shown.
			wsretSQLCountry = sql.retSQLCountry;
			wsstr_city = sql.str_city;
			wsstr_region = sql.str_region;

			fontsizeContact(0, true);
			// Width becomes the widest measured row plus 30 px; for example rows of 200, 180 and
			// 210 px give 240 px.
			if (!bcheckOllScreen) {
				localLayoutParams.width = windowWidth + 30;
			}
			windowM.updateViewLayout(layout, localLayoutParams);

			// The polling thread owns the overlay from here and removes it when the call flags
			// change or the time runs out.
			new Thread(new DoIncrement()).start();
		} catch (Exception e) {

			cancelAlarm(this, Manager_Servise.id_ALRM);
			DoFreemem.onfreememory = true;
			new DoFreemem(thisContext, 500, 0);
		}
	}

	/* показ окна контакта */
	@SuppressLint("InflateParams")
	private void showContact(String number) {
		// Builds the contact card and takes the same preferences, window parameters, background
		// and cleanup path as showbase.
		try {
			loadPreferences();

			localLayoutInflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			layout = localLayoutInflater.inflate(R.layout.win_contact, null);

			int widthtm;

			if (bcheckOllScrcon) {
				widthtm = LayoutParams.MATCH_PARENT;
			} else {
				widthtm = LayoutParams.WRAP_CONTENT;
			}

			layout.findViewById(R.id.toast_layout_root)
					.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							if (closepushwin)
								windowM.removeView(layout);
							return true;
						}
					});
			try {
				if (typeWindows) {
					localLayoutParams = new LayoutParams(
							widthtm, LayoutParams.WRAP_CONTENT, 0, 0, LayoutParams.TYPE_SYSTEM_ERROR,
							LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL
									| LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TURN_SCREEN_ON
									| LayoutParams.FLAG_DISMISS_KEYGUARD,
							PixelFormat.TRANSLUCENT);
				} else {
					localLayoutParams = new LayoutParams(
							widthtm,
							LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_SYSTEM_ERROR,
							LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_KEEP_SCREEN_ON
									| LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TURN_SCREEN_ON,
							PixelFormat.TRANSLUCENT);
				}
				localLayoutParams.x = xtoast;
				localLayoutParams.y = ytoast;
				windowM = (WindowManager) getSystemService(
						Context.WINDOW_SERVICE);
				windowM.addView(layout, localLayoutParams);
			} catch (Exception e) {
			}
			loadPreferenceswindows();
			Typeface font1;
			if (fontname1.equals("Default")) {
				font1 = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
			} else {
				font1 = Typeface.createFromAsset(getAssets(), "font/"
						+ fontname1 + ".ttf");
			}
			Typeface font2;
			if (fontname2.equals("Default")) {
				font2 = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
			} else {
				font2 = Typeface.createFromAsset(getAssets(), "font/"
						+ fontname2 + ".ttf");
			}

			cdat = new ContactData();
			// cdat is filled here and read later by sendToTable and speechNum; the number card
			// path never assigns it.
			cdat.getcontacdata(thisContext, number);

			wiget_number = formatnumber(number);
			
			if (bcheckNumberContact) {
				txtNumberContact = (TextView) layout
						.findViewById(R.id.txNumberContact);
				txtNumberContact.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont * 1.2f);
				txtNumberContact.setTextColor(contactFIOcolor);
				txtNumberContact.setTypeface(font2);
				txtNumberContact.setText(wiget_number);
			}

			if (!cdat.Name1.equals("") && bcheckFIO) {
				txtfamil = (TextView) layout.findViewById(R.id.textfamil);
				txtfamil.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeFIO);
				txtfamil.setTypeface(font1);
				txtfamil.setTextColor(contactFIOcolor);
				txtfamil.setText(cdat.Name1);
			}

			if (!cdat.nickname.equals("")& bcheckNIK) {
				try {
					txtnik = (TextView) layout
							.findViewById(R.id.textNIK);
					txtnik.setVisibility(View.VISIBLE);
					txtnik.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeFIO);
					txtnik.setTypeface(font1);
					txtnik.setTextColor(contactFIOcolor);
					txtnik.setText(cdat.nickname);
				} catch (Exception e) {
				}
			}			
			
			// Turning off "bcheckOperData" hides the region row, and fontsizeContact then skips
			// measuring it.
			if (!bcheckOperData) {
				TextView twc = (TextView) layout
						.findViewById(R.id.textinforegion);
				twc.setVisibility(View.GONE);
			} else {
				txtregContact = (TextView) layout
						.findViewById(R.id.textinforegion);
				txtregContact.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
				txtregContact.setTextColor(contacttext);
				txtregContact.setTypeface(font2);
				txtregContact.setText(setcom(sql.str_region));
			}

			if (!cdat.orgName.equals("") & bcheckFirma) {
				txtfirma = (TextView) layout.findViewById(R.id.txtfirma);
				txtfirma.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
				txtfirma.setTypeface(font2);
				txtfirma.setTextColor(contacttext);
				txtfirma.setText(cdat.orgName);
			}

			if (!cdat.orgDolch.equals("")& bcheckDolchnost) {
				txtdolch = (TextView) layout
						.findViewById(R.id.txtdolchnoost);
				txtdolch.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
				txtdolch.setTypeface(font2);
				txtdolch.setTextColor(contacttext);
				txtdolch.setText(cdat.orgDolch);
			}

			if (!cdat.straddress.equals("") & bcheckAdres) {
				txtpost = (TextView) layout.findViewById(R.id.txtpost);
				txtpost.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont * 0.9f);
				txtpost.setTypeface(font2);
				txtpost.setTextColor(contacttext);
				txtpost.setText(cdat.straddress);
			}

			if (!cdat.strprim.equals("") & bcheckPrim) {
				txtnote = (TextView) layout.findViewById(R.id.txtnote);
				txtnote.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
				txtnote.setTypeface(font2);
				txtnote.setTextColor(contacttext);
				txtnote.setText(cdat.strprim);
			}
			if (bchackTime) {
				TextView timeview = (TextView) layout
						.findViewById(R.id.texttimecont);
				timeview.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont * 0.9f);
				timeview.setTextColor(textcolor);
				timeview.setTypeface(font2);
				timeview.setText(localCallTime(sql.str_utc));
			}

			if (!bcheckGraf) {
				LinearLayout imgLayout = (LinearLayout) layout
						.findViewById(R.id.tableRoGraf);
				imgLayout.setVisibility(View.GONE);
			}

			if (bcheckFoto) {
				try {
					ContentResolver cr = getContentResolver();
					Uri uri = Uri.withAppendedPath(
							PhoneLookup.CONTENT_FILTER_URI,
							Uri.encode(number));
					String[] projection = new String[]{
						Contacts.DISPLAY_NAME, Contacts._ID
					};
					// Reads every matching contact row; when several match, the last row's _ID is
					// used.
					Cursor cursor = cr.query(uri, projection, null, null, null);
					long longId = 0;
					if (cursor != null) {
						while (cursor.moveToNext()) {
							longId = cursor.getLong(
									cursor.getColumnIndexOrThrow(Contacts._ID));
						}
						cursor.close();
					}
					// No matching contact leaves longId at 0, so the photo view keeps its layout
					// image.
					if (longId > 0) {
						ImageView imagefoto = (ImageView) layout
								.findViewById(R.id.photocontact);
						Bitmap bm = ContactPhotoHelper.loadContactPhoto(
								getContentResolver(), longId, thisContext);
						if (bm != null) { imagefoto.setImageBitmap(bm); }
					}
				} catch (Exception e) {
				}
			}

			GradientDrawable shape = (GradientDrawable) layout.getBackground();

			if (win3d) {
				int[] colors = { wincolor, Color.WHITE, wincolor };
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					shape.setColors(colors);
				}
			} else {
				shape.setColor(wincolor);
			}
			shape.setCornerRadius(winRadius);
			shape.setAlpha(alfalevel);
			shape.setStroke(2, bordercolor);

			
			ImageView image = (ImageView) layout.findViewById(R.id.imgoper);
			ImageView imgflag = (ImageView) layout.findViewById(R.id.img_flag);
			TextView imgtype = (TextView) layout.findViewById(R.id.imgPhonetype);

			int imageResourceId = 0;
			int imageflagId = 0;
			
			try {
				imageResourceId = getResources().getIdentifier(
						"i" + String.valueOf(sql.int_logo), "drawable",
						"com.org.telefondatalite");
			} catch (NotFoundException e) {}
	
			try {
				imageflagId = getResources().getIdentifier(
						"m" + sql.str_flagcountry,
						"drawable", "com.org.telefondatalite");
			} catch (NotFoundException e) {}
			try {
				image.setImageResource(imageResourceId);
				image.measure(0, 0);
				int width = Math.round(image.getMeasuredWidth() * zoomImage);
				int height = Math.round(image.getMeasuredHeight() * zoomImage);
				LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
				           width, height);
				image.setLayoutParams(parms);
			} catch (NotFoundException e) {}
			
			try {
				imgflag.setImageResource(imageflagId);
			} catch (NotFoundException e) {
			}
			
			try {
				// A phone type with a drawable of the same name shows that image as a background;
				// otherwise the type text is shown.
				int imgtypeResourceId = getResources().getIdentifier(cdat.strphonetype, "drawable", "com.org.telefondatalite");
				if (imgtypeResourceId == 0) {
					imgtype.setText(cdat.strphonetype);
				} else {
					imgtype.setBackgroundResource(imgtypeResourceId);
				}
			} catch (NotFoundException e) {
			}
			
			txttoastReport = (TextView) layout.findViewById(R.id.textReportwin);
			txttoastReport.setTextColor(textcolor);
			if (statisCheckCall) {
				TextView txtdateReport;
				TextView txttimeReport;

				int countR = sql.countcall(wiget_number);
				txttoastReport.setText(String.valueOf(countR));

				txtdateReport = (TextView) layout.findViewById(R.id.textVDate);
				txtdateReport.setTextColor(textcolor);

				txttimeReport = (TextView) layout.findViewById(R.id.textVtime);
				txttimeReport.setTextColor(textcolor + 0x00550000);

				txtdateReport.setText(sql.timedatecall(wiget_number));
				txttimeReport.setText(sql.timestr);

				txttoastReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, winsizefont * 0.9f);
				txttimeReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, winsizefont * 0.6f);
				txtdateReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, winsizefont * 0.5f);

			}

			wsretSQLCountry = sql.retSQLCountry;
			wsstr_city = sql.str_city;
			wsstr_region = sql.str_region;
			// Measures the number, region and name rows, and the width is applied below unless
			// bcheckOllScrcon is on.
			fontsizeContact(1, true);
			if (!bcheckOllScrcon) {
				localLayoutParams.width = windowWidthfio + 30;
			}
			windowM.updateViewLayout(layout, localLayoutParams);

			new Thread(new DoIncrement()).start();
		} catch (Exception e) {
			cancelAlarm(this, Manager_Servise.id_ALRM);
			DoFreemem.onfreememory = true;
			new DoFreemem(thisContext, 500, 0);
		}
	}

	// ширина окна по самой широкой из строк
	private void fontsizeContact(int operCont, boolean fiocont) {
		int w1=50;
		int w2=50;
		int w3=50;
		if (operCont==1){
			if (bcheckNumberContact) {
				// These fields must have been assigned by showContact for each enabled flag; a
				// null view throws into the caller's handler.
				txtNumberContact.measure(0, 0);
				w1=txtNumberContact.getMeasuredWidth();
			}
			if (bcheckOperData) {
				txtregContact.measure(0, 0);
				w2=txtregContact.getMeasuredWidth();
			}
			if (bcheckFIO) {
				txtfamil.measure(0, 0);
				w3=txtfamil.getMeasuredWidth();
			}
			
			if (w1>w2 &w1>w3){
				windowWidthfio = w1;
			}else if (w2>w3){
				windowWidthfio = w2;
			}else {
				windowWidthfio = w3;
			}
	    }
		if (operCont==0) {
		
			if (bcheckNumber) {
				atxnumer.measure(0, 0);
				w1=atxnumer.getMeasuredWidth();
			}
			// In the number card both the operator and region widths depend on bcheckOper, so with
			// it off both stay at 50.
			if (bcheckOper) {
				if (operview !=null) {
					operview.measure(0, 0);
					w2=operview.getMeasuredWidth();
				}
				
				if (atxreg !=null) {
					atxreg.measure(0, 0);
					w3 = atxreg.getMeasuredWidth();
				}
			}
			if (w1>w2 &w1>w3){
				windowWidth=w1;
			}else if (w2>w3){
				windowWidth=w2;
			}else {
				windowWidth=w3;
			}
		}
		
	}

	/**
	 * Sets "startSpeech" to true with a synchronous commit before the speech broadcast goes out.
	 */
	protected void saveSpeeak(Context context) {
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("startSpeech", true);
		editor.commit();
	}

	/* говорить номер */
	public void speechNum(String strnum) {
		// Outgoing calls (1) and flag value 4 are never spoken.
		if ((flag_outcall == 4) | (flag_outcall == 1))
			return;

		App globalVariable = (App) this.getApplicationContext();
		if (globalVariable.getspeechStop())
			return;

		// Speech is off unless "speakPhone" has been turned on.
		enableSpeech = PreferenceManager.getDefaultSharedPreferences(thisContext).getBoolean("speakPhone", false);
		if (enableSpeech) {
			saveSpeeak(thisContext);
			globalVariable.setspeechStop(false);
			Intent in = new Intent("SpeakInfoAction");
			// formatnumber also overwrites strformatnumber here, with the same value that showbase
			// or showContact stored.
			in.putExtra("Number", formatnumber(strnum));
			// Each extra is added only when non-null, so the receiver must handle any of them
			// being absent.
			if (sql.retSQLCountry != null)
				in.putExtra("Country", sql.retSQLCountry);
			if (sql.str_region != null) in.putExtra("Region", sql.str_region);
			if (sql.str_city != null)	in.putExtra("City", sql.str_city);
			if (sql.str_operator != null)	in.putExtra("Operator", sql.str_operator);
	
			if (cdat != null) {
				if (cdat.Name1 != null)	in.putExtra("Fio", cdat.Name1);
				if (cdat.nickname != null)	in.putExtra("Nik", cdat.nickname);
				if (cdat.orgName != null)	in.putExtra("Firma", cdat.orgName);
				if (cdat.orgDolch != null )	in.putExtra("Dolvh", cdat.orgDolch);
				if (cdat.strprim != null)	in.putExtra("Prim", cdat.strprim);
				if (cdat.straddress != null)	in.putExtra("Adres", cdat.straddress);
			}
			
			thisContext.sendBroadcast(in);
		}
	}

	/**
	 * Loads display options into fields. Window position, colors, sizes, row switches, fonts and
	 * radius come from the plain keys, or from the "db"-prefixed keys when dbWin is true.
	 * Call-statistics, ring and silent settings always use the shared keys.
	 */
	private void loadPreferences() {
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(thisContext);

		notContact = mySharedPreferences.getBoolean("asContact", true);
		closepushwin = mySharedPreferences.getBoolean("closepushwin", true);
		showContact = mySharedPreferences.getBoolean("prfCheckContact", true);

		zoomImage = mySharedPreferences.getFloat("zoomImage", 1);
		
		// The db set takes its fonts from fontname3–5 rather than a db-prefixed fontname0–2.
		if (dbWin==false){
			
			ytoast = mySharedPreferences.getInt("intYPosition", 0);

			xtoast = mySharedPreferences.getInt("intXPosition", 0);

			winsizefont = mySharedPreferences.getInt("fontSizeWin", 12);

			wincolor = mySharedPreferences.getInt("colorWin", 0xee444444);

			textcolor = mySharedPreferences.getInt("colorText", 0xFF000000);
			bordercolor = mySharedPreferences.getInt("colorBorder", 0xee777777);
			alfalevel = mySharedPreferences.getInt("alfaLevel", 255);
			intfontsize = mySharedPreferences.getInt("fontSizeWin", 15);

			contactFIOcolor = mySharedPreferences.getInt("colorFIO", 0xFF000000);
			contacttext = mySharedPreferences.getInt("colorContact", 0xFF000000);
			intfontsizeCont = mySharedPreferences.getInt("fontSizeCont", 14);
			intfontsizeFIO = mySharedPreferences.getInt("fontSizeFIO", 16);

			bcheckFoto = mySharedPreferences.getBoolean("chFoto", true);
			bcheckAdres = mySharedPreferences.getBoolean("chAdres", true);
			// The key string ends with a space and must be written with exactly the same string.
			bcheckFirma = mySharedPreferences.getBoolean("chFirma ", true);
			bcheckDolchnost = mySharedPreferences.getBoolean("chDolchnost", true);
			bcheckPrim = mySharedPreferences.getBoolean("chPrim", true);

			bcheckNumber = mySharedPreferences.getBoolean("chNumberon", true);
			bcheckNumberContact = mySharedPreferences.getBoolean("chNumContact", true);
			bcheckOper = mySharedPreferences.getBoolean("chOperContact", true);
			bcheckFIO = mySharedPreferences.getBoolean("bcheckFIO", true);
			bcheckNIK = mySharedPreferences.getBoolean("bcheckNIK", true);
			bchackTime = mySharedPreferences.getBoolean("bchackTime", true);
			bcheckOperData = mySharedPreferences.getBoolean("bcheckOperData", true);
			bcheckGraf = mySharedPreferences.getBoolean("bcheckGraf", true);
			bcheckFlag = mySharedPreferences.getBoolean("bcheckFlag", true);

			win3d = mySharedPreferences.getBoolean("win3d", true);

			bcheckOllScreen = mySharedPreferences.getBoolean("bcheckOllScreen", false);
			bcheckOllScrcon = mySharedPreferences.getBoolean("bcheckOllScrcon", false);
			fontname0 = mySharedPreferences.getString("fontname0", "MS Sans Serif");
			fontname1 = mySharedPreferences.getString("fontname1", "MS Sans Serif");
			fontname2 = mySharedPreferences.getString("fontname2", "MS Sans Serif");
			winRadius = mySharedPreferences.getInt("winRadius", 5);
		}else 
		{
				winRadius = mySharedPreferences.getInt("dbwinRadius", 5);			
				xtoast = mySharedPreferences.getInt("dbintXPosition", 0);
				ytoast = mySharedPreferences.getInt("dbintYPosition", 0);		
				winsizefont = mySharedPreferences.getInt("dbfontSizeWin", 12);	
				wincolor = mySharedPreferences.getInt("dbcolorWin", 0xee444444);		
				textcolor = mySharedPreferences.getInt("dbcolorText", 0xFF000000);
				bordercolor = mySharedPreferences.getInt("dbcolorBorder", 0xee777777);
				alfalevel = mySharedPreferences.getInt("dbalfaLevel", 255);
				intfontsize = mySharedPreferences.getInt("dbfontSizeWin", 15);	
				contactFIOcolor = mySharedPreferences.getInt("dbcolorFIO", 0xFF000000);
				contacttext = mySharedPreferences.getInt("dbcolorContact", 0xFF000000);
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
				bcheckFIO = mySharedPreferences.getBoolean("dbbcheckFIO", true);
				bcheckNIK = mySharedPreferences.getBoolean("dbbcheckNIK", true);
				bchackTime = mySharedPreferences.getBoolean("dbbchackTime", true);
				bcheckOperData = mySharedPreferences.getBoolean("dbbcheckOperData", true);
				bcheckGraf = mySharedPreferences.getBoolean("dbbcheckGraf", true);
				bcheckFlag = mySharedPreferences.getBoolean("dbbcheckFlag", true);
				win3d = mySharedPreferences.getBoolean("dbwin3d", true);
				bcheckOllScreen = mySharedPreferences.getBoolean("dbbcheckOllScreen", false);
				bcheckOllScrcon = mySharedPreferences.getBoolean("dbbcheckOllScrcon", false);
				fontname0 = mySharedPreferences.getString("fontname3", "MS Sans Serif");
				fontname1 = mySharedPreferences.getString("fontname4", "MS Sans Serif");
				fontname2 = mySharedPreferences.getString("fontname5", "MS Sans Serif");
			}

		statisCheckCall = mySharedPreferences.getBoolean("countInCall", true);
		yesCall =mySharedPreferences.getBoolean("YesOutCall", true);		

		ringBL = mySharedPreferences.getInt("ringBL",6);

		typeWindows = mySharedPreferences.getBoolean("typewindows", true);

		blnumerhave = mySharedPreferences.getBoolean("silent", false);
		silent_level = mySharedPreferences.getInt("sILENT1", 2);

	}

	/**
	 * Writes back the silent, ring and outgoing-call settings that loadPreferences reads.
	 */
	protected void savePreferences() {
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(thisContext);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("silent", blnumerhave);

		editor.putInt("ringBL", ringBL);
		editor.putInt("sILENT1", silent_level);
	
		editor.putBoolean("YesOutCall", yesCall);
		editor.commit();
	}

	/**
	 * Sets flag_outcall from preferences and stoptime in half-second ticks. Incoming (2) and
	 * outgoing (1) calls use "timeincall" or "timeoutcall" only when their "checkin"/"checkout"
	 * switch is off; every other case uses 120 seconds. Example: timeincall 30 gives 60 ticks.
	 */
	public void loadPreferenceswindows() {
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		flag_outcall = mySharedPreferences.getInt("flag_outcall", 0);
		stoptime = 120;
		if (flag_outcall == 2) {// Если  входящий звонок
			if (mySharedPreferences.getBoolean("checkin", true)) {
				stoptime = 120;
			} else {
				stoptime = mySharedPreferences.getInt("timeincall", 120);// иначе берем время из преференсов, по умолчанию 120
			}
		}
		if (flag_outcall == 1) {// Если  исходящий звонок
			if (mySharedPreferences.getBoolean("checkout", true)) {
				stoptime = 120;
			} else {
				stoptime = mySharedPreferences.getInt("timeoutcall", 120);// иначе берем время из преференсов, по умолчанию 120
			}
		}

		// счётчик в DoIncrement растёт каждые 0,5 с
		stoptime = stoptime * 2;
	}

	/**
	 * Runs on its own thread after the overlay is added, polling the static flags every 500 ms.
	 * When the loop ends it removes the overlay and records the call unless the flag is 3 or 4.
	 */
	class DoIncrement implements Runnable {
		int timCall =0;
		@Override 
		public void run() { 
			// Uses the non-short-circuit | on the static flags, which other code may change while
			// the loop runs.
			while (((flag_call == 1) | (flag_outcall ==1))) { 
				
				timCall++;
				// While flag_outcall is 4 the counter stays at 0, so the timeout never fires.
				if (flag_outcall == 4) timCall =0;
				
				// On timeout both flags leave 1 (flag_call becomes 0, or 3 when the call was
				// outgoing), so this is the loop's last iteration.
				if (timCall > stoptime) {
					flag_call = 3;
					if (flag_outcall == 1)flag_outcall = 3;
					Intent in = new Intent("MyStopService");
					in.putExtra("Data", "Stop");
					sendBroadcast(in);	
					if (flag_outcall !=3) {
						flag_call = 0;		
					}
					Manager_Servise ml_cancel =new Manager_Servise(thisContext);
					ml_cancel.cancelAlarm(thisContext, Manager_Servise.id_ALRM);
					
					new DoFreemem(thisContext, 500, 0);
				}
				try {Thread.sleep(500);} catch (InterruptedException e) { }
			} 
			// These static flags are reset on every exit from the loop.
			DoFreemem.onfreememory=false;
			PhoneStateBroadcastReceiver.stopApp=false;
			
			// Removal can fail if the long-press handler already removed the view; that error is
			// ignored.
			if (layout != null & windowM != null) {
				try {
					windowM.removeView(layout);
					layout = null;
				} catch (Exception e) {
				}
			}
			
			if (flag_outcall !=4 ) {
			
				// flag 3 (outgoing timeout) skips the statistics insert and returns the flag to 0;
				// any other value except 4 records the formatted number.
				if (flag_outcall != 3) {
					sql.sql_insertStat(wiget_number);
					DoFreemem.onfreememory = true;
					new DoFreemem(thisContext, 500, 0);
				}else flag_outcall = 0;
			}
			// This runs on every exit path, so the insert path ends up creating DoFreemem twice.
			DoFreemem.onfreememory = true;
			new DoFreemem(thisContext, 500, 0);
			}
		}

	public static void updateWin() {
		// Requires a shown overlay: windowM and layout must be non-null, as they are after
		// showbase or showContact and before DoIncrement clears layout.
		windowM.updateViewLayout(layout, localLayoutParams);
	}
	
	/**
	 * Hides the overlay without removing it by applying fresh 1×1 parameters, or reapplies the
	 * stored localLayoutParams when ocvisiblewin is true. The local params shadow the static
	 * field, so calling again with ocvisiblewin true restores the original size and position.
	 */
	public static void winclose() {
		if (ocvisiblewin ==false){
			LayoutParams localLayoutParams = new LayoutParams (0,0, LayoutParams.TYPE_SYSTEM_ERROR,LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.TRANSLUCENT);
			localLayoutParams.height=1;
			localLayoutParams.width=1;
			windowM.updateViewLayout(layout, localLayoutParams);
		}else{
			windowM.updateViewLayout(layout, localLayoutParams);
		}
	}
	
	}
