/*
 * Activity that lists the numbers stored in the bdpn table and rescans the call log, contacts or
 * SMS log to add numbers whose operator, as reported by a configurable web service, differs from
 * the one the local database gives. A scan starts at a button handler, which checks the network.
 * onReset then asks for confirmation, and a check* method collects unique normalized numbers into
 * strinlog and countlog and shows a progress dialog. Finally ThreadCheckAddressBook runs getTele,
 * falling back to getBDPN, off the UI thread. The fields strinlog, countlog, breakloop, retdialog
 * and progressBar are shared between the UI thread and that worker. Dismissing the progress dialog
 * reaches onDismiss, which reloads the list.
 */
package com.org.telefondatalite.bdpn;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.org.telefondatalite.GetSQL;
import com.org.telefondatalite.R;
import com.org.telefondatalite.alarm.Manager_Servise;
import com.org.telefondatalite.blsetting.InCallLog;
import com.org.telefondatalite.blsetting.LogIncall;
import com.org.telefondatalite.preference.PrefTask;

import java.util.ArrayList;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

@SuppressLint("InlinedApi")
public class BDPNmain extends Activity implements DialogInterface.OnClickListener,
DialogInterface.OnDismissListener{

	ArrayList<BDPNList> bdpn_num_array = null;
	BoxBDAdapter boxBDAdapter;
	/**
	 * Static so BoxBDAdapter can set it; holds the number picked for deletion, read by
	 * onPrepareDialog and by the delete button in onCreateDialog.
	 */
	public static String mess = "";
	GetSQL sqlret;
	ThreadCheckAddressBook mThreadAB;
	/**
	 * Count of filled slots in strinlog; the worker loops in getTele and getBDPN run from 0 to
	 * countlog - 1.
	 */
	int countlog;
	String settitle;
	Context mContext;
	Context tcontext;
	/**
	 * Unique national-format numbers gathered by the last scan; it is sized to the source array,
	 * so only its first countlog entries are set.
	 */
	String[] strinlog;
	HttpClient Client;
	HttpParams httpParameters;
	private final int  IDD_EDIT = 0;
	public Dialog dial = null;
	final int porog=5;	
	private int progressValue = 20;
	ProgressDialog progressBar;
	boolean show_final_message = true;
	int prog = 0;
	/**
	 * Written on the UI thread by the progress dialog's neutral button and read by the worker
	 * before each number, so the scan stops after the current request finishes.
	 */
	boolean breakloop=false;
	/**
	 * Worker result; when both getTele and getBDPN return false, onDismiss shows a toast.
	 */
	boolean retdialog=true;
	Intent myintent;
	
	/**
	 * Registered on every progress dialog, so the list is rebuilt, including rows the worker
	 * inserted, as soon as a scan ends or is stopped.
	 */
	public void onDismiss(DialogInterface dialog) {		
		onResume();	
		if (!retdialog) {
		Toast.makeText(mContext,R.string.qwero1,Toast.LENGTH_LONG).show();}
	}

 @SuppressWarnings("deprecation")
 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
     switch (item.getItemId()) {
         case android.R.id.home:
             // app icon in action bar clicked; go home
             finish();
             return true;
         default:
             return super.onOptionsItemSelected(item);
     }
 }	
	
 @SuppressLint("NewApi")
@Override
 protected void onStart() {	
	 super.onStart();
	 if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){
	   ActionBar actionBar = getActionBar();
	   actionBar.setDisplayShowHomeEnabled(true);
	   actionBar.setDisplayShowTitleEnabled(true);
	   actionBar.setDisplayShowCustomEnabled(true);
	   actionBar.setDisplayHomeAsUpEnabled(true);
	 }
 }	 

 /**
  * Rebuilds a PendingIntent with the same action and request code as the one scheduled;
  * PendingIntent matching ignores extras, so this cancels the alarm registered under m_alarmId.
  */
 public void cancelAlarm(Context context,int m_alarmId) {
       AlarmManager m_alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
       Intent alarmIntent = new Intent(Manager_Servise.ALARM_ACTION_Infonumer);
       alarmIntent.putExtra("AlarmID", m_alarmId);
       PendingIntent alarmPI = PendingIntent.getBroadcast(context, m_alarmId, alarmIntent, 0);
       alarmPI.cancel();
       m_alarmMgr.cancel(alarmPI);
   }

