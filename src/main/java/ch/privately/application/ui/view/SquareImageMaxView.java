package ch.privately.application.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A square ImageView that obeys to the rule of keeping a 1:1 aspect ratio, taking the maximum of
 * the width or height available to determine each side.
 */
public class SquareImageMaxView extends ImageView {

	public SquareImageMaxView(final Context context) {
		super(context);
		initScaleType();
	}

	public SquareImageMaxView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initScaleType();
	}

	public SquareImageMaxView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initScaleType();
	}

	private void initScaleType() {
		// CENTER_CROP fills the square and crops the image instead of leaving empty bands.
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The largest of the dimensions is used to determine the side of the square. An
		// UNSPECIFIED size is only a hint (a list row gets the list's height), so it counts as 0.
		final int max = Math.max(specSize(widthMeasureSpec), specSize(heightMeasureSpec));

		// Uses the spec sizes, not the measured ones. With 300 wide and 200 high available, the
		// view becomes 300x300, exceeding the height offered.
		setMeasuredDimension(max, max);
	}

	private static int specSize(final int measureSpec) {
		return MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(measureSpec);
	}
}
