/*
 * Exercises the ported-number (MNP) screen and related lists with fake contacts and call-log
 * providers from TableProvider. A stub MNP HTTP server is started as a separate Java process.
 * Tests point the "mnp_url" preference at the stub, or at a closed port, and run a check from the
 * BDPNmain screen. They then read the bdpn_oper table through GetSQL and the screen's list
 * adapter. Other tests cover file export/import, black-list import, the Opermain operator list
 * with its call action, and stopping a long lookup. setUp resets the provider data and fakes
 * connected Wi-Fi and mobile networks, and tearDown kills the stub process.
 */
package com.org.telefondatalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import com.org.telefondatalite.bdpn.BDPNList;
import com.org.telefondatalite.bdpn.BDPNmain;
import com.org.telefondatalite.db.DatabaseAssistant;
import com.org.telefondatalite.oper.OperList;
import com.org.telefondatalite.oper.Opermain;
import com.org.telefondatalite.preference.PrefTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MnpTest {

	private Application app;
	private Process server;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(SelectPref.class).setup();
		TableProvider.clear();
		// One provider class serves both the contacts and call-log authorities; the rows a test
		// puts are keyed by content URI.
		Robolectric.setupContentProvider(TableProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(TableProvider.class, "call_log");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both networks are reported as connected, so the app finds a network before contacting
		// the service.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI"));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
	}

	@After
	public void tearDown() {
		// server stays null in tests that start no stub.
		if (server != null) server.destroy();
	}

	@Test
	public void portedContactIsStoredListedUsedByLookupsAndDeleted() throws Exception {
		useServer(0);
		// Of the three contacts, only the first is expected to be ported.
		contacts("+79161234567", "89161112233", "+79165550000");
		BDPNmain bdpn = check(R.id.btnContacts);

		ListView list = (ListView) bdpn.findViewById(R.id.lvMain);
		assertEquals(1, list.getAdapter().getCount());
		// The number is stored without its +7 prefix, as ten digits.
		assertEquals("9161234567", ((BDPNList) list.getAdapter().getItem(0)).number);
		assertEquals("ОператорБДПН", ((BDPNList) list.getAdapter().getItem(0)).operator);
		GetSQL sql = new GetSQL(app);
		sql.GetNumber("+79161234567");
		assertEquals("ОператорБДПН", sql.str_operator);
		// The ported operator is also what GetSQL's number lookup returns afterwards, with logo
		// 20.
		assertEquals(20, sql.int_logo);

		list.getAdapter().getView(0, null, list).findViewById(R.id.ivImage).performClick();
		// In this dialog the negative button confirms the deletion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ListView) bdpn.findViewById(R.id.lvMain)).getAdapter().getCount());
		// stored returns -1 when no row exists.
		assertEquals(-1, stored("9161234567"));
	}

	@Test
	public void unreachableServiceStoresNothing() throws Exception {
		int closed;
		// Binding port 0 takes a free port; closing it leaves that port with no listener, so the
		// request fails to connect.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("mnp_url", "http://127.0.0.1:" + closed).commit();
		contacts("+79161234567");
		BDPNmain bdpn = check(R.id.btnContacts);
		assertEquals(0, ((ListView) bdpn.findViewById(R.id.lvMain)).getAdapter().getCount());
		assertEquals(-1, stored("9161234567"));
	}

	@Test
	public void expiredSessionIsRenewedAndTheNumberStillAnswered() throws Exception {
		// The stub is told to give one answer per session, so the second number needs a new
		// session to be answered.
		useServer(1);
		contacts("89161112233", "+79161234567");
		check(R.id.btnContacts);
		assertEquals(20, stored("9161234567"));
	}

	@Test
	public void exportThenImportGivesTheSameRows() {
		// A row with a null operator must survive the export and import as well.
		new GetSQL(app).insertBDPN("9161112233", null, 7);
		new GetSQL(app).insertBDPN("9161234567", "ОператорБДПН", 20);
		BDPNmain bdpn = (BDPNmain) Screens.tile(R.id.LinearMNP);
		prefTask(bdpn, "Выгрузить в файл");
		new GetSQL(app).delete_bdpn("9161234567");
		new GetSQL(app).delete_bdpn("9161112233");
		// Only the deletion of 9161234567 is checked before the import, but the import must bring
		// back both rows.
		assertEquals(-1, stored("9161234567"));
		prefTask(bdpn, "Загрузить из файла");
		assertEquals(20, stored("9161234567"));
		assertEquals(7, stored("9161112233"));
	}

	@Test
	public void blackListImportKeepsTheTableWithoutAFileAndSkipsBadLines() throws Exception {
		GetSQL sql = new GetSQL(app);
		sql.sql_inserttabBL("+79161234567", "Иван", 1, 0, 0);
		DatabaseAssistant io = new DatabaseAssistant(app, "b_list", "b_list.txt", 0);
		// With no file present, the import leaves the existing row in place.
		io.readdatatfile("b_list.txt", "b_list", true, true);
		assertEquals(1, sql.runSQluserint("SELECT count(*) AS n FROM b_list", "n"));

		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "b_list.txt");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "1\t+79160000001\tА\t1\t0\t0\t\r\n2\t+79160000002\tБ\t\t\r\n3\t+79160000003\tВ\t1\t0\t0\t\r\n"
				.getBytes(StandardCharsets.UTF_8));
		io.readdatatfile("b_list.txt", "b_list", true, true);
		// The count is 2, not 3 or 4: the earlier row is gone, and the second line, with too few
		// fields, is skipped.
		assertEquals(2, sql.runSQluserint("SELECT count(*) AS n FROM b_list", "n"));
	}

	@Test
	public void operatorListOfCallLogAndContactsOffersACall() {
		// Numbers written with spaces, brackets and dashes must still be recognised.
		contacts("+7 916 101-01-01", "8 (812) 111-22-33");
		TableProvider.put(CallLog.Calls.CONTENT_URI.toString(),
				new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME },
				new String[] { "+78121234567", "Пётр" }, new String[] { "+74951234567", null });
		Opermain oper = (Opermain) Screens.tile(R.id.LinearInfoNum);
		waitForDialog();
		// The screen opens on contacts, and the list keeps the source's order.
		assertOperators(oper, "ОператорМоб", "ОператорФикс");

		oper.findViewById(R.id.btncallLog).performClick();
		waitForDialog();
		// The call-log button swaps the list to the call-log numbers.
		assertOperators(oper, "ОператорФикс", "ОператорМск");

		ListView list = (ListView) oper.findViewById(R.id.lvMain);
		list.getAdapter().getView(0, null, list).performClick();
		// The negative button here starts the call to the first item's number.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(oper).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+78121234567", call.getData().toString());
	}

	@Test
	public void stopOnTheProgressDialogEndsTheLookups() throws Exception {
		String[] numbers = new String[1000];
		String[][] log = new String[numbers.length][];
		for (int i = 0; i < numbers.length; i++) {
			// Numbers run from +79160100000 upwards, for example i = 7 gives +79161010007.
			numbers[i] = String.format("+7916101%04d", i);
			log[i] = new String[] { numbers[i], null };
		}
		// список открывается на последнем выбранном источнике: контакты или журнал звонков
		contacts(numbers);
		TableProvider.put(CallLog.Calls.CONTENT_URI.toString(),
				new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME }, log);
		Opermain oper = (Opermain) Screens.tile(R.id.LinearInfoNum);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The worker is joined so the assertions read its final position; its field is private, so
		// it is reached by reflection.
		ReflectionHelpers.<Thread>getField(oper, "mThreadAB").join();
		// The worker stopped before the last entry, so the stop took effect.
		assertTrue(oper.iproces < numbers.length - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// A stopped run leaves the list empty.
		assertEquals(0, ((ListView) oper.findViewById(R.id.lvMain)).getAdapter().getCount());
	}

	private void assertOperators(Opermain oper, String... operators) {
		ListView list = (ListView) oper.findViewById(R.id.lvMain);
		// The count is checked as well, so extra rows fail too, not only wrong ones.
		assertEquals(operators.length, list.getAdapter().getCount());
		for (int i = 0; i < operators.length; i++) {
			assertEquals(operators[i], ((OperList) list.getAdapter().getItem(i)).operator);
		}
	}

	private void contacts(String... numbers) {
		String[][] rows = new String[numbers.length][];
		// Each number gets the display name "Контакт " followed by its index.
		for (int i = 0; i < numbers.length; i++) rows[i] = new String[] { numbers[i], "Контакт " + i };
		TableProvider.put(Phone.CONTENT_URI.toString(), new String[] { Phone.NUMBER, Phone.DISPLAY_NAME }, rows);
	}

	/** Заглушка сервиса MNP из stubs/ на свободном порту. */
	private void useServer(int answersPerSession) throws Exception {
		// The stub runs as a Java source file with three arguments: port 0 to pick a free port,
		// the data file and the answers per session.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/mnp-server/MnpServer.java", "0", "stubs/mnp-server/ported.tsv",
				String.valueOf(answersPerSession)).redirectErrorStream(true).start();
		// Only the digits of the first output line are kept, so that line must contain the port
		// number and no other digits.
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("mnp_url", "http://127.0.0.1:" + line.replaceAll("\\D+", "")).commit();
	}

	/** Стартовый экран, плитка MNP, проверка номеров выбранного источника с подтверждением. */
	private BDPNmain check(int source) {
		BDPNmain bdpn = (BDPNmain) Screens.tile(R.id.LinearMNP);
		bdpn.findViewById(source).performClick();
		// The positive button confirms the check; the lookups then run on a background thread.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitForDialog();
		return bdpn;
	}

	private void prefTask(BDPNmain bdpn, String label) {
		// work is set to 1 before the click, so the wait cannot pass on a 0 left over from an
		// earlier task.
		PrefTask.work = 1;
		Screens.click(bdpn.getWindow().getDecorView(), label);
		Calls.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return PrefTask.work == 0;
		});
	}

	/** Поток проверки закрывает окно хода работы, когда закончит. */
	private static void waitForDialog() {
		// The dialog is taken when this runs, so it must be called after the progress dialog has
		// appeared.
		Dialog progress = ShadowDialog.getLatestDialog();
		Calls.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return !progress.isShowing();
		});
	}

	private int stored(String number) {
		// The number is spliced into the SQL text, so it must be plain digits; no matching row
		// gives -1.
		return new GetSQL(app).runSQluserint("SELECT logotip FROM bdpn_oper WHERE number = '" + number + "'", "logotip");
	}

	private static NetworkInfo network(int type, String name) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED);
		// The type name is not set by newInstance, so it is written through reflection.
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}
}
