/*
 * Helpers for SIP address strings and for naming an address from ContactDB.
 */
package com.garsaza;

import android.content.ContentResolver;

import com.garsaza.tang.db.ContactDB;

import org.linphone.core.LinphoneAddress;

public class LinphoneUtils {

	/** Sets the address's display name from the contacts when its user is a known number. */
	public static void findUriPictureOfContactAndSetDisplayName(LinphoneAddress address,
			ContentResolver resolver) {
		String name = ContactDB.Instance().getName(address.getUserName());
		if (!name.equals(""))
			address.setDisplayName(name);
	}

	public static boolean isSipAddress(String uri) {
		// "sip:1001@host" has '@' at 8 and passes; "sip:@host" has it at 4 and fails, so at least
		// one user character is required.
		return uri.startsWith("sip:") && uri.indexOf('@') > 4;
	}

	public static String getUsernameFromAddress(String uri) {
		// Expects isSipAddress to hold; "sip:1001@host" gives "1001".
		return uri.substring(4, uri.indexOf('@'));
	}
}
