/*
 * Holds the protocol's password encoding.
 */
package com.garsaza.tang.set;

public class Misc {

	/**
	 * The protocol's password encoding: each printable ASCII character turns half way round
	 * the 94 printable characters, so the same call encodes and decodes.
	 */
	public static String cryptDataByPwd(String data) {
		if (data == null)
			return null;
		char[] c = data.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] >= 33 && c[i] <= 126)
				c[i] = (char) (33 + (c[i] - 33 + 47) % 94);
		}
		return new String(c);
	}
}
