/*
 * A styled button that opens the app invite dialog and is shown only while Facebook is logged in.
 * Every constructor applies the styling in code; setup stores the activity used by clicks and sets
 * the initial visibility. While attached to a window the button listens on the default EventBus,
 * and each SignalEvent rechecks the login state on the main thread.
 */
package ch.privately.application.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import ch.privately.application.R;
import ch.privately.application.events.SignalEvent;
import ch.privately.application.uc.invite.AppInviteHelper;
import ch.privately.social_network.facebook.FacebookHelper;

import de.greenrobot.event.EventBus;

public class FacebookInviteButton extends Button implements View.OnClickListener {
	private Activity activity;

	public FacebookInviteButton(Context context) {
		super(context);
		initView();
	}

	public FacebookInviteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public FacebookInviteButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Must run before any click, since onClick passes the stored activity, which is null until
	 * then.
	 */
	public void setup(Activity activity) {
		this.activity = activity;
		updateVisibility();
	}

	@Override
	public void onClick(View v) {
		AppInviteHelper.showInviteDialog(activity);
	}

	private void initView() {
		int padding = getResources().getDimensionPixelSize(R.dimen.dimen_margin_small);
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fb_invite, 0, 0, 0);
        setCompoundDrawablePadding(padding);
        setGravity(Gravity.CENTER);
        setPadding(padding, 0, 0, 0);
        setText(R.string.panel_fb_invite_label);
        // getDimension already returns pixels, so the size is set in px to avoid scaling it a
        // second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_medium));
        setTypeface(Typeface.DEFAULT_BOLD);
        // The button is its own click listener.
        setOnClickListener(this);
        setBackgroundResource(R.drawable.button_style_facebook);
	}

	private void updateVisibility() {
		setVisibility(FacebookHelper.isLoggedIn() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration lasts only while the button is attached and is paired with unregister in
		// onDetachedFromWindow.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(SignalEvent event) {
		event.onReceive(this);
		updateVisibility();
	}
	
}
