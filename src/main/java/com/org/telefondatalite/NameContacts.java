package com.org.telefondatalite;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Resolves a phone number to a contact display name; every failure path yields an empty string,
 * never null.
 */
public class NameContacts {

	Context mcontext;

	// ------------------------------------------------
	public NameContacts(Context context) {
		mcontext = context;
	}

	// ----------------------------------------------------
	public String Getnumber(String sourcePhoneNumber) {
		String res = "";
		// телефон нужно разобрать и привести к виду
		// [+ _ ]+7\d{10} Всё остальное можно удалить.
		// в начале номера цифра 8, значит нужно сделать +7
		String MainNumber = sourcePhoneNumber.replaceAll("^8", "+7");
		// в строке могут быть лишние символы - вся строка
		// фильтруется на запрещённые
		MainNumber = MainNumber.replaceAll("[^0-9,+]", "");
		res = "";
		Cursor c = null;
		try {

			ContentResolver resolver = mcontext.getContentResolver();
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri
					.encode(MainNumber));
			String[] columns = { ContactsContract.PhoneLookup.DISPLAY_NAME };
			// PhoneLookup matches on the encoded number in the URI path, so only the display name
			// column is requested.
			c = resolver.query(uri, columns, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					res = c
							.getString(c
									.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				}
				c.close();
			}
			// A contact row may hold a null display name; callers get "" instead.
			if (res == null) {
				res = "";
			}
		} catch (Exception e) {
			if (c != null) {
				c.close();
			}
			res = "";
		}
		return res;
	}

}
