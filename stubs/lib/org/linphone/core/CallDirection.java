// Stand-in for the SIP library's call direction (the real library is not served here).
package org.linphone.core;

public enum CallDirection {
	Incoming, Outgoing
}
