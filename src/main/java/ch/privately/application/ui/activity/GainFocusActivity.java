package ch.privately.application.ui.activity;

import android.os.Bundle;

/**
 * An activity that immediately finishes when shown. The intention here is to have an activity
 * without any visual representation, that will be on top of the stack allowing the navigation
 * drawer to close when the menu button is pressed.
 */
public class GainFocusActivity extends BaseActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() comes after super.onCreate, so the base setup still runs. No layout is ever
		// set.
		finish();
	}
}
