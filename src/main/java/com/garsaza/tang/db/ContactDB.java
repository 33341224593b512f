/*
 * Caches the phone's contacts as a map from number, with spaces and dashes removed, to display
 * name. setContact fills it page by page from the contacts provider once setContext has run, and
 * getName looks numbers up. Access to the map is synchronized, so loading and lookups may run on
 * different threads.
 */
package com.garsaza.tang.db;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.HashMap;
import java.util.Map;

/** The phone's contacts (number to name), read into memory. */
public class ContactDB {
	private static ContactDB instance;
	private Context context;
	private final Map<String, String> names = new HashMap<String, String>();

	public static synchronized ContactDB Instance() {
		if (instance == null)
			instance = new ContactDB();
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/** Reads count contacts from position start. */
	public void setContact(int start, int count) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			// A start past the last row reads nothing.
			if (c == null || !c.moveToPosition(start))
				return;
			do {
				synchronized (names) {
					// "138 0013-8000" is stored as "13800138000"; a number listed twice keeps the
					// later name.
					names.put(c.getString(1).replaceAll("[ -]", ""), c.getString(0));
				}
			} while (--count > 0 && c.moveToNext());
		} catch (SecurityException e) {
			// Without the contacts permission the map stays as it was.
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
	}

	/** The contact's name, or "" when the number is unknown. */
	public String getName(String number) {
		synchronized (names) {
			String name = names.get(number);
			return name == null ? "" : name;
		}
	}
}
