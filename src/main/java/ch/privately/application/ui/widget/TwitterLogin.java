/*
 * Button that styles itself by whether TwitterSession reports a logged-in user. When logged in, it
 * is a plain left-aligned blue text link with the logout label. Otherwise it is a centred white
 * bold button with the Twitter icon, the Twitter button background and the login label.
 * updateAppearance() applies a shared base style and then overrides it for the current state, so
 * calling it again restyles the button. Only the two-argument constructor applies styling; the
 * other constructors keep the default Button look until updateAppearance() is called.
 */
package ch.privately.application.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import ch.privately.application.R;
import ch.privately.social_network.twitter.TwitterSession;

public class TwitterLogin extends Button {

	public TwitterLogin(Context context) {
		super(context);
	}

	public TwitterLogin(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateAppearance();
	}

	public TwitterLogin(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
		
	public void updateAppearance() {
		applyBaseStyle();

		if (TwitterSession.INSTANCE.isLoggedIn()) {
			setText(R.string.panel_twitter_logout_label);
			// Clears any icon left from the logged-out style.
			setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// A background resource of 0 removes the blue background set by applyBaseStyle.
			setBackgroundResource(0);

			setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_small));
			setTypeface(Typeface.DEFAULT);
			setTextColor(getResources().getColor(R.color.font_blue));
		} else {
			setText(R.string.panel_twitter_login_label);
			setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_twitter_inverse, 0, 0, 0);
			setBackgroundResource(R.drawable.button_style_twitter);

			setGravity(Gravity.CENTER);
			setTextColor(getResources().getColor(R.color.white));
			setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_medium));
			setTypeface(Typeface.DEFAULT_BOLD);
			// This padding replaces the base padding, with small horizontal and mini vertical
			// margins.
			setPadding(getResources().getDimensionPixelSize(R.dimen.dimen_margin_small),
					getResources().getDimensionPixelSize(R.dimen.dimen_margin_mini),
					getResources().getDimensionPixelSize(R.dimen.dimen_margin_small),
					getResources().getDimensionPixelSize(R.dimen.dimen_margin_mini));
		}
	}

	private void applyBaseStyle() {
		setGravity(Gravity.CENTER);
		setTextColor(getResources().getColor(R.color.white));
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_medium));
		setTypeface(Typeface.DEFAULT_BOLD);
		
		// In the layout editor preview, the colour is set directly and no padding is applied; at
		// runtime, the colour resource becomes the background and padding is set.
		if (this.isInEditMode()) {
			setBackgroundColor(getResources().getColor(R.color.twitter_blue_background));
		} else {
			setBackgroundResource(R.color.twitter_blue_background);
			setPadding(getResources().getDimensionPixelSize(R.dimen.dimen_margin_medium),
					getResources().getDimensionPixelSize(R.dimen.dimen_zero),
					getResources().getDimensionPixelSize(R.dimen.dimen_margin_xsmall),
					getResources().getDimensionPixelSize(R.dimen.dimen_zero));
		}
	}
	
}
