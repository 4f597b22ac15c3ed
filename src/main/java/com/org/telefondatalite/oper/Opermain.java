/*
 * Lists the entries of one source, picked by intcallcont (call log, address book or SMS), with the
 * operator and logo values GetSQL finds for each number. readlData loads the entries through
 * InCallLog, shows a horizontal progress dialog and starts ThreadCheckAddressBook. On that thread,
 * getTele fills operlisr. If the pass ends without a stop, it appends the results on the UI thread
 * to oper_num_array, the list behind the adapter on lvMain. When the progress dialog closes, by
 * the worker or by its button, onResume binds a new adapter. A second dialog offers to call the
 * number in mess.
 */
package com.org.telefondatalite.oper;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.org.telefondatalite.GetSQL;
import com.org.telefondatalite.R;
import com.org.telefondatalite.blsetting.InCallLog;
import com.org.telefondatalite.blsetting.LogIncall;

import java.util.ArrayList;

public class Opermain extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    ThreadCheckAddressBook mThreadAB;
    /**
     * This class only reads it; being public and static, its value is shared by every instance.
     */
    public static String mess="";
    /**
     * Static, so the last source picked stays selected the next time this activity opens in the
     * same process.
     */
    public static int intcallcont=1;// 0-Call log, 1 - Adresbook, 2 - SMS
    public LogIncall[] call;
    public InCallLog incall;
    ListView lvMain;
    Context mContext;
    GetSQL sqlret;
    OperList operlisr[];
    ProgressDialog progressBar;
    ArrayList<OperList> oper_num_array=null;
    OPerBoxAdapter oPerBoxAdapter;
    Intent myintent;
    Context tcontext;
    String settitle;
    /**
     * Number of entries looked up in a pass and the maximum of the progress bar.
     */
    int countlog;
    private final int IDD_EDIT=0; 
    public Dialog dial;
    final int porog=5;
    private int progressValue=20;
    boolean show_final_message=true;
    int prog=0;
    /**
     * Set by the progress dialog's button on the UI thread and read by the worker loop and its
     * list update; readlData clears it before each pass.
     */
    boolean breakloop=false;
    boolean retdialog=true;
    public int iproces=0;
    /**
     * Runs whenever the progress dialog goes away, so the list is rebound both after a finished
     * pass and after a stop.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        onResume();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rtr=false;
        switch(item.getItemId()){
            case android.R.id.home:
			    finish();
                rtr=true;
                break;
            default:
                rtr=super.onOptionsItemSelected(item);

        }
        return rtr;	
    }    
	@SuppressLint("NewApi")
	@Override
    protected void onStart() {
		super.onStart();
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowCustomEnabled(true);
	        actionBar.setDisplayHomeAsUpEnabled(true);	
		}
	}    
	/**
	 * Creates a new adapter over the same oper_num_array on every call, including the direct calls
	 * from onDismiss and onClick.
	 */
	@Override
	protected void onResume() {
	oPerBoxAdapter = new OPerBoxAdapter(Opermain.this, oper_num_array);
	lvMain.setAdapter(oPerBoxAdapter);
        super.onResume();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.get_oper_main);
	mContext = this;
	sqlret=new GetSQL(this);
	oper_num_array   = new ArrayList<OperList>();
	oPerBoxAdapter=null;
	OPerBoxAdapter.mcontext=this;
	incall=new InCallLog(this);
	readlData();
	// The worker is already running here, but lvMain is first used by onResume and by the worker's
	// UI-thread block, and both of these run only after onCreate returns.
	lvMain = (ListView) findViewById(R.id.lvMain);
	// Called directly so that dial holds the confirmation dialog from the start.
	dial=onCreateDialog(IDD_EDIT);
	}
	/**
	 * If anything throws before show(), for example while reading the source, the exception is
	 * swallowed, so no dialog appears and no worker starts.
	 */
	@SuppressLint("NewApi")
	private void readlData(){
	try{	
	if(intcallcont==0){
		call=incall.getCallLog();
		// For the call log the last entry is left out: with 10 entries, only indices 0 to 8 are
		// looked up.
		countlog=call.length-1;
		}
	if(intcallcont==1){
		call=incall.getContactList(this);
		countlog=call.length;
		}
	if(intcallcont==2){
		call=incall.GetSMSlog();
		countlog=call.length;
	}
	
	// A fresh array for each pass, so results of an earlier source never mix in.
	operlisr=new OperList[countlog];
	breakloop=false;
	progressValue=0;
	if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
		progressBar = new ProgressDialog(Opermain.this,android.R.style.Theme_Holo_Light_Panel);
	}else{
		progressBar = new ProgressDialog(Opermain.this);
	}
	progressBar.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	if(intcallcont==0){
		((TextView)findViewById(R.id.textgetoper)).setText(R.string.auto73);
		progressBar.setTitle(getString(R.string.auto73));
	}
	if(intcallcont==1){
		((TextView)findViewById(R.id.textgetoper)).setText(R.string.auto74);
		progressBar.setTitle(getString(R.string.auto74));
	}
	if(intcallcont==2){
		((TextView)findViewById(R.id.textgetoper)).setText(R.string.auto75);
		progressBar.setTitle(getString(R.string.auto75));
		}
	progressBar.setCancelable(false);
	progressBar.setMessage(getString(R.string.auto76));
	progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	progressBar.setProgress(progressValue);
	// The worker reports iproces rather than its loop index, so the bar can stop short of this
	// maximum.
	progressBar.setMax(countlog);
	progressBar.setButton(ProgressDialog.BUTTON_NEUTRAL, getString(R.string.auto77), this);
	progressBar.setOnDismissListener(this);
	if(intcallcont==0){
		progressBar.setIcon(R.drawable.calllog);
	}
	if(intcallcont==1){
		progressBar.setIcon(R.drawable.contacts);
	}	
	if(intcallcont==2){
		progressBar.setIcon(R.drawable.sms1);
	}
	progressBar.show();
	mThreadAB = new ThreadCheckAddressBook(this);
	mThreadAB.start();
	}catch(Exception e){};
	}
	
    /**
     * Runs getTele off the UI thread, then closes the progress dialog, which fires onDismiss.
     * retdialog always becomes true because getTele returns true on both of its paths.
     */
    public class ThreadCheckAddressBook extends Thread implements Runnable{
            Context mncontext;
        public ThreadCheckAddressBook(Context context){
            mncontext=context;
        }
        public void run(){
            retdialog=getTele(mncontext);
		    progressBar.cancel();
		    progressBar.dismiss();	
        }
   }	
    /**
     * Builds the call confirmation only for IDD_EDIT; any other id gets null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
     Dialog dial=null;
    switch (id) {
      case IDD_EDIT:
        // Create out AlterDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.auto78);
        builder.setNegativeButton(R.string.auto79, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // Dials mess directly with ACTION_CALL, then this activity finishes.
            String uri = "tel:" + mess;
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(uri));
            Opermain.this.startActivity(intent);  
            dialog.cancel();
            dialog.dismiss();
			finish();			
          }
        });
        builder.setNeutralButton(R.string.auto80, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
            dialog.dismiss();
          }
        });
        // It closes only through one of its two buttons.
        builder.setCancelable(false);
        this.dial = builder.create();
        dial = this.dial;
        return dial;
    }
    return dial;
    }	
    /**
     * The dialog is filled from mess each time it is shown, replacing the fixed title set in
     * onCreateDialog.
     */
    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
          // Diolog id = IDD_EDIT set params (title dialog box, message)
          case IDD_EDIT:
        	  ((AlertDialog)dialog).setMessage(mess);  
        	  ((AlertDialog)dialog).setTitle(" "+mess+getString(R.string.auto81));
        	  break;
		   }
	 }
	@Override
    protected void onDestroy() {
	System.gc();
	super.onDestroy();
	}
	/**
	 * After closing the dialog, breakloop makes the worker stop at its next check and add nothing
	 * to the list.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) { 
	progressBar.cancel();
	progressBar.dismiss();
	breakloop=true;
    onResume();
	}
	public void onClkLogIncall(View v) {
		showSource(0);
	}
	public void onClkAdresbook(View v) {
		showSource(1);
	}
	public void onClkSMS(View v) {
		showSource(2);
	}
	// список заново по выбранному источнику
	private void showSource(int source) {
		// The shown list is emptied before the new read, so the next pass starts from nothing.
		intcallcont = source;
		oper_num_array.clear();
		readlData();
	}
	/**
	 * Each slot gets the entry's number and name. When GetNumber returns true, it also gets the
	 * str_operator and int_logo that sqlret holds; if not, those fields keep their defaults.
	 */
	public boolean getTele(Context ncontext){	
	try{
		// the stop button on the progress dialog sets breakloop
		for(int i=0;i<countlog&!breakloop;i++){	
			operlisr[i]=new OperList();
			operlisr[i].number=call[i].number;
			operlisr[i].name=call[i].name;
		   if(sqlret.GetNumber(call[i].number)){
			   operlisr[i].operator=sqlret.str_operator;
			   operlisr[i].logotip=sqlret.int_logo;
			   iproces=i;
		   };
		   // Progress follows iproces, not i: if only entries 0 and 3 of ten match, the bar stays
		   // at 3 to the end.
		   progressBar.setProgress(iproces);
		};
		// The list behind the shown adapter changes on the UI thread, and not after a stop.
		runOnUiThread(new Runnable() {
			public void run() {
		// A pass that is not stopped fills every slot, so nothing added is null.
		if (!breakloop)
		for (OperList p : operlisr) {
		oper_num_array.add(p);
		}
		if (oPerBoxAdapter != null) oPerBoxAdapter.notifyDataSetChanged();
			}
		});
	}catch(Exception e){return true;};
	return true;
	}
}