/**
 * Recreates the list and adapter on every call, including the direct calls from onDismiss and the
 * delete button, so the view always mirrors the database; the static BoxBDAdapter.mcontext must
 * point here before any row is tapped.
 */
@Override
 protected void onResume() {
		super.onResume();
		bdpn_num_array = new ArrayList<BDPNList>();
		boxBDAdapter=null;
		BoxBDAdapter.mcontext = this;
		readlData();
		boxBDAdapter = new BoxBDAdapter(this, bdpn_num_array);
		ListView lvMain = (ListView) findViewById(R.id.lvMain);
		lvMain.setAdapter(boxBDAdapter);	
		dial = onCreateDialog(0);
 }

@Override 
public void onCreate(Bundle savedInstanceState) {	
	super.onCreate(savedInstanceState);
	super.setContentView(R.layout.bdpn_main);	 
	mContext=this;
	sqlret = new GetSQL(this);	
}

/**
 * Any exception from the database is swallowed, leaving whatever rows were added so far; a null
 * result leaves the list empty.
 */
private void readlData() {
	try {
		BDPNList [] blist = sqlret.selectBPALL();
	 	if (blist==null) return;
	 	for (int i=0;  i < blist.length  - 1; i++) {
			bdpn_num_array.add(blist[i]);
		 }
	}
	catch (Exception e) {

	}	
	dial = onCreateDialog(0);
}
 
/**
 * Only id 0 builds a dialog, a delete confirmation; it is also stored in this.dial so BoxBDAdapter
 * can prepare and show it. Any other id yields null.
 */
@Override
 protected Dialog onCreateDialog(int id) {
Dialog dial;
  switch (id) {
  case IDD_EDIT:
	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  builder.setTitle(R.string.qwero2);
	  builder.setNegativeButton(R.string.qwero3, 
		   new DialogInterface.OnClickListener () {
		    // Deletes the number in mess, then refreshes the list before closing.
		    public void onClick(DialogInterface dialog, int id) {
		    	sqlret.delete_bdpn(mess);
		    	onResume();
		     dialog.cancel();
		     dialog.dismiss();
		    }
		   });
		  builder.setNeutralButton(R.string.qwero4, new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int id) {
		    dialog.cancel();
		    dialog.dismiss();
		   }
		  });
		  builder.setCancelable(false);
		  this.dial = builder.create();
		  dial = this.dial;
   break;
  default:
   dial = null;  
  }
  return dial;
 }

 /**
  * Called by the framework and directly by BoxBDAdapter, so the message and title always show the
  * current mess before the dialog appears.
  */
 public void onPrepareDialog(int id, Dialog dialog) {
  super.onPrepareDialog(id, dialog);
  if(id==0){
	  ((AlertDialog)dialog).setMessage( mess );
	  ((AlertDialog)dialog).setTitle(getString(R.string.qwero5)+mess+getString(R.string.qwero6));
  }
 }


protected void onDestroy() {
	System.gc();
	super.onDestroy();	
}

/**
 * Neutral button of the progress dialog: sets breakloop so the worker quits its loop, and the
 * dismiss fires onDismiss.
 */
public void onClick(DialogInterface dialog, int which) {
		breakloop = true;	
		progressBar.dismiss();	}

/**
 * True when any network reporting type name WIFI or MOBILE is connected; networks with other type
 * names are ignored.
 */
