/*
 * Runs one database export or import job on a background thread while an indeterminate progress
 * dialog is shown. setparametr must be called before execute, because it supplies the context,
 * title and job mode. Mode 1 saves two tables, mode 2 reads them back, and mode 4 saves a settings
 * string. The dialog is closed after the job, and the static work flag is set to 0 at the same
 * time.
 */
package com.org.telefondatalite.preference;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.org.telefondatalite.db.DatabaseAssistant;

import java.io.File;

public class PrefTask extends AsyncTask<Void, Void, Void> {
ProgressDialog dialog;
DatabaseAssistant dbload;
String tablename;
String mfilename;
/**
 * Static, so one instance finishing sets it for all. Nothing in this class sets it back to 1.
 */
public static int work=1;// 1 - work 0 - no work
Context mcontext; 
String title;
String strSetting="";
/**
 * Picks the job in doInBackground; values other than 1, 2 and 4 run no job but still show and
 * close the dialog.
 */
int outin=0;
public String[] outSetting=null;
boolean importTab=false;

/**
 * Cancelable, so the user can close it early while the job keeps running; onPostExecute still
 * dismisses it.
 */
private void createDialog(String text) {
    dialog = new ProgressDialog(mcontext);
    dialog.setMessage(text);
    dialog.setIndeterminate(true);
    dialog.setCancelable(true);
    dialog.show();
}
/**
 * onPreExecute needs mcontext and title, so this must run before execute.
 */
public void setparametr(Context ctx, String name, int inout, String mtitle, String filename, String settingStr, boolean importTable){
	tablename=name;
	mfilename=filename;
	mcontext=ctx;
	outin=inout;
	title=mtitle;
	strSetting=settingStr;
	importTab=importTable;
}
@Override
protected void onPreExecute() {
    createDialog(title);
    super.onPreExecute();
}
@SuppressLint("NewApi")
@Override
protected Void doInBackground(Void... params) {
	if (outin==1){
	dbload=new DatabaseAssistant(mcontext,"bdpn_oper", "bdpn_oper.txt", 1);
	dbload.saveTable("bdpn_oper");
	dbload=new DatabaseAssistant(mcontext,"outgongcall", "outgongcall.txt", 1);
	dbload.saveLookupTable("outgongcall");
	};
	if (outin==2){
		// Here the files are only checked for in the public Downloads folder. The readers are
		// given just the bare file name and importTab.
		String downloadpath=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		String[] pathname={downloadpath+"/bdpn_oper.txt",downloadpath+"/outgongcall.txt"};
		File file=new File(pathname[0]);
		// When importTab is false, the table is read whether or not the file is in Downloads. When
		// importTab is true, a missing file skips that table.
		if(file.exists() || !importTab){
			dbload=new DatabaseAssistant(mcontext,"bdpn_oper", "bdpn_oper.txt", 0);
			dbload.readdatatfileBDPN("bdpn_oper.txt", "bdpn_oper", importTab);
			dbload=null;
		};
		file=new File(pathname[1]);
		if(file.exists() || !importTab){
			dbload=new DatabaseAssistant(mcontext,"outgongcall", "outgongcall.txt", 0);
			dbload.readdatatfileOutgong("outgongcall.txt", "outgongcall", importTab);
			dbload=null;
		}
	};
	if (outin==4){
		dbload=new DatabaseAssistant(mcontext,tablename, mfilename, 1);
		dbload.saveSetting(strSetting);
		};
	return null;
}
/**
 * Runs on the UI thread after the job. An AsyncTask runs only once, so each job needs a new
 * PrefTask.
 */
@Override
protected void onPostExecute(Void result) {
    super.onPostExecute(result);
    // закрываем диалог
    dialog.dismiss();
    dialog=null;
    work=0;
}
}
