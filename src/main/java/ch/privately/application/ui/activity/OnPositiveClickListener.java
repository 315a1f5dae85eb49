/*
 * Callback that showAlertDialog runs when the OK button is pressed.
 */
package ch.privately.application.ui.activity;

public interface OnPositiveClickListener {
	public void onPositiveClick();
}
