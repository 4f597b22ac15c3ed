/*
 * Runs the speech features end to end under Robolectric: it picks the fields on the settings
 * screens, sends ringing, hang-up and SMS events through Calls, and checks the text in the
 * SpeachNum start intent and what the shadow TextToSpeech speaks. Choices live in the default
 * SharedPreferences, so each test first sets them through the screens, then sets off the event.
 * The static SpeakTTS fields are reset before each test because they hold state between tests.
 * Quiet hours are tested by moving the system clock and writing the start and stop times straight
 * to the preferences.
 */
package com.org.telefondatalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.org.telefondatalite.ntspeak.SPMainSpeak;
import com.org.telefondatalite.ntspeak.SPPreferenceDependencies;
import com.org.telefondatalite.ntspeak.SPSelect_contact;
import com.org.telefondatalite.ntspeak.SPSelect_sms;
import com.org.telefondatalite.ntspeak.SPWinPosicTest;
import com.org.telefondatalite.ntspeak.Select_infonumber;
import com.org.telefondatalite.ntspeak.SpeachNum;
import com.org.telefondatalite.ntspeak.SpeakTTS;
import com.org.telefondatalite.ntspeak.SpeeakSetting;
import com.org.telefondatalite.ntspeak.TimeSelect;
import com.org.telefondatalite.widget.About;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

	/**
	 * Expected call text for the fields chosen in chooseCallFields: the number split into groups,
	 * then region and operator, each part ending with a full stop.
	 */
	private static final String CALL_TEXT =
			"Входящий звонок. +7. 916. 123. 45. 67. Москва и Московская обл.. \"ОператорМоб\"";

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		ExitTrap.install();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Starting the start screen sets up the lookup database that region and operator text is
		// read from.
		Robolectric.buildActivity(SelectPref.class).setup();
		Calls.newCall();
		// The static engine state is cleared so an engine or flag left by an earlier test cannot
		// change whether speech starts.
		SpeakTTS.ttsenable = false;
		SpeakTTS.ttsDisable = false;
		SpeakTTS.speakTTS = null;
	}

	@Test
	public void ringingNumberIsSpokenWithTheChosenFieldsUntilHangUp() {
		// Mode radioButton_onConnect turns speech on (it stores speeakEnabl 2, as the settings
		// test shows).
		chooseCallFields(R.id.radioButton_onConnect);
		Calls.ring("+79161234567");
		Intent speech = shadowOf(app).getNextStartedActivity();
		assertEquals(SpeachNum.class.getName(), speech.getComponent().getClassName());
		assertEquals(CALL_TEXT, speech.getStringExtra("Speachtext"));

		// The same text has to reach the engine, not only the intent extra.
		ShadowTextToSpeech tts = speak(speech);
		assertEquals(CALL_TEXT, tts.getLastSpokenText());

		// отбой: PhoneStateBroadcastReceiver шлёт остановку речи, SpeachNum завершает процесс
		try {
			// A SecurityException from hang-up is taken as the speech screen ending its process;
			// the test then unregisters that screen's receivers and waits for the overlay to
			// close.
			Calls.hangUp();
		} catch (SecurityException exit) {
			speechProcessEnded();
			Calls.waitFor(() -> Calls.overlay() == null);
		}
		// Whether or not hang-up throws, the engine must have been stopped and shut down.
		assertTrue(tts.isStopped());
		assertTrue(tts.isShutdown());
	}

	@Test
	public void anEarlierUtteranceEndingLeavesTheNewerEngine() {
		// Each SpeakTTS constructor replaces the static speakTTS engine, so firstEngine must be
		// captured before the second one is built.
		SpeakTTS first = new SpeakTTS(app);
		ShadowTextToSpeech firstEngine = shadowOf(SpeakTTS.speakTTS);
		firstEngine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertTrue(first.SpeakText("Первый"));
		new SpeakTTS(app);
		// The finish callback of the first engine arrives after the second engine exists; it may
		// shut down only its own engine and leave the static one running.
		firstEngine.getUtteranceProgressListener().onDone("END");
		assertTrue(firstEngine.isShutdown());
		assertFalse(shadowOf(SpeakTTS.speakTTS).isShutdown());
	}

	@Test
	public void contactIsSpokenWithTheContactFieldsUnknownNumberWithItsOwn() {
		// One contact that matches any number, plus nickname and organization data rows; the
		// provider returns data rows only for the mimetypes the query asks for.
		TableProvider.contact("Иван Петров");
		TableProvider.put("content://com.android.contacts/data", new String[] { "mimetype", "data1", "data4" },
				new String[] { "vnd.android.cursor.item/nickname", "Ваня", null },
				new String[] { "vnd.android.cursor.item/organization", "Ромашка", "Инженер" });
		SPPreferenceDependencies more = (SPPreferenceDependencies) open(R.id.lauotspeek);
		ActivityController<? extends Activity> contact = Robolectric.buildActivity(SPSelect_contact.class,
				Screens.clickPreference(more, "contsetting")).setup();
		((EditText) contact.get().findViewById(R.id.editTextcell)).setText("Звонит");
		// Spinner positions 2, 3 and 4 are placed on spin1 to spin3 in that order; the loop pairs
		// fields[i] with the i-th spinner id.
		int[] fields = { 2, 3, 4 }; // имя, ник, фирма
		for (int i = 0; i < fields.length; i++) {
			((Spinner) contact.get().findViewById(new int[] { R.id.spin1, R.id.spin2, R.id.spin3 }[i])).setSelection(fields[i]);
		}
		// Idling the main looper lets the spinner selection callbacks run before the screen is
		// closed.
		shadowOf(Looper.getMainLooper()).idle();
		// The contact screen goes through pause, stop and destroy before the call, so the choices
		// it stores are already written.
		contact.pause().stop().destroy();
		chooseCallFields(R.id.radioButton_onConnect);

		Calls.ring("+79161234567");
		// The expected text is the prefix, the name with a line break, the nickname and the
		// company; the job title from data4 is not spoken because no spinner picks it.
		assertEquals("Звонит. Иван\nПетров. Ваня. Ромашка", shadowOf(app).getNextStartedActivity().getStringExtra("Speachtext"));
		Calls.hangUp();
		// With the tables cleared the number matches no contact, so the call fields give CALL_TEXT
		// again.
		TableProvider.clear();
		Calls.newCall();
		Calls.ring("+79161234567");
		assertEquals(CALL_TEXT, shadowOf(app).getNextStartedActivity().getStringExtra("Speachtext"));
		Calls.hangUp();

		// контакт без номера
		Calls.newCall();
		// The broadcast carries only a name and no number, so the text is the prefix and the name.
		app.sendBroadcast(new Intent("SpeakInfoAction").putExtra("Fio", "Иван"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Звонит. Иван", shadowOf(app).getNextStartedActivity().getStringExtra("Speachtext"));
	}

	@Test
	public void nothingIsSpokenWhenSwitchedOffOrInQuietHours() {
		// radioButton_offLocat stores speeakEnabl 1, and in that mode ringing starts no speech
		// screen.
		chooseCallFields(R.id.radioButton_offLocat);
		assertEquals(1, prefs.getInt("speeakEnabl", 0));
		Calls.ring("+79161234567");
		assertNull(shadowOf(app).getNextStartedActivity());
		Calls.hangUp();

		chooseCallFields(R.id.radioButton_onConnect);
		// Noon on a day with a window of 00:00 to 23:59 falls inside quiet hours.
		SystemClock.setCurrentTimeMillis(new GregorianCalendar(1970, 0, 2, 12, 0).getTimeInMillis());
		prefs.edit().putBoolean("night", true).putInt("hourstart", 0).putInt("minutestart", 0)
				.putInt("hourstop", 23).putInt("minutestop", 59).commit();
		Calls.newCall();
		Calls.ring("+79161234567");
		assertNull(shadowOf(app).getNextStartedActivity());
		Calls.hangUp();

		// ночь через полночь: 22:00-07:00, сейчас 23:30
		SystemClock.setCurrentTimeMillis(new GregorianCalendar(1970, 0, 2, 23, 30).getTimeInMillis());
		// minutestart stays 0 from the write above, so the window is 22:00 to 07:00; 23:30 is
		// after the start on the same evening, so the check has to handle a window that wraps past
		// midnight.
		prefs.edit().putInt("hourstart", 22).putInt("hourstop", 7).putInt("minutestop", 0).commit();
		Calls.newCall();
		Calls.ring("+79161234567");
		assertNull(shadowOf(app).getNextStartedActivity());
		Calls.hangUp();

		// телефон в беззвучном режиме: молчит и остаётся беззвучным
		prefs.edit().putBoolean("night", false).commit();
		// Silent ringer mode has to block speech without the ringer mode being changed by the app.
		audio().setRingerMode(AudioManager.RINGER_MODE_SILENT);
		Calls.newCall();
		Calls.ring("+79161234567");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
		Calls.hangUp();
	}

	@Test
	public void smsIsSpokenWithSenderAndBody() {
		// Spinner positions 1 and 3 on the SMS screen give the greeting and the sender number with
		// region seen in the expected text.
		Activity sms = open(R.id.btnsmssetting);
		((Spinner) sms.findViewById(R.id.spin1)).setSelection(1);
		((Spinner) sms.findViewById(R.id.spin2)).setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		String intro = "Новое сообщение";
		String sender = " от. +7. 916. 123. 45. 67. Москва и Московская обл.";

		Calls.sms();
		Intent speech = shadowOf(app).getNextStartedActivity();
		// The body comes after the sender, two spaces from the full stop; the body text is the one
		// sent by Calls.sms().
		assertEquals(intro + sender + ".  How are you?", speech.getStringExtra("Speachtext"));
		assertEquals(intro + sender + ".  How are you?", speak(speech).getLastSpokenText());

		prefs.edit().putBoolean("smsbody", false).commit();
		Calls.sms();
		// With smsbody off only the trailing full stop and two spaces remain where the body was.
		assertEquals(intro + sender + ".  ", shadowOf(app).getNextStartedActivity().getStringExtra("Speachtext"));

		// ночь через полночь
		SystemClock.setCurrentTimeMillis(new GregorianCalendar(1970, 0, 2, 23, 30).getTimeInMillis());
		// minutestart and minutestop are not written in this test, so only the hours are chosen
		// here; 23:30 lies inside a 22 to 7 window.
		prefs.edit().putBoolean("night", true).putInt("hourstart", 22).putInt("hourstop", 7).commit();
		Calls.sms();
		assertNull(shadowOf(app).getNextStartedActivity());

		// беззвучный режим остаётся
		prefs.edit().putBoolean("night", false).commit();
		// Vibrate mode blocks SMS speech like silent mode, and the ringer mode must stay vibrate.
		audio().setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		Calls.sms();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
	}

	@Test
	public void speechScreensOpenFromTheStartScreenAndStoreTheirChoices() {
		SPMainSpeak main = (SPMainSpeak) Screens.tile(R.id.LinearSpeech);
		main.findViewById(R.id.checkBoxspeakPhone).performClick();
		main.findViewById(R.id.checkSpeakSMS).performClick();
		main.findViewById(R.id.checkBOnlyHead).performClick();
		// Each click flips the stored value: the three checkboxes turn off the two speak options
		// and turn on header-only SMS, and the radio stores mode 2.
		main.findViewById(R.id.radioButton_onConnect).performClick();
		assertFalse(prefs.getBoolean("speakPhone", true));
		assertFalse(prefs.getBoolean("smsSpeak", true));
		assertTrue(prefs.getBoolean("smsonlyhead", false));
		assertEquals(2, prefs.getInt("speeakEnabl", 0));

		// The music stream starts at 2 so that a later return to 2 on pause can be told apart from
		// the level the slider sets.
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		ActivityController<? extends Activity> voiceScreen = screen(R.id.btnconfigtts);
		SpeeakSetting voice = (SpeeakSetting) voiceScreen.get();
		SeekBar volume = (SeekBar) voice.findViewById(R.id.seekBar1);
		// касание ползунка на трёх четвертях: слышна и сохраняется новая громкость
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// A down and up touch at three quarters of the width and half the height sets the
			// slider; a level above 6 shows the touch moved it past its start.
			volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, volume.getWidth() * 3 / 4f, volume.getHeight() / 2f, 0));
		}
		int level = volume.getProgress();
		assertTrue(level > 6);
		assertEquals(level, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		// уход в другое приложение: прежние режим и громкость, по возвращении снова проба
		voiceScreen.pause();
		assertEquals(2, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		voiceScreen.resume();
		assertEquals(level, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		// Save is found by its label among the touchable views of the action bar's custom view.
		Screens.click(voice.getActionBar().getCustomView(), "Сохранить");
		assertEquals(level, prefs.getInt("volumSpeech", 0));

		Select_infonumber info = (Select_infonumber) open(R.id.btninfonum);
		((Spinner) info.findViewById(R.id.spin4)).setSelection(7);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, prefs.getInt("int_speak4", 0));

		SPSelect_sms sms = (SPSelect_sms) open(R.id.btnsmssetting);
		((Spinner) sms.findViewById(R.id.spin2)).setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, prefs.getInt("int_speaksms2", 0));
		// Choosing a field on the SMS screen also stores the default greeting text.
		assertEquals("Новое сообщение", prefs.getString("speak_startSMS", ""));

		SPPreferenceDependencies more = (SPPreferenceDependencies) open(R.id.lauotspeek);
		// The preference only has to start SPSelect_contact; the intent is checked, not opened.
		assertEquals(SPSelect_contact.class.getName(), Screens.clickPreference(more, "contsetting").getComponent().getClassName());
		ActivityController<SPWinPosicTest> posic = Robolectric.buildActivity(SPWinPosicTest.class,
				Screens.clickPreference(more, "onposic")).setup();
		// уход с экрана и возврат: окно снова на месте и следует за касанием
		posic.pause().resume();
		posic.get().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 50, 0));
		assertTrue(Calls.views().contains(posic.get().layout));
		assertEquals(About.class.getName(), Screens.clickPreference(more, "about").getComponent().getClassName());
		Intent quiet = Screens.clickPreference(more, "onntime");
		TimeSelect time = Robolectric.buildActivity(TimeSelect.class, quiet).setup().get();
		// Night mode is switched on, the start picker opened, set to 22:30 and confirmed before
		// saving; the values are stored only on save.
		time.findViewById(R.id.checkBoxnight).performClick();
		time.findViewById(R.id.btnstarttime).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(22, 30);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		time.findViewById(R.id.btnsavetime).performClick();
		assertTrue(prefs.getBoolean("night", false));
		assertEquals(22, prefs.getInt("hourstart", 0));
		assertEquals(30, prefs.getInt("minutestart", 0));

		// The About tile of the start screen leads to the same About class as the preference.
		assertEquals(About.class, Screens.tile(R.id.LinearAbout).getClass());
	}

	/** Экран "что говорить при звонке": номер, регион, оператор; затем режим озвучивания. */
	private void chooseCallFields(int mode) {
		// Spinner positions 1, 3 and 5 on spin1 to spin3 choose number, region and operator, which
		// gives CALL_TEXT.
		Select_infonumber info = (Select_infonumber) open(R.id.btninfonum);
		int[] fields = { 1, 3, 5 };
		for (int i = 0; i < fields.length; i++) {
			((Spinner) info.findViewById(new int[] { R.id.spin1, R.id.spin2, R.id.spin3 }[i]))
					.setSelection(fields[i]);
		}
		// The selection callbacks run only when the main looper idles, so the stored choices exist
		// before the mode is set.
		shadowOf(Looper.getMainLooper()).idle();
		SPMainSpeak main = (SPMainSpeak) Screens.tile(R.id.LinearSpeech);
		main.findViewById(mode).performClick();
		// The screens opened here left intents behind; clearing them makes the next
		// getNextStartedActivity return only what the event started.
		shadowOf(app).clearNextStartedActivities();
	}

	/** Экран, открытый кнопкой главного экрана озвучивания. */
	private Activity open(int button) {
		return screen(button).get();
	}

	private ActivityController<? extends Activity> screen(int button) {
		// Each call starts from a fresh start screen and speech tile, so the button's intent is
		// the one the speech screen sent.
		Activity main = Screens.tile(R.id.LinearSpeech);
		main.findViewById(button).performClick();
		return Screens.next(main);
	}

	private AudioManager audio() {
		return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	}

	/** SpeachNum по намерению, движок речи готов: ждём сказанный текст. */
	private ShadowTextToSpeech speak(Intent speech) {
		// setup() creates SpeachNum from the intent; the engine it builds is the last TextToSpeech
		// instance, and its init success has to be sent by hand before anything is spoken.
		Robolectric.buildActivity(SpeachNum.class, speech).setup();
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		Calls.waitFor(() -> tts.getLastSpokenText() != null);
		return tts;
	}

	/** На устройстве процесс SpeachNum завершён: его приёмник больше ничего не получает. */
	private void speechProcessEnded() {
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			// The receiver class name is matched by prefix, so inner and anonymous receiver
			// classes of SpeachNum are removed too.
			if (w.broadcastReceiver.getClass().getName().startsWith(SpeachNum.class.getName())) {
				w.context.unregisterReceiver(w.broadcastReceiver);
			}
		}
	}

}
