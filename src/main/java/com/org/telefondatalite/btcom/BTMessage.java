/*
 * Constants and static state for the app's Bluetooth messaging. It holds intent action names,
 * short command and status strings, key markers that frame call and SMS details into one text,
 * integer codes for the btMessage extra, and static fields with the current message details.
 * AutoCommand fills the static fields, joins each value after its key marker and closes the text
 * with END_MES; clear resets them. The fields are static, so every screen in the process reads and
 * overwrites the same values.
 */
package com.org.telefondatalite.btcom;

public class BTMessage {
	/**
	 * Action AutoCommand sends its btMessage codes on; BROADCAST_ACTION_M is the action its
	 * receiver listens on.
	 */
	public static final String BROADCAST_ACTION = "mag.com.net.auto_bt.Message";
	public static final String BROADCAST_ACTION_M = "mag.com.net.auto_bt.InMes";
	public static final String BROADCAST_STOPSpeech = "com.org.telefondatalite.ntspeak.Speech";
	/**
	 * Strings in #n$ form; every n is different across the BT_Command_ and BT_Messag_ constants,
	 * so no two strings are equal.
	 */
	public static final String BT_Command_INCALL = "#2$";
	public static final String BT_Command_END_CALL ="#1$";
	public static final String BT_Messag_INCALL = "#10$";
	public static final String BT_Messag_END_CALL = "#9$";
	public static final String BT_Messag_CALL_Window ="#7$";
	public static final String BT_Messag_SMS_Window ="#8$";
	public static final String BT_Messag_OUTGONG = "#16$";
	public static final String BT_Messag_SPEAKER_on = "#11$";
	public static final String BT_Messag_SPEAKER_off = "#12$";
	/**
	 * BT_ACK and BT_ACKb differ only in letter case.
	 */
	public static final String BT_ACK = "@ack";
	public static final String BT_ACKb = "@ACK";
	public static final String BT_TEST = "@test";
	public static final String BT_Command_SPEAKER_on ="#3$";
	public static final String BT_Command_SPEAKER_off = "#4$";
	public static final String BT_Command_query = "@tt";
	public static final String BT_Command_HEADSET_on = "#5$";
	public static final String BT_Command_HEADSET_off = "#6$";
	public static final String BT_Messag_HEADSET_on ="#14$";
	public static final String BT_Messag_HEADSET_off ="#15$";
	public static final String BT_Messag_BEEP = "#13$";
	public static final String BT_Command_BAT = "bat##";

	/**
	 * Markers in #n@ form that precede each value in a framed text, with n from 1 to 21 each used
	 * once; END_MES, #22@, closes the text.
	 */
	public static final String END_MES = "#22@";
	public static final String Kphonenumber = "#1@";
	public static final String Kstr_operator = "#2@";
	public static final String Kstr_flagcountry = "#3@";
	public static final String Kstr_region = "#4@";
	public static final String Kstr_city = "#5@";
	public static final String Kint_logo = "#6@";
	public static final String Kcountcall = "#7@";
	public static final String KretSQLCountry = "#8@";	
	public static final String Kstr_utc = "#9@";	
	public static final String Ktimedatecall = "#10@";
	public static final String Ktimestr = "#11@";
	public static final String KnameContact = "#12@";
	public static final String Kstraddress = "#13@";
	public static final String Kstrprim = "#14@";
	public static final String KorgName = "#15@";
	public static final String KorgDolch = "#16@";
	public static final String Kstrphonetype = "#17@";
	public static final String Knickname = "#18@";
	public static final String TYPE_Window = "#19@";
	public static final String KsSMSBody = "#20@";
	public static final String KiSpeechHead = "#21@";
	
	/**
	 * Codes for the btMessage extra; all values are distinct, and none is 0, the value getIntExtra
	 * returns for a missing extra.
	 */
	public static final int BROADCAST_NAME_CONNECT = 13;
	public static final int BROADCAST_NAME_CONNECTL = 14;
	public static final int BROADCAST_MES_Text = 1;
	public static final int BROADCAST_MES_Speak_Command = 3;
	public static final int BROADCAST_STATE_END = 0x0000000A;
	public static final int BROADCAST_STATE_BEEP = 0x0000000B;
	public static final int BROADCAST_START = 0x0000000C;
	public static final int BROADCAST_STOP = 0x00000011;
	public static final int BROADCAST_STATE_CONNECTED = 0x00000008;
	public static final int BROADCAST_STATE_HEADSET = 0x00000009;
	public static final int BROADCAST_STATE_SPEAKER = 0x00000002;
	public static final int BROADCAST_SMS = 0x00000007;
	public static final int BROADCAST_EXTRA_STATE_IDLE = 0x00000005 ;
	public static final int BROADCAST_EXTRA_STATE_OFFHOOK = 0x00000004;
	public static final int BROADCAST_EXTRA_STATE_RINGING = 0x00000006;
	/**
	 * Values for the intparametrs extra that go with the speaker codes.
	 */
	public static final int Param_on =  0x00000001;
	public static final int Param_off = 0x00000002;
	/**
	 * Starts as null, unlike the other text fields, so framing it before it is set writes the text
	 * "null".
	 */
	public static  String phonenumber;
	public static  String str_operator ="";
	public static  String str_flagcountry ="";
	public static  String str_region ="";
	public static  String str_city ="";
	public static  int int_logo = 1;
	public static  int countcall = 0;
	public static  String retSQLCountry = "";
	public static  String str_utc="";
	public static  String timedatecall = "";
	public static  String timestr = "";
	public static  String nameContact = "";
	public static  String straddress = "";
	public static  String strprim = "";
	public static  String orgName = "";
	public static  String orgDolch = "";
	/**
	 * Defaults to mobile, both here and in clear.
	 */
	public static  String strphonetype = "mobile";
	public static  String nickname = "";
	public static  String smsBody ="";
	public static  int speechHead =0;
	/**
	 * Not touched by clear; it keeps the last value written, such as 1 from show_Win or 3 from
	 * show_SMSWin.
	 */
	public static  int typewindow = 0;
	
/**
 * Resets each detail field to its start value, except that phonenumber becomes empty rather than
 * null and typewindow is left unchanged.
 */
public static void clear(){
	BTMessage.phonenumber ="";
	BTMessage.str_operator = "";
	BTMessage.str_flagcountry ="";
	BTMessage.str_region = "";
	BTMessage.str_city = "";
	BTMessage.int_logo = 1;
	BTMessage.countcall = 0;
	BTMessage.retSQLCountry = "";
	BTMessage.str_utc = "";
	BTMessage.timedatecall = "";
	BTMessage.timestr = "";
	BTMessage.nameContact = ""; 
	BTMessage.straddress ="";
	BTMessage.strprim = "";
	BTMessage.orgName = "";
	BTMessage.orgDolch = "";
	BTMessage.strphonetype = "mobile";
	BTMessage.nickname = "";
	BTMessage.smsBody ="";
	BTMessage.speechHead =0;
}

}
