package com.flurry.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent: events are kept in EVENTS instead of being sent.
 */
public final class FlurryAgent {

	/** Each logged event: its name, then its parameters when it has some. */
	public static final List<String> EVENTS = new ArrayList<>();

	private static boolean initialized;

	/**
	 * Ignored in this stub, while Flurry turns its own logging on or off with it.
	 */
	public static void setLogEnabled(boolean enabled) {
	}

	public static void init(android.content.Context context, String apiKey) {
		initialized = true;
	}

	public static String logEvent(String eventName) {
		return record(eventName);
	}

	public static String logEvent(String eventName, Map<String, String> parameters) {
		return record(eventName + parameters);
	}

	private static synchronized String record(String event) {
		if (!initialized) {
			return "kFlurryEventFailed";
		}
		EVENTS.add(event);
		return "kFlurryEventRecorded";
	}
}
