/*
 * A chooser preset with two Facebook audience options, public and friends, set from string
 * resources by both constructors.
 */
package ch.privately.application.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import ch.privately.application.R;

public class FacebookModeChooserWidget extends ChooserBaseWidget {

	public FacebookModeChooserWidget(Context context) {
		super(context);
		setupOptions();
	}

	public FacebookModeChooserWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupOptions();
	}

	private void setupOptions() {
		// An extra resource id is passed as the second argument; SocialNetworkChooserWidget passes
		// null there.
		super.setOptions(new Integer[] { R.string.widget_select_fb_public_label,
				R.string.widget_select_fb_friends_label },
				R.string.widget_select_fb_label);
	}
}
