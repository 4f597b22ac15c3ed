/*
 * Runs a background service that relays phone events between the handset and a paired Bluetooth
 * device using short text messages. Broadcasts from elsewhere in the app, such as ringing, SMS,
 * off-hook, idle, headset and speaker changes, reach the receiver registered in onCreate. They are
 * turned into strings and written through BluetoothConnectService, but only while it reports state
 * 3. Incoming bytes come back through mHandler, where the text up to the first '$' selects a
 * command such as placing, ending or answering a call, switching the speakerphone, or replying to
 * a test. Battery changes are sent whenever the level or plug state changes. Connection state
 * drives widget text and a status notification, and a lost link starts a countdown that ends the
 * process.
 */
package com.org.telefondatalite.btcom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.org.telefondatalite.R;
import com.org.telefondatalite.widget.InfoWidget;

import java.lang.reflect.Method;

/**
 * Lifecycle order matters: onCreate finds the adapter and registers the command receiver, then
 * onStart takes the wake lock, creates the connection service and begins listening before battery
 * reporting is registered.
 */
@SuppressLint("HandlerLeak")
public class BtComServ extends Service {
	
	/**
	 * Static partial wake lock, created once in onStart and released by stopservice, RestartServ
	 * and RestartServM before they end the process.
	 */
	private static PowerManager.WakeLock mWakeLock;

	public Context mtcontext;


	/**
	 * Text for showNotification; the BT_TEST handler fills these three fields just before it calls
	 * showNotification.
	 */
	public static String notificationTitleTicker = "";
	public static String notificationTitle = "";
	public static String notificationtext = "";

	private BroadcastReceiver br;

	// Name of the connected device
	private static String mConnectedDeviceName = null;

	/**
	 * Static so the inner runnables and handler share it; created by setupChat and cleared in
	 * stopservice, and both sendMessage copies dereference it, so it must be set before any
	 * message is sent.
	 */
	public static BluetoothConnectService mChatService = null;

	// Local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;

	public static boolean startflag = true;
	/**
	 * Set true when the link reaches state 3, and read when answering a name query to report 1
	 * (connected) or 2 (not connected).
	 */
	public static boolean connectChat = false;

	/**
	 * Battery percentage, with 100 added while plugged in, so 0 to 100 means on battery and 100 to
	 * 200 means charging.
	 */
	private int level = 0;
	private boolean power = false;

	/**
	 * Last level sent to the remote device; code that needs a fresh report stores a negative
	 * sentinel here so the next battery event differs and is sent.
	 */
	private static int oldlevel = -10;
	private static boolean oldpower;

	/**
	 * Set on connect and cleared when a BT_TEST arrives; RestartServ ends the process only if it
	 * is still true after its delay.
	 */
	public boolean stopConnect = false;
	public boolean restartConnect = false;
	/**
	 * Chooses what DoEndCall does when its thread runs: 0 ends the call, 1 answers it.
	 */
	int answer;

	/**
	 * Pass counter for RestartServM; every received message resets it to 0, which postpones the
	 * shutdown countdown.
	 */
	public int countret = 0;

	public Thread th = null;

	/**
	 * Started service only; returning null means clients cannot bind to it.
	 */
	@Override
	public IBinder onBind(Intent arg0) {

		return null;
	}

	/**
	 * The single notification id shared by showNotification, stopNotif and sendNotif, so each call
	 * replaces or removes the same entry.
	 */
	final int KEEPUS_NOTIFICATION_ID = 1;
	NotificationManager nm;
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	/**
	 * Codes for msg.what posted by BluetoothConnectService to mHandler; handleMessage acts on
	 * STATE_CHANGE, READ, WRITE and DEVICE_NAME.
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_REMOTE_DEVICE_LOST = 6;
	public static final int MESSAGE_SHOW_TOAST = 7;

	/**
	 * Posts an ongoing notification built from the three static text fields, with the vibrate
	 * pattern attached; tapping it opens AutoCommand.
	 */
	@SuppressLint("NewApi")
	public void showNotification() {
		// The PendingIntent to launch our activity if the user selects this
		// notification
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, new Intent(this,
						AutoCommand.class), 0);

