/*
 * Turns a contact id into that contact's photo as a bitmap through the contacts provider, and
 * gives null when no photo is stored.
 */
package com.org.telefondatalite;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import java.io.InputStream;

/**
 * Загружает фото контакта; если фото нет, возвращает null.
 */
public class ContactPhotoHelper {

	public static Bitmap loadContactPhoto(ContentResolver cr, long contactId, Context context) {
		Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
		InputStream input = Contacts.openContactPhotoInputStream(cr, uri);
		// A null stream means the contact has no photo, so decoding is skipped.
		if (input == null) {
			return null;
		}
		return BitmapFactory.decodeStream(input);
	}
}
