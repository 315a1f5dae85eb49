/*
 * A text view that darkens itself while pressed. On touch down, a translucent black color filter
 * is applied to the background, the compound drawables and the text paint. On touch up or cancel,
 * all three filters are cleared. The listener returns false, so the touch event still reaches the
 * view's normal handling, such as clicks.
 */
package ch.privately.test_and_experiments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class FeedbackTextView extends TextView {

    public FeedbackTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouchFeedback();
    }

    public FeedbackTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupTouchFeedback();
    }

    private void setupTouchFeedback() {
        this.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                final TextView textView = (TextView) view;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        applyFeedback(textView, true);
                        break;
                    case MotionEvent.ACTION_UP:
                    // Cancel clears the filters too, so a gesture that a parent takes over does
                    // not leave the view darkened.
                    case MotionEvent.ACTION_CANCEL:
                        applyFeedback(textView, false);
                        break;
                }
                // Returning false leaves the event unconsumed, so default press and click handling
                // still run.
                return false;
            }
        });
    }

	final void applyFeedback(TextView textView, boolean isDown) {
		// Black at alpha 0x77 out of 0xFF. With SRC_ATOP it tints only pixels already drawn, so
		// transparent areas stay clear.
		int feedbackColor = 0x77000000;
		if (isDown) {
			// apply background
			Drawable background = this.getBackground();
			if (background != null) {
				background.setColorFilter(feedbackColor, PorterDuff.Mode.SRC_ATOP);
			}

			// apply drawables
			Drawable[] drawables = textView.getCompoundDrawables();
			for (Drawable drawable : drawables) {
				if (drawable != null) {
					drawable.setColorFilter(feedbackColor, PorterDuff.Mode.SRC_ATOP);
				}
			}
			
			// apply text filter
		    this.getPaint().setColorFilter(new PorterDuffColorFilter(feedbackColor, PorterDuff.Mode.SRC_ATOP));
			
		} else {
			// remove background
			Drawable background = this.getBackground();
			if (background != null) {
				background.clearColorFilter();
			}

			// remove drawables
			Drawable[] drawables = textView.getCompoundDrawables();
			for (Drawable drawable : drawables) {
				if (drawable != null) {
					drawable.clearColorFilter();
				}
			}
			
			// remove text filter
		    this.getPaint().setColorFilter(null);			
		}
		// A paint filter change alone triggers no redraw, so invalidate makes the press state show
		// at once.
		textView.invalidate();
	}

}
