/*
 * A content provider for tests that serves fixed rows chosen by the start of the query URI. The
 * rows are kept in a static map, so they stay the same for every provider instance until clear()
 * or put() changes them. contact() registers the provider as the contacts authority and adds one
 * phone_lookup row, and tests add more tables through put() under other URI prefixes.
 */
package com.org.telefondatalite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Провайдер с данными теста: строки по началу адреса запроса. */
public class TableProvider extends ContentProvider {

	/**
	 * Keys are URI prefixes; each row maps a column name to its value, so null values are allowed.
	 */
	private static final Map<String, List<Map<String, String>>> tables = new HashMap<>();

	/** columns - имена колонок, rows - значения в том же порядке. */
	static void put(String uriPrefix, String[] columns, String[]... rows) {
		List<Map<String, String>> list = new ArrayList<>();
		// Every row must have at least columns.length values; extra values are ignored.
		for (String[] row : rows) {
			Map<String, String> m = new HashMap<>();
			for (int i = 0; i < columns.length; i++) m.put(columns[i], row[i]);
			list.add(m);
		}
		// A second put under the same prefix replaces the earlier rows.
		tables.put(uriPrefix, list);
	}

	/** Один контакт телефона на любой номер. */
	static void contact(String name) {
		// Older tables are dropped before the contacts authority is registered, so only the lookup
		// row remains until more are added.
		clear();
		Robolectric.setupContentProvider(TableProvider.class, "com.android.contacts");
		put("content://com.android.contacts/phone_lookup", new String[] { "display_name", "_id" },
				new String[] { name, "1" });
	}

	static void clear() {
		tables.clear();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		for (Map.Entry<String, List<Map<String, String>>> t : tables.entrySet()) {
			// Entries are tried in HashMap order, so when two prefixes both match the URI which
			// one wins is not fixed.
			if (!uri.toString().startsWith(t.getKey())) continue;
			// With a null projection the columns come from the first row's keys in map order, so
			// such a table needs at least one row.
			String[] columns = projection != null ? projection
					: t.getValue().get(0).keySet().toArray(new String[0]);
			MatrixCursor c = new MatrixCursor(columns);
			for (Map<String, String> row : t.getValue()) {
				// строки данных контакта отбираются по типу (mimetype) из условия запроса
				if (row.containsKey("mimetype") && (args == null || !Arrays.asList(args).contains(row.get("mimetype")))) continue;
				Object[] values = new Object[columns.length];
				// A column the row does not have is returned as null.
				for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
				c.addRow(values);
			}
			return c;
		}
		// An unmatched URI gets an empty cursor with the requested columns, or only _id.
		return new MatrixCursor(projection != null ? projection : new String[] { "_id" });
	}

	@Override public boolean onCreate() { return true; }
	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int delete(Uri uri, String s, String[] a) { return 0; }
	@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
