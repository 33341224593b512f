// Stand-in for the SIP library's call log: a record of one call, kept by LinphoneCore.
package org.linphone.core;

public class LinphoneCallLogImpl implements LinphoneCallLog {
	private final CallDirection direction;
	private final LinphoneAddress from;
	private final LinphoneAddress to;
	private final long timestamp;
	private final int duration;

	/**
	 * Built from values here; the library's one wraps a native pointer.
	 */
	public LinphoneCallLogImpl(CallDirection direction, LinphoneAddress from,
			LinphoneAddress to, long timestamp, int duration) {
		this.direction = direction;
		this.from = from;
		this.to = to;
		this.timestamp = timestamp;
		this.duration = duration;
	}

	public CallDirection getDirection() {
		return direction;
	}

	public LinphoneAddress getFrom() {
		return from;
	}

	public LinphoneAddress getTo() {
		return to;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getCallDuration() {
		return duration;
	}

	/** The call-log type as the phone's own call log numbers it: 1 incoming, 2 outgoing. */
	public String getType() {
		return direction == CallDirection.Incoming ? "1" : "2";
	}
}
