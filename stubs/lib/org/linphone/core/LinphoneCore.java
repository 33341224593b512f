// Stand-in for the SIP library's core: no network, no password check; it keeps the account, the network state
// and a call log for each call placed through it.
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

public class LinphoneCore {
	private final List<LinphoneCallLog> logs = new ArrayList<LinphoneCallLog>();
	private String user;
	private String domain;
	private boolean networkReachable = true;
	private boolean echoCalibrated;

	public synchronized void addAuthInfo(String user, String passwd, String domain) {
		this.user = user;
		this.domain = domain;
	}

	/**
	 * Only appends an outgoing log; the library's invite places a SIP call and returns a
	 * LinphoneCall.
	 */
	public synchronized LinphoneCallLog invite(String number) {
		LinphoneCallLog log = new LinphoneCallLogImpl(CallDirection.Outgoing,
				new LinphoneAddress(user, domain), new LinphoneAddress(number, domain),
				System.currentTimeMillis(), 0);
		logs.add(log);
		return log;
	}

	public synchronized void addCallLog(LinphoneCallLog log) {
		logs.add(log);
	}

	public synchronized LinphoneCallLog[] getCallLogs() {
		return logs.toArray(new LinphoneCallLog[0]);
	}

	public synchronized void removeCallLog(LinphoneCallLog log) {
		logs.remove(log);
	}

	public void setNetworkReachable(boolean reachable) {
		networkReachable = reachable;
	}

	public boolean isNetworkReachable() {
		return networkReachable;
	}

	public void startEchoCalibration() {
		echoCalibrated = true;
	}

	public boolean isEchoCalibrated() {
		return echoCalibrated;
	}
}