public boolean HaveNetworkConnection() {
    boolean HaveConnectedWifi = false;
    boolean HaveConnectedMobile = false;

   ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo[] netInfo = connManager.getAllNetworkInfo();
    for (NetworkInfo ni : netInfo) {
        if (ni.getTypeName().equalsIgnoreCase("WIFI"))
            if (ni.isConnected())
                HaveConnectedWifi = true;
        if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
            if (ni.isConnected())
                HaveConnectedMobile = true;
    }
    return HaveConnectedWifi || HaveConnectedMobile;
}

/**
 * option chooses what OK scans: 1 call log, 2 contacts, 3 SMS; any other value makes OK do
 * nothing. Cancel only closes the dialog.
 */
public void onReset(int option, String title, String message) {
	final int select = option;
    final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          switch (select) {
            case 1:
              checkLogCall();
            	break;
            case 2: 
            	checkContact();
        	    break;
            case 3: 
        	    checkSMS();
        	  break;
          }
        }
      };

   final  DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
       public void onClick(DialogInterface dialog, int which) {
       }
     };
   new AlertDialog.Builder(this)
     .setTitle(title)
     .setMessage(message)
     .setNegativeButton(android.R.string.cancel, cancelListener)
     .setPositiveButton(android.R.string.ok, okListener)
     .create()
     .show();
}

@SuppressLint("InlinedApi")
public void onClkLogIncall(View view) {
	if (! HaveNetworkConnection())
		Toast.makeText(this,R.string.qwero7, Toast.LENGTH_LONG).show();
	else
		onReset(1,getString(R.string.qwero10),getString(R.string.qwero9));
	
}

/**
 * Builds strinlog from the call log, then starts the worker. When getCallLog returns null, no
 * dialog is shown and no worker starts.
 */
public void checkLogCall() {	
	strinlog = new String[3];
	InCallLog incall = new InCallLog(this);			
	LogIncall[] call = incall.getCallLog();
		boolean bcont;
		String mpn_num;
		countlog = 0;
		if (call != null){
		strinlog = new String[call.length - 1];
		for (int i=0;i<call.length - 1;i++) { 
			bcont=false;
			mpn_num = call[i].number;				
			if (mpn_num != null) {
			// reduce to the national number without the +7 / 8 prefix
			mpn_num = mpn_num.replaceAll("[^0-9,+]", "");
			mpn_num = mpn_num.replaceAll("^8","+7"); 
			mpn_num = mpn_num.replaceAll("\\+7",""); 
			if (mpn_num.indexOf("9") == 0) {
				for (int n=0; n < countlog; n++) 
					if (strinlog[n].equals(mpn_num)) bcont = true;
					if (!bcont) {
					strinlog[countlog] = mpn_num;
			countlog++;			
			}}}					
		}
	   breakloop = false;
	   progressValue = 0;	  
	   if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB)
	   progressBar = new ProgressDialog(BDPNmain.this, android.R.style.Theme_Holo_Light_Panel);
	   else
	   progressBar = new ProgressDialog(BDPNmain.this);		   
	   progressBar.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	   progressBar.setTitle(getString(R.string.qwero11));
	   progressBar.setCancelable(false);			  
	   progressBar.setMessage(getString(R.string.qwero12));
	   progressBar.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL);
	   progressBar.setProgress(progressValue);
	   // The maximum is the count of unique numbers; the worker sets progress to the loop index n,
	   // so the bar reaches countlog - 1 on the last number.
	   progressBar.setMax(countlog);
	   progressBar.setButton(ProgressDialog.BUTTON_NEUTRAL,getString(R.string.qwero13), this);			 
	   progressBar.setOnDismissListener(this);			   
	   progressBar.setIcon(R.drawable.bdpnm);
	   progressBar.show();
	   // The worker is started only after progressBar exists, because it calls setProgress and
	   // dismiss on it.
	   mThreadAB = new ThreadCheckAddressBook(this);
	   mThreadAB.start();
}
}


@SuppressLint("InlinedApi")
public void onClkAdresbook(View view) {
	if (! HaveNetworkConnection())
		Toast.makeText(this,R.string.qwero7, Toast.LENGTH_LONG).show();
	else
		onReset(2,getString(R.string.qwero10),getString(R.string.qwero14));
}

