/*
 * Reads one key from a properties stream and closes it. A failed load still returns whatever was
 * read, and a missing key gives null.
 */
package com.garsaza.tang.db;

import java.io.InputStream;
import java.util.Properties;

public class Common {

	public static String getValueForPro(InputStream in, String key) {
		Properties pro = new Properties();
		try {
			pro.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pro.getProperty(key);
	}
}
