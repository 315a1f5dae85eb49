/*
 * Text field that passes a released Back key, with its current text, to a listener before the
 * input method handles the key.
 */
package ch.privately.application.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Back Event-aware Edit Text
 */
public class EditTextBackEvent extends EditText {

	private OnEditTextImeBackListener imeBackListener;

	/** Back Event-aware Constructor */
	public EditTextBackEvent(final Context context) {
		super(context);
	}

	/** Back Event-aware Constructor */
	public EditTextBackEvent(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/** Back Event-aware Constructor */
	public EditTextBackEvent(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
		// Only the release triggers the listener, so one Back press reports once, not twice.
		if(event.getKeyCode() ==  KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (imeBackListener != null) {
				imeBackListener.onImeBack(this, getText().toString());
			}
		}

		// The listener never consumes the key; the view's normal dispatch result is returned.
		return super.dispatchKeyEvent(event);
	}

	public void setOnEditTextImeBackListener(final OnEditTextImeBackListener listener) {
		imeBackListener = listener;
	}
}