/**
 * Same flow as checkLogCall, using the contact list; it visits every entry and skips null ones.
 */
public void checkContact() {	
	strinlog = new String[3];
	InCallLog incall = new InCallLog(this);			
	LogIncall[] call = incall.getContactList(this);
		boolean bcont;
		String mpn_num;
		countlog = 0;
		if (call != null){
		strinlog = new String[call.length];
		// strinlog has one slot per contact, so every kept number fits, even when all are unique.
		for (int i=0;i<call.length;i++) { 		
			if (call[i] == null) continue;
			bcont=false;
			mpn_num = call[i].number;				
			if (mpn_num != null) {
			mpn_num = mpn_num.replaceAll("[^0-9,+]", "");
			mpn_num = mpn_num.replaceAll("^8","+7"); 
			mpn_num = mpn_num.replaceAll("\\+7",""); 
			if (mpn_num.indexOf("9") == 0) {
				for (int n=0; n < countlog; n++) 
					if (strinlog[n].equals(mpn_num)) bcont = true;
					if (!bcont) {
					strinlog[countlog] = mpn_num;
			countlog++;			
			}}}					
		}
		
	   breakloop = false;
	   progressValue = 0;
	   if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB)
	   progressBar = new ProgressDialog(BDPNmain.this, android.R.style.Theme_Holo_Light_Panel);
	   else
	   progressBar = new ProgressDialog(BDPNmain.this);
	   progressBar.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	   progressBar.setTitle(getString(R.string.qwero15));
	   progressBar.setCancelable(false);			  
	   progressBar.setMessage(getString(R.string.qwero12));
	   progressBar.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL);
	   progressBar.setMax(countlog);
	   progressBar.setProgress(progressValue);
	   progressBar.setButton(ProgressDialog.BUTTON_NEUTRAL,getString(R.string.qwero13), this);			 
	   progressBar.setOnDismissListener(this);			   
	   progressBar.setIcon(R.drawable.bdpnm);
	   progressBar.show();
	   mThreadAB = new ThreadCheckAddressBook(this);
	   mThreadAB.start();
}
}

@SuppressLint("InlinedApi")
public void onClkSMS(View view) {
	if (! HaveNetworkConnection())
		Toast.makeText(this,R.string.qwero7, Toast.LENGTH_LONG).show();
	else
		onReset(3,getString(R.string.qwero10),getString(R.string.qwero17));
}

/**
 * Same flow as checkContact, using the SMS log.
 */
public void checkSMS() {	
	strinlog = new String[3];
	InCallLog incall = new InCallLog(this);			
	LogIncall[] call = incall.GetSMSlog();		 
		boolean bcont;
		String mpn_num;
		countlog = 0;
		if (call != null){
		strinlog = new String[call.length];
		for (int i=0;i<call.length;i++) { 		
			if (call[i] == null) continue;
			bcont=false;
			mpn_num = call[i].number;				
			if (mpn_num != null) {
			mpn_num = mpn_num.replaceAll("[^0-9,+]", "");
			mpn_num = mpn_num.replaceAll("^8","+7"); 
			mpn_num = mpn_num.replaceAll("\\+7",""); 
			if (mpn_num.indexOf("9") == 0) {
				for (int n=0; n < countlog; n++) 
					if (strinlog[n].equals(mpn_num)) bcont = true;
					if (!bcont) {
					strinlog[countlog] = mpn_num;
			countlog++;			
			}}}					
		}
	   breakloop = false;
	   progressValue = 0;
	   if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB)
       progressBar = new ProgressDialog(BDPNmain.this, android.R.style.Theme_Holo_Light_Panel);
       else
       progressBar = new ProgressDialog(BDPNmain.this);
       progressBar.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);      		
	   progressBar.setTitle(getString(R.string.qwero18));
	   progressBar.setCancelable(false);			  
	   progressBar.setMessage(getString(R.string.qwero12));		    
	   progressBar.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL);
	   progressBar.setMax(countlog);
	   progressBar.setProgress(progressValue);
	   progressBar.setButton(ProgressDialog.BUTTON_NEUTRAL,getString(R.string.qwero13), this);			 
	   progressBar.setOnDismissListener(this);			   
	   progressBar.setIcon(R.drawable.bdpnm);
	   progressBar.show();
	   mThreadAB = new ThreadCheckAddressBook(this);
	   mThreadAB.start();
}
}

