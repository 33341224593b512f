/*
 * Treats null, empty and whitespace-only strings alike, so "  " gives true.
 */
package com.garsaza.tang.set;

public class Util {

	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0;
	}
}
