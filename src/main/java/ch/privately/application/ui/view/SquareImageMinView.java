package ch.privately.application.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A square ImageView that obeys to the rule of keeping a 1:1 aspect ratio, taking the minimum of
 * the width or height available to determine each side.
 */
public class SquareImageMinView extends ImageView {

	public SquareImageMinView(final Context context) {
		super(context);
	}

	public SquareImageMinView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageMinView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The smallest of the dimensions is used to determine the side of the square
		final int min = Math.min(getMeasuredWidth(), getMeasuredHeight());
		// Uses the sizes measured by super. A 300x200 measurement gives 200x200, so neither side
		// grows. No scale type is set here.
		setMeasuredDimension(min, min);
	}
}
