package com.org.telefondatalite.blsetting;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.org.telefondatalite.NameContacts;

/**
 * Номера телефона: журнал звонков, контакты и сообщения. Журнал звонков отдаётся с лишним пустым
 * последним элементом, контакты и сообщения без него; null - если номеров нет.
 */
public class InCallLog {

	Context mcontext;

	public InCallLog(Context context) {
		mcontext = context;
	}

	/**
	 * Passing 1 adds the trailing blank entry.
	 */
	public LogIncall[] getCallLog() {
		return readNumbers(mcontext, CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER,
				CallLog.Calls.CACHED_NAME, CallLog.Calls.DEFAULT_SORT_ORDER, 1);
	}

	/** Номера контактов без пробелов, дефисов и скобок, как их ищет база. */
	public LogIncall[] getContactList(Context context) {
		LogIncall[] list = readNumbers(context, Phone.CONTENT_URI, Phone.NUMBER, Phone.DISPLAY_NAME, null, 0);
		// Strips whitespace, parentheses and hyphens, so "8 (000) 123-45-67" becomes
		// "80001234567".
		if (list != null) for (LogIncall l : list) l.number = l.number.replaceAll("[\\s()-]", "");
		return list;
	}

	public LogIncall[] GetSMSlog() {
		return readNumbers(mcontext, Uri.parse("content://sms"), "address", null, null, 0);
	}

	/** Без колонки имени имя берётся из контактов по номеру. */
	private static LogIncall[] readNumbers(Context context, Uri uri, String numberColumn,
			String nameColumn, String order, int empty) {
		String[] projection = nameColumn == null ? new String[] { numberColumn }
				: new String[] { numberColumn, nameColumn };
		Cursor c = null;
		try {
			// No selection is given, so every row of the provider is read.
			c = context.getContentResolver().query(uri, projection, null, null, order);
			// An empty or unavailable source returns null, never an empty array.
			if (c == null || c.getCount() == 0) return null;
			// One entry per row, plus the blank entry when empty is 1.
			LogIncall[] list = new LogIncall[c.getCount() + empty];
			for (int i = 0; i < list.length; i++) {
				list[i] = new LogIncall();
				// Once the rows run out, the entry keeps its empty number and name.
				if (!c.moveToNext()) continue;
				String number = c.getString(0);
				list[i].number = number == null ? "" : number;
				// The SMS source has no name column, so every number costs a contact lookup.
				String name = nameColumn == null ? new NameContacts(context).Getnumber(list[i].number)
						: c.getString(1);
				list[i].name = name == null ? "" : name;
			}
			return list;
		} catch (Exception e) {
			return null;
		} finally {
			if (c != null) c.close();
		}
	}
}
