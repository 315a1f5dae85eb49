/*
 * A chooser preset with two network options, Facebook and Twitter, set from string resources by
 * both constructors.
 */
package ch.privately.application.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import ch.privately.application.R;

public class SocialNetworkChooserWidget extends ChooserBaseWidget {

    public SocialNetworkChooserWidget(Context context) {
        super(context);
        setupOptions();
    }

    public SocialNetworkChooserWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupOptions();
    }

    private void setupOptions() {
        // null is passed as the second argument, where FacebookModeChooserWidget passes a resource
        // id.
        super.setOptions(new Integer[]{
                R.string.widget_select_network_fb_label,
                R.string.widget_select_network_twitter_label}, null);
    }
}