// выгрузка (tag 1) и загрузка (tag 2) таблиц bdpn_oper и outgongcall
public void onPrefTask(View view) {
	// The clicked view must be a Button whose tag is a numeric String; otherwise the cast or
	// parseInt throws on the UI thread.
	PrefTask task = new PrefTask();
	task.setparametr(this, "bdpn_oper", Integer.parseInt((String) view.getTag()), ((Button) view).getText().toString(), "bdpn_oper.txt", "", false);
	task.execute();
}
/**
 * Runs on the worker thread. A first GET of whois.html fills the shared cookie store; if it fails
 * the method returns false, so run falls back to getBDPN. Then, for each number, it looks up the
 * stored operator logo with GetNumber("+7" + number) and queries gateway.php with the number. Any
 * row it inserts goes into bdpn_oper.
 */
public boolean getTele (Context ncontext) {
	String response = null;
	// адрес сервиса MNP
	String mnp = PreferenceManager.getDefaultSharedPreferences(ncontext).getString("mnp_url", "http://mnp.tele2.ru");
	try {	
		CookieStore cookieStore = new BasicCookieStore();
		HttpContext httpContext = new BasicHttpContext();
		httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);						
			try {		
			HttpGet httpGet = new HttpGet(mnp+"/whois.html");	
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				Client = new DefaultHttpClient(httpParameters);
				response = Client.execute(httpGet, responseHandler, httpContext);			
			   } catch (Exception e) {
				return false;
			   }
		    
		    GetSQL sql = new GetSQL(ncontext);		    
	 	 	// breakloop is checked before each number, so a stop request takes effect between
	 	 	// requests.
	 	 	for (int n=0;n < countlog;n++) { 
	 	 	if  (breakloop) break;
	 	 	String inumber = strinlog[n];	
	 	 	 	 		 	 	
	 	 	sql.GetNumber("+7"+inumber);
	 	 	int checkBDPN = sql.int_logo;
	 	 	progressBar.setProgress(n);
	 		
			try {		
	 	 	HttpGet httpGet = new HttpGet(mnp+"/gateway.php?"+inumber);	
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			Client = new DefaultHttpClient(httpParameters);
			response = Client.execute(httpGet, responseHandler, httpContext);
			// The match must be past index 0. On a match the cookies are cleared, whois.html is
			// fetched again, and n is decremented so the loop retries the same number.
			if (response.indexOf("ErrorPrivateKey")>0) {
				// session expired: renew the cookies and query this number again
				cookieStore.clear();
				httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);				 
				try {
			    HttpGet httpGet1 = new HttpGet(mnp+"/whois.html");	
				ResponseHandler<String> responseHandler1 = new BasicResponseHandler();
				Client = new DefaultHttpClient(httpParameters);
				Client.execute(httpGet1, responseHandler1, httpContext);
				n--;
				} catch (Exception e) {
					sql.closedbr();
					return false;
				}
			}
		  } catch (Exception e) {
				// Any other request failure skips only this number.
				continue;
		    }			
			if (! (response.equals(null)) ) {
			 if (response.contains("msisdn")) {
			
			  // Skips past the second occurrence of "value" plus three characters and keeps the
			  // text up to the next double quote. For example, a second occurrence reading
			  // value":"Name" yields Name.
			  String strindex = "value";
	 	      int epos = response.indexOf(strindex);
	 	      int s = epos+strindex.length()+3; 	      
	 	      response = response.substring(s);	 	     
	 	      epos = response.indexOf(strindex);
	 	      s = epos+strindex.length()+3; 	      
	 	      response = response.substring(s);
	 	      s = response.indexOf("\"");
	 	      String stroperat = response.substring(0,s);	 	      	 		 
	 		  stroperat = stroperat.trim();		 	   
	 	      // Maps the reported operator name to a logo id through def_oper; the name is quoted
	 	      // with sqlEscapeString before it goes into the SQL.
	 	      String sqlQ="SELECT logo  FROM def_oper WHERE operat = "+DatabaseUtils.sqlEscapeString(stroperat);		 	   
		      int logobdpn = sql.runSQlint(sqlQ,"logo");	
		      sqlQ="SELECT logotip FROM bdpn_oper WHERE number =  "+DatabaseUtils.sqlEscapeString(inumber);	
		      int retlogo = sqlret.runSQluserint(sqlQ,"logotip");
		      // A row is inserted only when the bdpn_oper lookup returns -1 and the service's
		      // operator logo differs from the one GetNumber produced.
		      if ((retlogo == -1) & (checkBDPN != logobdpn))  		  
			  sqlret.insertBDPN(inumber, stroperat, logobdpn);		  
		}}
		} 
		// The database is closed only on this path and on the failed session renewal above.
		sql.closedbr();		  
		return true;
		
	} catch (Throwable e) {
		return false;
	}
}


