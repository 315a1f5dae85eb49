/*
 * Configures the action bar once, during onCreate, after the base activity's own setup. Subclasses
 * supply the title, and the bar shows home as up with the app logo. Subclasses that opt in get a
 * fully transparent bar laid over their content.
 */
package ch.privately.application.ui.activity;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import ch.privately.application.R;

/**
 * Activity that is using action bar
 */
public abstract class BaseActionBarActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The overlay feature must be requested before any content view is set, or the window
		// throws.
		if(isTransparentActionBar())
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		setActionBarTitle(getActionBarTitle());
		setupActionBar();

		if(isTransparentActionBar()) {
			final ActionBar actionBar = getActionBar();
			// Alpha 0 lets the overlaid content show through; the stacked bar, used for tabs, is
			// cleared too.
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}
	}

	/** Return text to be shown in the action bar */
	abstract protected String getActionBarTitle();

	/** Indicate whether the action bar is transparent above the content or not */
	protected boolean isTransparentActionBar() {
		return false;
	}

	protected void setActionBarTitle(final String title) {
		final ActionBar actionBar = getActionBar();

		// A null title hides the title area rather than showing an empty one.
		if(title == null) {
			actionBar.setDisplayShowTitleEnabled(false);
		} else {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(title);
		}
	}

	protected void setupActionBar() {
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.logo_privately);
	}
}
