/*
 * Application subclass that, at startup, raises the main thread to urgent-audio priority and holds
 * a speech-stop flag shared through the application context. When the app's installer package is
 * missing or is none of three listed names, it starts a DoFreemem pass in mode 0 with a 2300 ms
 * delay.
 */
package com.org.telefondatalite;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Process;

public class App extends  Application {

	/**
	 * Set to true by DoFreemem before each pass.
	 */
	private  boolean speechStop=false;

	public boolean getspeechStop() {
		return speechStop;
	}
	
	public void setspeechStop(boolean _state) {
		this.speechStop =_state;
	}
	    
	@Override
	public void onCreate() {
		// Увеличение приоритета 
    	try {
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		} catch (Exception e) {
		}
	        super.onCreate();
    	try {
    	PackageManager pm = getPackageManager();
    	String ss=pm.getInstallerPackageName("com.org.telefondatalite");
   	        if (ss==null){
				// Forcing the flag true first lets the DoFreemem constructor start a pass even if
				// an earlier one has not yet reset it.
				DoFreemem.onfreememory = true;
				new DoFreemem(this,2300,0);}
	        else{	
	        	if(!ss.equals("com.google.android.feedback")	&
		        	   !ss.equals("com.android.vending")		&
		        	   !ss.equals("com.yandex.store")){
					DoFreemem.onfreememory = true;
					new DoFreemem(this,2300,0);
	        	}
		    }
    	} catch (Exception e) {}
    }
    
}
