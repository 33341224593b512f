// Stand-in for the SIP library's call log interface.
package org.linphone.core;

/**
 * The library's interface also declares getters such as getCallDuration.
 */
public interface LinphoneCallLog {
	CallDirection getDirection();

	LinphoneAddress getFrom();

	LinphoneAddress getTo();
}
