/*
 * Receives the field and its text when Back is released over it.
 */
package ch.privately.application.ui.view;

public interface OnEditTextImeBackListener {
	public abstract void onImeBack(EditTextBackEvent ctrl, String text);
}
