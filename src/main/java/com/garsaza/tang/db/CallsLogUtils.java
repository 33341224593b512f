/*
 * Holds the latest call-log list in a process-wide singleton. The list is kept and returned as the
 * same reference, and it is null until setCallsLogs runs.
 */
package com.garsaza.tang.db;

import java.util.List;
import java.util.Map;

public class CallsLogUtils {
	private static CallsLogUtils instance;
	private List<Map<String, String>> callsLogs;

	public static synchronized CallsLogUtils instance() {
		if (instance == null)
			instance = new CallsLogUtils();
		return instance;
	}

	public void setCallsLogs(List<Map<String, String>> logs) {
		callsLogs = logs;
	}

	public List<Map<String, String>> getCallsLogs() {
		return callsLogs;
	}
}
