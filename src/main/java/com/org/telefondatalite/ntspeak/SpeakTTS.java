/*
 * Wraps the platform TextToSpeech engine so that one utterance can be spoken and then released.
 * The constructor creates an engine and stores it in the static speakTTS, so SpeakText, stop,
 * stopSpeech, setTextToSpeechRate and onmDestroy act on the engine of the most recently built
 * instance. onInit runs later, asynchronously; it hooks a completion listener to this instance's
 * engine, stores the engine's display language in laungre, and only then sets ttsenable. SpeakText
 * tags its utterance with END_OF_SPEECH, and the listener matches that id to set ttsDisable when
 * the utterance ends.
 */
package com.org.telefondatalite.ntspeak;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SpeakTTS  implements TextToSpeech.OnInitListener  {	
private static final String END_OF_SPEECH = "END"; 	
public static boolean ttsenable=false;
public static boolean ttsDisable=false;
Context mcontext;
/**
 * Each new SpeakTTS replaces this static field, so every static method works on the engine that
 * was created last.
 */
public static TextToSpeech speakTTS=null;
// this instance's engine; its utterance ends shut down only this engine
private TextToSpeech engine;
public static ArrayList<Locale> availableLocales = new ArrayList<Locale>();
public static ArrayList<String> laungre_data = new ArrayList<String>(1);	
public static ArrayList<String> speed_tts = new ArrayList<String>(1);
public static String laungre="";
public SpeakTTS(Context mycontext) {
	mcontext=mycontext.getApplicationContext();	
	try {
		   // Engine setup finishes later in onInit. If this throws, engine stays null and speakTTS
		   // keeps its previous value.
		   speakTTS = new TextToSpeech(mcontext, this);
	   engine = speakTTS;
	} catch(Exception e) {}
	
}
public static void stopSpeech() {
 	try {
 		if(speakTTS != null) {
 			speakTTS.stop();
 			// The static field still points at the engine after shutdown; only onmDestroy sets it
 			// to null.
 			speakTTS.shutdown();
 	}
 	} catch(Exception e) {}
 }
@SuppressLint("NewApi")
public boolean SpeakText(String txtSpeech) {
	boolean ttss=false;
	try {
		if(speakTTS != null) 
	    {
		HashMap<String, String> hash = new HashMap<String,String>();
		hash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, END_OF_SPEECH);
		// QUEUE_FLUSH drops anything already queued. The result is true only when speak reports
		// SUCCESS; it is false when there is no engine or the call throws.
		ttss = speakTTS.speak(txtSpeech, TextToSpeech.QUEUE_FLUSH, hash) == TextToSpeech.SUCCESS;
	    }
	} catch(Exception e) {}
 return ttss;
}
public static void stop() {
 	try {
 		if(speakTTS != null) {
 			speakTTS.stop();
 			speakTTS.shutdown();
 	}
 	   Log.v("Infonumber","speakTTS.shutdown()");
 	} catch(Exception e) {}
 }
@SuppressLint("NewApi")
@Override
public void onInit(int status) {
  // ttsenable stays false during setup and after a failed init, and becomes true only when the
  // steps below finish without an exception.
  SpeakTTS.ttsenable=false;  
  if (status == TextToSpeech.SUCCESS) {
	 try{
	 EnumerateAvailableLanguages();	
	 if(engine != null) 
	 {
	  // On API 15 and later the progress listener also stops and shuts down the engine. The older
	  // completion listener only sets ttsDisable.
	  if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		try {
			engine.setOnUtteranceProgressListener(new UtteranceProgressListener() {
		    public void onDone(String utteranceId) {
		    if (utteranceId.compareToIgnoreCase(END_OF_SPEECH)==0)	
		    {
		    if (engine!=null)
		    {
		    engine.stop();
		    // After the utterance ends this instance's engine is shut down, so each SpeakTTS
		    // instance speaks once; a new instance is needed for more speech.
		    engine.shutdown();   	
		    }
		    ttsDisable=true;   
		    Log.v("Infonumber","onDone - "+utteranceId);
		    }
		    }
		    public void onError(String utteranceId)  {
		   engine.shutdown();  
		   Log.v("Infonumber","onError - "+utteranceId);
		    }
		    public void onStart(String utteranceId) {    
		    Log.v("Infonumber","onStart - "+utteranceId);
		    }
		    }); 
       } catch(Exception e) {}
       else
       try {
       engine.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {  
     
          @Override
          public void onUtteranceCompleted(String utteranceId) {
        	if (utteranceId.compareToIgnoreCase(END_OF_SPEECH)==0)	  
            {
        		ttsDisable=true;
            }        
        }
    });
      } catch(Exception e) {}  
	 } 
	 if(speakTTS != null) {
	  // When getLanguage returns null, laungre is set to a single space instead.
	  Locale language=speakTTS.getLanguage();
	  if (language!=null)
	  laungre=language.getDisplayLanguage();
	  else
	  laungre=" ";	   
	 }    
	 SpeakTTS.ttsenable=true;   
	 } catch(Exception e) { }
	} 
}

private void EnumerateAvailableLanguages() 
{
	try {
	// Blocks the calling thread for one second before the listener is registered.
	Thread.sleep(1000);	
	}  catch(Exception e) {}
}

/**
 * Has an empty body, so calling it has no effect.
 */
public void setTextToSpeechLocale(int which) 
{
}


public void setTextToSpeechRate(int which) 
{
	float rate = 1;
			 // which values 0 to 4 map to rates 0.1, 0.5, 1.0, 1.5 and 2.0. Any other value keeps
			 // the initial 1. For example, which=3 sets the rate to 1.5f.
			 switch (which) 
			 {
			 	case 0:
			 		rate = 0.1f;
			 		break;
			 	case 1:
			 		rate = 0.5f;
			 		break;
			 	case 2:
			 		rate = 1.0f;
			 		break;		 		
			 	case 3:
			 		rate = 1.5f;
			 		break;
			 	case 4:
			 		rate = 2.0f;
			 		break;
			 }
			 if(speakTTS!=null)
			 speakTTS.setSpeechRate(rate);
}
protected void onmDestroy() {
	if (speakTTS!=null)
	{
	  speakTTS.shutdown();
	  // Once this is null, SpeakText returns false and the static stop methods do nothing until a
	  // new SpeakTTS is built.
	  speakTTS=null;
	 }
}
}