		// Set the info for the views that show in the notification panel.

		Notification notification = new Notification.Builder(this)
				.setTicker(notificationTitleTicker)
				.setSmallIcon(R.drawable.app_icon)
				.setContentTitle(notificationTitle)
				.setContentText(notificationtext).setOngoing(true)
				.setContentIntent(contentIntent).setAutoCancel(true).build();

		notification.vibrate = vibrate;

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.notify(KEEPUS_NOTIFICATION_ID, notification);
	}

	public void stopNotif() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(KEEPUS_NOTIFICATION_ID);
	}

	/**
	 * Vibration pattern of alternating off and on durations in milliseconds: no delay, buzz 100
	 * ms, no pause, buzz 100 ms again.
	 */
	long[] vibrate = { 0, 100, 0, 100 };

	// All purpose method to send a notification to the tray;
	void sendNotif() {
		// Instantiate a Notification
		Notification notif = new Notification(R.drawable.ic_launcher,
				"Text in status bar", System.currentTimeMillis());

		// Keep the notification from being cleared
		notif.flags |= Notification.FLAG_NO_CLEAR;

		// Pass the Notification to the NotificationManager service:
		nm.notify(KEEPUS_NOTIFICATION_ID, notif);
	}

	/**
	 * Plays the given raw sound and then vibrates for 100 ms, but only when the "onBeepring"
	 * preference is true, which is its default.
	 */
	public void onBeep(int media) {
		SharedPreferences shPref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean audiort = shPref.getBoolean("onBeepring", true);

		if (audiort) {

			MediaPlayer mplayer = null;
			// If MediaPlayer.create returns null, the resulting exception is swallowed here and
			// the vibration below still runs.
			try {
				mplayer = MediaPlayer.create(getApplicationContext(), media);
				mplayer.start();
				// Releases the player once playback ends, so each beep frees its own MediaPlayer.
				mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) { mp.release(); }
				});
			} catch (Exception e) {

			}

			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(100);

		}
	}

	/**
	 * Receiver registered by this outer method only; the handler has a separate field of the same
	 * name for its own registrations.
	 */
	BroadcastReceiver batteryLevelReceiver;

	/**
	 * First unregisters any receiver already held, then registers a new one only when start is
	 * false, so passing true just stops battery updates. Registering for the sticky
	 * ACTION_BATTERY_CHANGED delivers the current state at once.
	 */
	public void getBatteryPercentage(Context context, boolean start) {
		try {
			if (batteryLevelReceiver != null) {
				unregisterReceiver(batteryLevelReceiver);
				batteryLevelReceiver = null;
			}
		} catch (Exception e) {

		}

		if (!start) {
			batteryLevelReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					int scale = -1;
					int currentLevel = -1;
					int plugged = -1;
					currentLevel = intent.getIntExtra("level", -1);
					scale = intent.getIntExtra("scale", -1);
					plugged = intent.getIntExtra("plugged", -1);
					// Only an explicit 0 counts as unplugged, so a missing extra, which reads as
					// -1, is treated as on power.
					if (plugged == 0)
						power = false;
					else
						power = true;

					// Scales the raw value to a percentage; for example level 90 with scale 200
					// gives 45, which becomes 145 below if plugged in.
					if (currentLevel >= 0 && scale > 0) {
						level = (currentLevel * 100) / scale;
					}

					if (power)
						level = level + 100;
					// A report is sent only when level or plug state changed since the last one
					// sent, which avoids repeating identical values on every battery broadcast.
					boolean s = (level == oldlevel) & (power == oldpower);
					if (!s) {
						oldlevel = level;
						oldpower = power;
						// Wire format is the BAT prefix, then the number, then '@', for example
						// the prefix followed by "145@".
						String message = BTMessage.BT_Command_BAT + String.valueOf(level) + "@";
						sendMessage(message);
					}

				}

			};
			IntentFilter batteryLevelFilter = new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED);
			registerReceiver(batteryLevelReceiver, batteryLevelFilter);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startflag = false;
		mtcontext = this;
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available",
					Toast.LENGTH_LONG).show();

		}

		// Create the receiver for commands sent to the service
		br = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// Reads the task code, an integer status and a text argument from the extras; the
				// task code is compared against each case with separate ifs, not a switch.
				int task = intent.getIntExtra("btMessage", 0);
				int status = intent.getIntExtra("intparametrs", 0);
				String text = intent.getStringExtra("srtparametrs");
				if (task == BTMessage.BROADCAST_EXTRA_STATE_RINGING) {
					sendMessage(BTMessage.BT_Messag_CALL_Window + text);
				}

				if (task == BTMessage.BROADCAST_STATE_END) {
					if (status == 1) {
						// A status of 1 calls onDestroy directly, which stops the service and ends
						// the process.
						onDestroy();
					}
				}

				if (task == BTMessage.BROADCAST_SMS) {
					sendMessage(BTMessage.BT_Messag_SMS_Window + text);
				}

				if (task == BTMessage.BROADCAST_EXTRA_STATE_OFFHOOK) {

					sendMessage(BTMessage.BT_Messag_INCALL);
				}

				if (task == BTMessage.BROADCAST_EXTRA_STATE_IDLE) {

					sendMessage(BTMessage.BT_Messag_END_CALL);
				}

				// Answers a name query by broadcasting the device name back on BROADCAST_ACTION_M,
				// with 1 when connected and 2 otherwise.
				if (task == BTMessage.BROADCAST_NAME_CONNECTL) {

					Intent mIntent = new Intent(BTMessage.BROADCAST_ACTION_M);
					try {
						mIntent.putExtra("btMessage", BTMessage.BROADCAST_NAME_CONNECT);
						mIntent.putExtra("strparametrs",
								mConnectedDeviceName);

						if (connectChat)
							mIntent.putExtra("intparametrs", 1);
						else
							mIntent.putExtra("intparametrs", 2);

						sendBroadcast(mIntent);
					} catch (Exception e) {
					}

				}

				if (task == BTMessage.BROADCAST_STATE_HEADSET) {
					if (status == 1) {
						sendMessage(BTMessage.BT_Messag_HEADSET_on);
					} else {
						sendMessage(BTMessage.BT_Messag_HEADSET_off);
					}
				}
				if (task == BTMessage.BROADCAST_STATE_SPEAKER) {
					if (status == 1)
						sendMessage(BTMessage.BT_Messag_SPEAKER_on);
					else
						sendMessage(BTMessage.BT_Messag_SPEAKER_off);

				}

			}
		};

		// Create an IntentFilter

		IntentFilter intFilt = new IntentFilter(BTMessage.BROADCAST_ACTION);

		// Registering the BroadcastReceiver to receive incoming messages
		// (from API 33 only from this app)

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 the receiver is registered as not exported, so only broadcasts from this
			// app reach it.
			registerReceiver(br, intFilt, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(br, intFilt);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Raises the priority of the calling thread, which is the main thread that also runs
		// mHandler.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

		try {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			// The static lock is created only once, and acquired only if it is not already held,
			// so repeated starts do not stack acquisitions.
			if (mWakeLock == null)
			mWakeLock = pm
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Breeze WakeLock");
			if (!mWakeLock.isHeld()) {
				mWakeLock.acquire();
			}
		} catch (Exception ex) {

		}

		// Without an adapter, or with Bluetooth off, onDestroy is called, which ends the process.
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
			onDestroy();
		else {
			// Otherwise, setup the chat session
			if (mChatService == null)
				setupChat();

		}

		// State 0 means no connection activity; start() begins listening for an incoming
		// connection.
		if (mChatService != null) {
			// 0: no connection activity
			if ((mChatService.getState() == 0))
				mChatService.start();
		}
		// Negative sentinel that no normal battery reading produces, so the first battery event
		// after start is always reported.
		oldlevel = -1788;
		getBatteryPercentage(getApplicationContext(), false);

		super.onStart(intent, startId);

	}

	/**
	 * A start with exactly the redelivery flag tears the service down. Otherwise the base
	 * implementation runs, which calls onStart.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (flags == START_FLAG_REDELIVERY)
			onDestroy();
		return super.onStartCommand(intent, START_FLAG_RETRY, startId);
	}

	// The Handler that gets information back from the BluetoothConnectService
	@SuppressLint("HandlerLeak")
	public final Handler mHandler = new Handler() {
		// Handler-owned receiver, separate from the outer field; it is touched only by this
		// handler's getBatteryPercentage.
		BroadcastReceiver batteryLevelReceiver;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				// On connect both flags are set; stopConnect stays true until a BT_TEST message
				// clears it.
				case 3: // connected
					connectChat = true;
					stopConnect = true;

					break;
				case 2: // connecting
					updateWidgets(getApplicationContext(), "Connecting ...");
					break;
				// Listening and no-connection share this path: stop the handler's battery
				// receiver, broadcast a disconnected status (2), update the widget, remove the
				// notification and start a RestartServM countdown. Each such state report starts
				// another countdown thread.
				case 1: // listening
				case 0: // no connection

					getBatteryPercentage(getApplicationContext(), true);

					Intent mIntent = new Intent(BTMessage.BROADCAST_ACTION_M);

					try {
						mIntent.putExtra("btMessage", BTMessage.BROADCAST_NAME_CONNECT);
						mIntent.putExtra("intparametrs", 2);
						sendBroadcast(mIntent);
					} catch (Exception e) {
					}
					updateWidgets(getApplicationContext(), "Not connect");
					stopNotif();
					Thread st = new Thread(new RestartServM(
							getApplicationContext()));

					st.start();

					break;
				}
				break;
			case MESSAGE_WRITE:
				byte[] writeBuf = (byte[]) msg.obj;
				String writeMessage = new String(writeBuf);

				break;
			case MESSAGE_READ:

				// Any received data resets the shutdown countdown that RestartServM is running.
				countret = 0;
				byte[] readBuf = (byte[]) msg.obj;

				// construct a string from the valid bytes in the buffer

				String readMessage = new String(readBuf, 0, msg.arg1);
				String combt = "";
				String messagearg = "";
				// Splits at the first '$'. For "CMD$12345", readMessage becomes "CMD$" and
				// messagearg keeps "CMD$12345". If there is no '$', or it is the first character,
				// the whole text is compared and messagearg stays empty.
				int position = readMessage.indexOf('$');
				if (position > 0) {
					combt = readMessage.substring(0, position + 1);
					messagearg = readMessage;
					readMessage = combt;

				}

				// Status query: replies with two separate messages, one for the speakerphone and
				// one for the headset.
				if (readMessage.equals(BTMessage.BT_Command_query)) {
					AudioManager audioManager = null;

					audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					boolean speaker = audioManager.isSpeakerphoneOn();
					// Treats either SCO or A2DP audio as a Bluetooth headset being on.
					boolean bthead = audioManager.isBluetoothScoOn()
							| audioManager.isBluetoothA2dpOn();

					if (speaker)
						sendMessage(BTMessage.BT_Messag_SPEAKER_on);
					else
						sendMessage(BTMessage.BT_Messag_SPEAKER_off);

					if (bthead)
						sendMessage(BTMessage.BT_Messag_HEADSET_on);
					else
						sendMessage(BTMessage.BT_Messag_HEADSET_off);

				}

				// Outgoing call command: beeps, pauses 300 ms on the handler thread, then dials
				// the text after '$'. ACTION_CALL launched from a service needs
				// FLAG_ACTIVITY_NEW_TASK.
				if (readMessage.equals(BTMessage.BT_Messag_OUTGONG)) {
					onBeep(R.raw.sound_view_clicked);
					try {
						Thread.sleep(300);
					} catch (Exception ex) {

					}

					// Skips past the '$'; for "CMD$12345" the position goes from 3 to 4 and the
					// number is "12345".
					position = position + 1;
					String number = messagearg.substring(position,
							messagearg.length());
					String uri = "tel:" + number;
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse(uri));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

				}
				// Handshake from the remote device: clears stopConnect, acknowledges, forces a
				// fresh battery report, and shows the connected device in the widget and
				// notification.
				if (readMessage.equals(BTMessage.BT_TEST)) {
					stopConnect = false;
					sendMessage(BTMessage.BT_ACK);
					try {
						Thread.sleep(300);
					} catch (Exception ex) {

					}
					oldlevel = -2345;
					getBatteryPercentage(getApplicationContext(), false);
					updateWidgets(getApplicationContext(), "Connect to: "
							+ mConnectedDeviceName);
					notificationTitleTicker = getString(R.string.app_name);
					notificationTitle = getString(R.string.app_name);
					notificationtext = "Connecting to: " + mConnectedDeviceName;
					showNotification();

				}

				if (readMessage.equals(BTMessage.BT_Command_END_CALL)) {
					// The answer field is set before the thread starts because DoEndCall reads it
					// when it runs; 0 here means end the call.
					answer = 0;
					Thread t = new Thread(new DoEndCall(
							getApplicationContext(), 0));
					t.setPriority(Thread.MAX_PRIORITY);
					t.start();

				}
				if (readMessage.equals(BTMessage.BT_Command_INCALL)) {
					answer = 1;
					Thread t = new Thread(new DoEndCall(
							getApplicationContext(), 0));
					t.setPriority(Thread.MAX_PRIORITY);
					t.start();

				}

				if (readMessage.equals(BTMessage.BT_Command_SPEAKER_on)) {

					AudioManager audioManager = (AudioManager) getApplicationContext()
							.getSystemService(AUDIO_SERVICE);

					// In communication mode only the beep plays. Otherwise the ring volume is
					// saved, raised to its maximum and the speaker turned on, so that speaker-off
					// can restore the saved volume.
					if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
						onBeep(R.raw.connectbt);
					} else {

						audioManager.setMode(AudioManager.MODE_IN_CALL);
						int voicevolum = audioManager
								.getStreamVolume(AudioManager.STREAM_RING);
						saveDefVolum(getApplicationContext(), voicevolum);
						int maxvolum = audioManager
								.getStreamMaxVolume(AudioManager.STREAM_RING);
						audioManager.setStreamVolume(AudioManager.STREAM_RING,
								maxvolum, AudioManager.FLAG_PLAY_SOUND);
						audioManager.setSpeakerphoneOn(true);

						onBeep(R.raw.connectbt);

					}

				}

				if (readMessage.equals(BTMessage.BT_Command_SPEAKER_off)) {
					AudioManager audioManager = null;

					audioManager = (AudioManager) getApplicationContext()
							.getSystemService(AUDIO_SERVICE);

					// In communication mode nothing changes. Otherwise the saved ring volume is
					// restored, defaulting to 6 if none was saved, and the speaker is turned off.
					if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {

					} else {

						audioManager.setMode(AudioManager.MODE_IN_CALL);

						int voicevolum = loadDefVolum(getApplicationContext());
						audioManager.setStreamVolume(AudioManager.STREAM_RING,
								voicevolum, AudioManager.FLAG_PLAY_SOUND);
						audioManager.setSpeakerphoneOn(false);
					}

				}

				if (readMessage.equals(BTMessage.BT_Messag_BEEP)) {
					// Resetting oldlevel makes the next battery event resend the level. The sound
					// here plays without checking the onBeepring preference.
					oldlevel = -1;
					try {
						MediaPlayer mplayer = MediaPlayer.create(
								getApplicationContext(), R.raw.connectbt);
						mplayer.start();
						mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) { mp.release(); }
						});
					} catch (Exception ex) {

					}

				}
				// Forwards the remote headset request to the app as a headset broadcast, with 1
				// for on and 2 for off.
				if (readMessage.equals(BTMessage.BT_Command_HEADSET_on)) {
					Intent mIntent = new Intent(BTMessage.BROADCAST_ACTION_M);
					try {
						mIntent.putExtra("btMessage", BTMessage.BROADCAST_STATE_HEADSET);
						mIntent.putExtra("intparametrs", 1);
						sendBroadcast(mIntent);
					} catch (Exception e) {
					}
				}

				if (readMessage.equals(BTMessage.BT_Command_HEADSET_off)) {

					Intent mIntent = new Intent(BTMessage.BROADCAST_ACTION_M);
					try {
						mIntent.putExtra("btMessage", BTMessage.BROADCAST_STATE_HEADSET);
						mIntent.putExtra("intparametrs", 2);
						sendBroadcast(mIntent);

					} catch (Exception e) {
					}
				}
				break;
			// Stores the peer name and announces it to the widget and to the app with status 1.
			case MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				updateWidgets(getApplicationContext(), "Connect "
						+ mConnectedDeviceName);

				Intent mIntent = new Intent(BTMessage.BROADCAST_ACTION_M);
				try {
					mIntent.putExtra("btMessage", BTMessage.BROADCAST_NAME_CONNECT);
					mIntent.putExtra("strparametrs", mConnectedDeviceName);
					mIntent.putExtra("intparametrs", 1);
					sendBroadcast(mIntent);
				} catch (Exception e) {
				}
				break;

			}
		}

		// Saves the ring volume under "defSPCallVolum"; commit writes it synchronously, before the
		// volume is raised.
		private void saveDefVolum(Context mContext, int volum) {
			SharedPreferences mySharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putInt("defSPCallVolum", volum);
			editor.commit();

		}


		private int loadDefVolum(Context mContext) {
			SharedPreferences mySharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			int volum = mySharedPreferences.getInt("defSPCallVolum", 6);
			return volum;

		}

		// Same rule as the outer sendMessage: it writes only in state 3 and skips empty strings;
		// the bytes use the platform default charset.
		public synchronized void sendMessage(String message) {
			// Check that we're actually connected (state 3) before trying anything
			if (mChatService.getState() != 3) {
				return;
			}

			// Check that there's actually something to send
			if (message.length() > 0) {
				// Get the message bytes and tell the BluetoothChatService to
				// write
				byte[] send = message.getBytes();
				mChatService.write(send);

			}
		}

		// Shadows the outer method, so calls from inside the handler register and unregister only
		// the handler's receiver, while the one registered in onStart stays tracked by the outer
		// field. Both receivers update the shared level, power and oldlevel fields.
		public void getBatteryPercentage(Context context, boolean start) {
			try {
				if (batteryLevelReceiver != null) {
					unregisterReceiver(batteryLevelReceiver);
					batteryLevelReceiver = null;
				}
			} catch (Exception e) {

			}

			if (!start) {
				batteryLevelReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {

						int scale = -1;
						int currentLevel = -1;
						int plugged = -1;
						currentLevel = intent.getIntExtra("level", -1);
						scale = intent.getIntExtra("scale", -1);
						plugged = intent.getIntExtra("plugged", -1);
						if (plugged == 0)
							power = false;
						else
							power = true;

						if (currentLevel >= 0 && scale > 0) {
							level = (currentLevel * 100) / scale;
						}

						if (power)
							level = level + 100;
						boolean s = (level == oldlevel) & (power == oldpower);
						if (!s) {
							oldlevel = level;
							oldpower = power;
							String message = BTMessage.BT_Command_BAT + String.valueOf(level)
									+ "@";
							sendMessage(message);
						}

					}

				};
				IntentFilter batteryLevelFilter = new IntentFilter(
						Intent.ACTION_BATTERY_CHANGED);
				registerReceiver(batteryLevelReceiver, batteryLevelFilter);
			}
		}

	};

	@Override
	public void onDestroy() {

		// System.exit afterwards ends the whole process, which also resets every static field.
		stopservice();

		super.onDestroy();
		System.exit(0);

	}

	/**
	 * Releases the wake lock, stops and clears the connection service, then calls stopSelf; if
	 * anything throws, the catch releases the lock and exits the process.
	 */
	private void stopservice() {
		{
			try {
				if (mWakeLock != null) {
					mWakeLock.release();
				}

				if (mChatService != null) {
					mChatService.stop();
					mChatService = null;

				}

				mChatService = null;
				stopSelf();

			} catch (Exception e) {
				if (mWakeLock != null) {
					mWakeLock.release();
				}
				System.exit(0);
			}
		}
	}

	/**
	 * Passing mHandler routes every connection event and received buffer back into handleMessage.
	 */
	private void setupChat() {

		// Initialize the BluetoothChatService to perform bluetooth connections
		mChatService = new BluetoothConnectService(this, mHandler);

	}

	private synchronized void sendMessage(String message) {
		// Check that we're actually connected (state 3) before trying anything
		if (mChatService.getState() != 3) {
			return;
		}

		// Check that there's actually something to send
		if (message.length() > 0) {
			// Get the message bytes and tell the BluetoothChatService to write
			byte[] send = message.getBytes();
			mChatService.write(send);

		}
	}

	/**
	 * Sends an APPWIDGET_UPDATE to InfoWidget with all its ids and the status text under
	 * "nameConnect", and on API 11 and later also marks the widgets' list data as changed.
	 */
	public static void updateWidgets(Context context, String nameconnect) {
		Intent intent = new Intent(context.getApplicationContext(),
				InfoWidget.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context,
				InfoWidget.class));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			widgetManager.notifyAppWidgetViewDataChanged(ids, android.R.id.list);
		}
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		intent.putExtra("nameConnect", nameconnect);
		context.sendBroadcast(intent);

	}

	private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
	private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;

	private static final int REQUEST_ENABLE_BT = 3;

	/**
	 * Stores the chosen device under "btpanel" (address) and "btname" (name).
	 */
	public void saveadress(Context mContext, String adress, String name) {
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("btpanel", adress);
		editor.putString("btname", name);
		editor.commit();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the secure request saves the device before connecting, the insecure one connects
		// without saving, and enabling Bluetooth just creates the connection service.
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE_SECURE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {

				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);

				String name = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_NAME);

				saveadress(this, address, name);

				connectDevice(data, true);

			}
			break;
		case REQUEST_CONNECT_DEVICE_INSECURE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				connectDevice(data, false);
			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up a chat session
				setupChat();
			}
		}
	}

	/**
	 * Needs both mBluetoothAdapter and mChatService to be set, because it resolves the address to
	 * a device and hands it to connect with the secure flag.
	 */
	private void connectDevice(Intent data, boolean secure) {
		// Get the device MAC address
		String address = data.getExtras().getString(
				DeviceListActivity.EXTRA_DEVICE_ADDRESS);

		// Get the BluetoothDevice object
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// Attempt to connect to the device
		mChatService.connect(device, secure);
	}

	/**
	 * Uses reflection to call TelephonyManager's non-public getITelephony; any failure prints a
	 * stack trace and returns null.
	 */
	private com.android.internal.telephony.ITelephony getTeleService(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		Class<?> c;
		try {
			c = Class.forName("android.telephony.TelephonyManager");
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			return (com.android.internal.telephony.ITelephony) m.invoke(tm);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@SuppressLint("InlinedApi")
	public static void answerPhoneHeadsethook(Context context) {

		// From Lollipop, answering is delegated to AcceptCallActivity in a fresh task hidden from
		// recents. Earlier versions send a headset-hook press and release as ordered broadcasts,
		// 300 ms apart, restricted to receivers holding CALL_PRIVILEGED.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Intent answerCalintent = new Intent(context,
					AcceptCallActivity.class);
			answerCalintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			answerCalintent.setAction(Intent.ACTION_ANSWER);
			context.startActivity(answerCalintent);
		} else {

			try {
				Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
				buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
				context.sendOrderedBroadcast(buttonDown,
						"android.permission.CALL_PRIVILEGED");
			} catch (Exception e) {

			}
			try {
				Thread.sleep(300);
			} catch (Exception ex) {

			}

			try {
				Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
				buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
						KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
				context.sendOrderedBroadcast(buttonUp,
						"android.permission.CALL_PRIVILEGED");
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Runs off the handler thread, and its action depends on the outer answer field as it stands
	 * when run executes.
	 */
	public class DoEndCall implements Runnable {
		Context mcontext;
		int csleep;

		public DoEndCall(Context context, int sleep) {
			mcontext = context;
			csleep = sleep;
		}

		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			com.android.internal.telephony.ITelephony telephonyService;
			if (answer == 0) {
				telephonyService = getTeleService(mcontext);
				// A null interface means the reflection lookup failed, so the hang-up is skipped
				// silently.
				if (telephonyService != null) {
					try {

						telephonyService.endCall();

					} catch (Exception e) {
					}
				}
			} else {
				answerPhoneHeadsethook(mcontext);

			}
		}

	}

	/**
	 * After 4 seconds it checks stopConnect; if it is still set, it broadcasts BROADCAST_STOP,
	 * releases the wake lock and ends the process.
	 */
	public class RestartServ implements Runnable {
		Context mcontext;

		public RestartServ(Context context) {
			mcontext = context;

		}

		@Override
		public void run() {

			try {
				Thread.sleep(4000);
			} catch (Exception ex) {

			}

			if (stopConnect) {
				Intent mIntent = new Intent(BTMessage.BROADCAST_ACTION_M);
				mIntent.putExtra("btMessage", BTMessage.BROADCAST_STOP);
				BtComServ.this.sendBroadcast(mIntent);

				System.gc();
				if (mWakeLock != null) {
					mWakeLock.release();
				}

				System.exit(0);

			}
		}

	}

	/**
	 * Shutdown countdown: the constructor resets the shared counter, and run loops until the
	 * counter reaches 15, sleeping 3 seconds per pass, which is about 45 seconds without incoming
	 * data.
	 */
	public class RestartServM implements Runnable {
		Context mcontext;

		public RestartServM(Context context) {
			mcontext = context;
			countret = 0;

		}

		@Override
		public void run() {

			while (countret < 15) {
				countret++;
				// On the 14th pass, about 39 seconds in, two BEEPs are sent, which arrive only if
				// the link is back in state 3.
				if (countret == 14) {
					sendMessage(BTMessage.BT_Messag_BEEP);
					sendMessage(BTMessage.BT_Messag_BEEP);
				}
				try {
					Thread.sleep(3000);
				} catch (Exception ex) {
					// An interrupt clears th but does not stop the loop; the next pass continues
					// counting.
					th = null;
				}

			}

			// Once the count runs out, the wake lock is released and the process ends.
			System.gc();
			if (mWakeLock != null) {
				mWakeLock.release();
			}
			System.exit(0);

		}

	}

}
