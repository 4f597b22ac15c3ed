/*
 * Handles incoming SMS broadcasts: it joins the message parts, looks up the sender in contacts and
 * a number database, and forwards the number and text in a broadcast for the Bluetooth side. When
 * the settings allow, it also builds a spoken announcement and starts the SpeachNum activity to
 * read it aloud. Settings are read from the default shared preferences into fields during each
 * onReceive. formatnumber leaves a GetSQL instance in the sql field, and onReceive reads its
 * country, region, city and operator afterwards. Night hours, the headset-only option and the
 * ringer mode can each stop speech, but not the forwarding broadcast.
 */
package com.org.telefondatalite.ntspeak;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.text.format.Time;

import com.org.telefondatalite.GetSQL;
import com.org.telefondatalite.R;
import com.org.telefondatalite.btcom.BTMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SMSReceiver extends BroadcastReceiver {
	static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private Context blContext;
	int selSpeak = 0;
	/**
	 * Speaking order: slots 1–9 hold indexes into the mes_speak parts array. Value 0 picks a part
	 * that is never set, so that position is skipped, and every value must stay within 0–9.
	 */
	int [] int_speak = new int[11];
	int volumSpeech = 6;
	int volRing = 0;
	int volumMusic = 0;
	boolean smsSpeak = true;
	public static  SpeakTTS tts = null;
	boolean chnum;
	boolean chbody;
	boolean speakPhone;
	boolean smsIncall;
	boolean showContact;
	boolean typeWindows;
	String str_startSMS;
	String str_start;
	int  hourstart=0;
	int  minutestart=0;
	int  hourstop=0;
	int  minutestop=0;
	boolean night=false;
	
	boolean onlyHead;
	boolean bluetooth;
	
	
	
	/**
	 * Zero-pads to two digits, so 7 becomes "07" and the strings parse as HH:mm.
	 */
	private static String pad(int c) {
        return  c>=10 ? String.valueOf(c) : "0"+String.valueOf(c);
    }
    /**
     * Tells whether the current time lies strictly between the start and stop times, comparing
     * only hours and minutes parsed onto the same day. For 22:00–07:00, 23:30 gives true through
     * the after-start test and 12:00 gives false. The endpoints are excluded, and equal start and
     * stop times never match.
     */
    @SuppressLint("SimpleDateFormat") private boolean dateCompare() {
        String pattern = "HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            Date st = sdf.parse(pad(hourstart)+":"+pad(minutestart));
            Date sp = sdf.parse(pad(hourstop)+":"+pad(minutestop));
            Time now = new Time();
            now.setToNow();
            Date cd = sdf.parse(pad(now.hour)+":"+pad(now.minute));
            int bb0 = st.compareTo(cd);
            int bb1 = sp.compareTo(cd);
            // a period such as 22:00-07:00 crosses midnight
            if (st.compareTo(sp) > 0) return (bb0==-1)|(bb1==1);
            return (bb0==-1)&(bb1==1);
        } catch (ParseException e) {
            return false;
        }        
    }
	
	boolean bcheckOperData;
	boolean bcheckOper;
	boolean bcheckGraf;      
	boolean bcheckAdres;
	boolean bcheckPrim;
	boolean bcheckFoto;
	boolean bcheckFlag;
	boolean bcheckNumber;
	boolean bcheckNumberContact;
	boolean bcheckFIO;
	boolean bcheckDolchnost;
	boolean bcheckFirma;
	boolean bchackTime;
	GetSQL sql = null;
	public static String strMessage;
	/**
	 * Returns the number unchanged unless sql.GetNumber recognises it. A recognised number keeps a
	 * prefix of 1 plus the str_flagcountry length in characters, followed by groups of 3, 3, 2 and
	 * the rest, and the separators become ". ". With a one-character str_flagcountry,
	 * "+79161234567" becomes "+7(916)123-45-67" and then "+7. 916. 123. 45. 67".
	 */
	private String formatnumber(Context context,String outnumber)
	{
		
		int ind1,lencod,lennum;
	    String s1,s2,s3,s4,numer;
	    // Replaces the shared sql field; onReceive reads its lookup results after this call.
	    sql =new GetSQL(context);
		if(sql.GetNumber(outnumber)){
			
			lencod=1+sql.str_flagcountry.length();
			outnumber=outnumber.replaceAll("^8", "+7");
			lennum=outnumber.length();
			numer=outnumber.substring(0, lencod);
	        ind1=lencod+1;
			// Each group is appended once, when ind1 reaches its trigger index; groups whose
			// trigger index lies at or beyond the length are left out.
			while (ind1<lennum) {
				if(ind1==lencod+1)
				{
				  s1=outnumber.substring(lencod,lencod+3);
				  numer=numer+"("+s1+")";
				}
				if(ind1==(lencod+3+1))
				{
				  s2=outnumber.substring(lencod+3, lencod+6);  
				  numer=numer+s2;
				}
				if(ind1==(lencod+6))
				{
				  s3=outnumber.substring(lencod+6, lencod+8);  
				  numer=numer+"-"+s3;
				}
				if(ind1==(lencod+8))
				{
				  s4=outnumber.substring(lencod+8);  
				  numer=numer+"-"+s4;
				}
				ind1++;
			}
			numer= numer.replaceAll("[-]", ". ");
			numer= numer.replaceAll("[(]", ". ");
			numer= numer.replaceAll("[)]", ". ");
			return numer;
		}
		else
		{
			return outnumber;
		}
		 
	}
	
	/**
	 * Sends the sender number and message body as one marker-delimited string in a
	 * BTMessage.BROADCAST_ACTION broadcast, after clearing and setting BTMessage's static state.
	 * The local typeWindows is always true, so the window type sent is 3. speechHead is 1 when the
	 * headset_status setting is on (the default), else 2. Failures while sending are ignored.
	 */
	public void sendToTable(Context context,String msg,String num)
	{
		SharedPreferences sharedPref;
		sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean handsFree=sharedPref.getBoolean("headset_status", true);
		boolean typeWindows=true;
		
		BTMessage.clear();
		BTMessage.speechHead=handsFree?1:2;
		BTMessage.typewindow = typeWindows?3:1;

		String  str = BTMessage.Kphonenumber+num+BTMessage.KsSMSBody+msg+BTMessage.TYPE_Window+String.valueOf(BTMessage.typewindow)+BTMessage.END_MES;
		Intent mIntent = new Intent(BTMessage.BROADCAST_ACTION);
	    try {
	    	mIntent.putExtra("btMessage", BTMessage.BROADCAST_SMS);
			mIntent.putExtra("intparametrs", 0);
			mIntent.putExtra("srtparametrs", str);		
			context.sendBroadcast(mIntent);
	    } catch (Exception ie) { 
	    	
	    }		
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// Loaded first so that the night, headset-only and bluetooth fields checked below are
		// current.
		loadPreferences_speak(context);
		blContext=context.getApplicationContext();
		boolean nigth_on=false;
	    if(night){nigth_on=dateCompare();}
	    if(onlyHead)
    	{
    		AudioManager audioManager = (AudioManager) blContext.getSystemService(Context.AUDIO_SERVICE);
    		boolean isPluggedin = audioManager.isWiredHeadsetOn();
    		// Speech is turned off unless a wired headset is plugged in or the headset_status
    		// setting is on.
    		if(!(isPluggedin|bluetooth))
    		{
    			smsSpeak=false;
    		}
    	}		
		
		if (null != intent)
		{
			if(intent.getAction()!= null) 
			{
				if (ACTION.compareToIgnoreCase(intent.getAction()) == 0)
				{		
					
					
					Bundle bundle = intent.getExtras();
					SmsMessage[] messages = null;
					boolean big_num=false;
					boolean contact=false;
					String number = null;
					String textSMS = "";
					if (bundle != null) 
					{
						// A long SMS arrives as several PDUs; their bodies are joined in order and
						// the sender comes from the first one.
						Object[] pdus = (Object[]) bundle.get("pdus");
						messages = new SmsMessage[pdus.length];
						for (int i = 0; i < pdus.length; i++) {
							messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
						}
						number=messages[0].getDisplayOriginatingAddress();
						StringBuilder bodyText = new StringBuilder();		
						for (int i = 0; i < messages.length; i++)
						{			
							bodyText.append(messages[i].getMessageBody());
						}		
						textSMS = bodyText.toString();		
					}		
					else
					{
						return;
					}	
					
					
					ContactData cdat = null;
					// Only numbers longer than nine characters go through the contact and database
					// lookups. If the contact lookup throws, the number is still formatted with
					// contact=false. If formatting also throws, big_num stays false and no
					// database details are spoken.
					if(number.length()>9)
					{
						try {
							cdat=new ContactData();
							cdat.getcontacdata(blContext,number);	
							number=formatnumber(blContext,number);
							big_num=true;
							contact=true;    
						} catch (Exception e) {
							 big_num=true;
							 contact=false;
							 try {
							    number=formatnumber(blContext,number);
							    contact=false;
							  } catch (Exception ie) {big_num=false;}
						}
					}
					// The forwarding broadcast goes out before any speech check, so it is sent
					// even when speech is off or during night hours.
					sendToTable(blContext,textSMS,number);
					if((!smsSpeak)|(!speakPhone)|nigth_on){return;}
					 	

				 	 String [] mes_speak = new String[10];
				 	 
				 		   if(number!=null)
						   {
					        mes_speak[1] = number;
						   }
				 		   // Slot layout used by int_speak: 1 number, 2 country, 3 region, 4 city,
				 		   // 5 operator, 6 name, 7 company, 8 title, 9 note.
				 		   if(big_num)
				 		   {
				 			   
			    		           if(sql.retSQLCountry!=null)
			    		           {
					        	      mes_speak[2] =	sql.retSQLCountry;
			    		           }
			    		           if(sql.str_region!=null)
			    		           {
					        	      mes_speak[3] =	sql.str_region;
			    		           }
			    		           if(sql.str_city!=null)
			    		           {
					        	      mes_speak[4] =	sql.str_city;
			    		           }
						       
			    		           if(sql.str_operator!=null)
			    		           {
					        	      mes_speak[5] =	sql.str_operator; 
			    		           }
			    		           if(contact)
			    		           {
							           if(cdat.Name1!=null){mes_speak[6] =	cdat.Name1;}
							           if(cdat.orgName!=null){mes_speak[7] =	cdat.orgName;}  
							           if(cdat.orgDolch!=null){mes_speak[8] =	cdat.orgDolch;} 
							           if(cdat.strprim!=null){mes_speak[9] =	cdat.strprim;} 
			    		           }
						        } 	          
			 		    
				 		   // Reloads the speaking order and texts; str_start is read here, but the
				 		   // spoken text uses str_startSMS.
				 		   loadPreferences_speaksms(blContext);
				 		   loadPreferences_speak(blContext);
						   mes_speak[1]=number;
						   String buff="";
						   String strspeak;
						   // Join the parts in the order chosen in the settings
						   for (int i=1;i<10; i++)
						   {
							   // For example, int_speak[1]=6 and int_speak[2]=1, with all other
							   // slots 0, give ". <name>. <number>".
							   strspeak=mes_speak[int_speak[i]];
							   if (strspeak!=null) buff=buff+". "+strspeak;
								   
						   }
						   // When reading the number is off, all caller details are dropped, not
						   // just the number.
						   if (chnum) buff=context.getString(R.string.speak15)+buff; else buff="";
						   if (!chbody) textSMS="";
						   textSMS =str_startSMS +buff +".  " +  textSMS;
						  
						   AudioManager audioManager = (AudioManager) blContext.getSystemService(Context.AUDIO_SERVICE);
				      	   int ringerMode=audioManager.getRingerMode();
				      	   // the user's silent or vibrate mode is kept
				      	   if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP & ringerMode==AudioManager.RINGER_MODE_NORMAL)
				      	   {  
				      		   audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				      	   }
				      	   
					       // Speech starts only when the ringer is neither silent nor vibrate.
					       if (((ringerMode!=AudioManager.RINGER_MODE_SILENT)&(ringerMode!=AudioManager.RINGER_MODE_VIBRATE)))
					       {
					    	   
						       // smsIncall and startSpeech are stored as true before the activity
						       // starts.
						       smsIncall=true;
						       SMSReceiver.this.savePreferences(blContext);
						     
								Intent i = new Intent(blContext, SpeachNum.class);
								// NEW_TASK is needed to start an activity from a receiver's
								// context; SINGLE_TOP reuses a SpeachNum instance already on top.
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								i.putExtra("Speachtext", textSMS);
								i.putExtra("Volumtext", volumSpeech);
								blContext.startActivity(i);
					       }
				}
			}
		}
	}	
	/**
	 * Reads the start phrase and the eleven order entries int_speaksms0 to int_speaksms10; each
	 * defaults to 0, which leaves that slot silent.
	 */
	private void  loadPreferences_speaksms(Context context){
	      SharedPreferences mySharedPreferences;
	      mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context); 
	      str_start= mySharedPreferences.getString("speak_start", context.getString(R.string.speak13));
	      for (int i=0;i<11; i++)
		  {
	    	  int_speak[i] = mySharedPreferences.getInt("int_speaksms"+String.valueOf(i), 0);  
		  }
	}
	/**
	 * Missing keys fall back to the defaults given here, for example 6 for the volumes and 00:00
	 * for both night bounds, a range that dateCompare never matches.
	 */
	private void  loadPreferences_speak(Context context){
	      SharedPreferences mySharedPreferences;
	      mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context); 
	      str_startSMS= mySharedPreferences.getString("speak_startSMS", context.getString(R.string.speak16));
	      smsSpeak= mySharedPreferences.getBoolean("smsSpeak", true);
	      volumSpeech=mySharedPreferences.getInt("volumSpeech", 6);
	      volRing=mySharedPreferences.getInt("volRing", 6);
	      volumMusic=mySharedPreferences.getInt("volumMusic", 6);
	
	      chnum= mySharedPreferences.getBoolean("smsnumber", true);
	      chbody= mySharedPreferences.getBoolean("smsbody", true);
	      speakPhone= mySharedPreferences.getBoolean("speakPhone", true);
	      hourstart = mySharedPreferences.getInt("hourstart", 0);
	      minutestart = mySharedPreferences.getInt("minutestart", 0);
	      hourstop = mySharedPreferences.getInt("hourstop", 0);
	      minutestop = mySharedPreferences.getInt("minutestop", 0);
	      night =mySharedPreferences.getBoolean("night", false);
	      onlyHead =mySharedPreferences.getBoolean("smsonlyhead", false);
	      bluetooth= mySharedPreferences.getBoolean("headset_status", false);
	}
	
	/**
	 * Uses commit, so the values are written synchronously before the SpeachNum activity is
	 * started.
	 */
	protected void savePreferences(Context context){
	    SharedPreferences mySharedPreferences;
        mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("smsIncall", smsIncall);
	    editor.putBoolean("startSpeech", true);
	    editor.commit();
	}
	
	
}
