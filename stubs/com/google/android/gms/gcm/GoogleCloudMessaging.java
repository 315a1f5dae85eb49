package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the push client: registration gives a new id for the sender, and a message's type
 * is its "message_type" extra, "gcm" when it has none.
 */
public final class GoogleCloudMessaging {

	private static final GoogleCloudMessaging instance = new GoogleCloudMessaging();

	public static GoogleCloudMessaging getInstance(Context context) {
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) {
			throw new IOException("No sender id");
		}
		// A random local id, with no call to the GCM servers as the real client makes.
		return "stand-in-" + senderIds[0] + "-" + UUID.randomUUID();
	}

	public String getMessageType(Intent intent) {
		final String type = intent.getStringExtra("message_type");
		return type == null ? "gcm" : type;
	}
}
