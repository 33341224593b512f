/*
 * Names each page or dialog that LinphoneActivity.changeCurrentFragment can open.
 */
package com.garsaza;

public enum FragmentsAvailable {
	HISTORY, DIALER, SETTINGS, SET_CHONGZHIKA, SET_QUERY, SET_MES;
}