/**
 * Walks the same numbers as getTele, honouring breakloop and advancing the progress bar. Where the
 * response contains the operator div, the name runs from after <div id='operator'>" to the next
 * quote. For example, <div id='operator'>"Name" gives Name, and the same insertion rule as getTele
 * applies.
 */
public boolean getBDPN (Context ncontext) {
	String response = "";
	try {		 	
		    GetSQL sql = new GetSQL(ncontext);		    
	 	 	for (int n=0;n < countlog;n++) { 	
	 	 	if  (breakloop) break;	 	 	 
	 	 	String inumber = strinlog[n];	 	 	
	 	 	sql.GetNumber("+7"+inumber);
	 	 	int checkBDPN = sql.int_logo;	 	 	
	 	 	progressBar.setProgress(n);					
			if (! (response.equals(null)) ) {
			 if (response.contains("<div id='operator'>\"")) {						  
			  String strindex = "<div id='operator'>\"";
	 	      int epos = response.indexOf(strindex);
	 	      int s = epos+strindex.length();	 	      
	 	      response = response.substring(s);
	 	      s = response.indexOf("\"");
	 	      String stroperat = response.substring(0,s);		 	      	 		 
	 		  stroperat = stroperat.trim(); 		      
	 	      String sqlQ="SELECT logo  FROM def_oper WHERE operat = "+DatabaseUtils.sqlEscapeString(stroperat);		 	   
		      int logobdpn = sql.runSQlint(sqlQ,"logo");	
		      sqlQ="SELECT logotip FROM bdpn_oper WHERE number =  "+DatabaseUtils.sqlEscapeString(inumber);	
		      int retlogo = sqlret.runSQluserint(sqlQ,"logotip");
		      if ((retlogo == -1) & (checkBDPN != logobdpn))
			  sqlret.insertBDPN(inumber, stroperat, logobdpn);		  
		}} }
		sql.closedbr();		  
		return true;
	} catch (Throwable e) {
		return false;
	}
}

/**
 * Inner class so it can read strinlog, countlog and breakloop and write retdialog on the enclosing
 * activity.
 */
public class ThreadCheckAddressBook extends Thread implements Runnable {
	Context mncontext;	
		
	public ThreadCheckAddressBook(Context context) {
	mncontext = context;		
}	
	   public void run() {
		   // getBDPN runs only when getTele returns false. Dismissing the progress dialog
		   // afterwards fires onDismiss, which reloads the list and shows the toast when retdialog
		   // is false.
		   retdialog = getTele(mncontext);
		   if (!retdialog) retdialog = getBDPN(mncontext);
		   progressBar.cancel();
		   progressBar.dismiss();
	   }
	}	
}
