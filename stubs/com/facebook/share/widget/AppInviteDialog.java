package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the SDK's invite dialog: a plain dialog naming the link that friends would get.
 */
public final class AppInviteDialog {

	public static boolean canShow() {
		return true;
	}

	/**
	 * Only shows a local message; no invite is sent, unlike the SDK's dialog.
	 */
	public static void show(Activity activity, AppInviteContent content) {
		new AlertDialog.Builder(activity)
				.setTitle("Invite friends")
				.setMessage("Your friends get a link to " + content.getApplinkUrl())
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
