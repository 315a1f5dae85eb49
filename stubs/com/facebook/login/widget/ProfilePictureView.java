package com.facebook.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;
import android.view.Gravity;

/**
 * Stand-in for the SDK's profile picture: a plain coloured square, as no picture is fetched.
 */
public class ProfilePictureView extends TextView {

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(59, 89, 152));
		setTextColor(Color.WHITE);
	}

	/**
	 * Shows the text "fb" instead of fetching the user's picture as the SDK's view does.
	 */
	public void setProfileId(String profileId) {
		setText(profileId == null ? "" : "fb");
	}
}
