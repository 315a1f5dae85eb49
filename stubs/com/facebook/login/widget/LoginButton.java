package com.facebook.login.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's login button: it logs in through the LoginManager stand-in, or asks
 * before logging out, and its label follows the session.
 */
public class LoginButton extends Button {

	private List<String> readPermissions = new ArrayList<>();
	private AccessTokenTracker tracker;

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateLabel();
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AccessToken.getCurrentAccessToken() == null) {
					LoginManager.getInstance().logInWithReadPermissions(getActivity(), readPermissions);
				} else {
					new AlertDialog.Builder(getContext())
							.setMessage("Logged in as Facebook user")
							.setNegativeButton(android.R.string.cancel, null)
							.setPositiveButton("Log out", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									LoginManager.getInstance().logOut();
								}
							})
							.show();
				}
			}
		});
	}

	/**
	 * Ignores its argument in this stub; the SDK's button starts login from the given fragment.
	 */
	public void setFragment(Fragment fragment) {
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = permissions;
	}

	private Activity getActivity() {
		Context context = getContext();
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return (Activity) context;
	}

	private void updateLabel() {
		setText(AccessToken.getCurrentAccessToken() == null ? "Log in with Facebook" : "Log out");
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		tracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
				updateLabel();
			}
		};
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		tracker.stopTracking();
	}
}
