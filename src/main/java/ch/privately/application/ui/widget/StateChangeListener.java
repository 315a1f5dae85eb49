/*
 * Callback contract reporting that a state of a given int type became active or inactive.
 */
package ch.privately.application.ui.widget;

public interface StateChangeListener {
	public void onStateChanged(int type, boolean isActive);
}
