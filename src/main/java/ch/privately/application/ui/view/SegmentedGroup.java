/*
 * Turns the radio group's children into one joined segmented control. After inflation, and on
 * every tint change, updateButtons gives the first, middle and last children left, middle and
 * right drawables, or a standalone pair for a single child, and overlaps neighbours by one border.
 * styleButton casts each child to Button and each drawable to GradientDrawable, so both must hold.
 */
package ch.privately.application.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import ch.privately.application.R;

public class SegmentedGroup extends RadioGroup{

	private int checkedTextColor = Color.WHITE;

	private Resources resources;

	/**
	 * The checked segments' fill, the unchecked outline and the unchecked text all use this color.
	 */
	private int tintColor;

    private int borderWidth;

	public SegmentedGroup(final Context context) {
		super(context);
		init();
	}

	public SegmentedGroup(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		resources = getResources();
		tintColor = resources.getColor(R.color.radio_button_txt_unchecked_color);
        // A border of 1dp converted to pixels, e.g. 2 px at density 2.0; used for strokes and
        // overlap margins.
        borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children exist only once inflation finishes, so styling waits until here.
		updateButtons();
	}

	public void setTintColor(int tintColor) {
		this.tintColor = tintColor;
		updateButtons();
	}

	public void updateButtons() {
		final int count = super.getChildCount();
		if (count > 1) {
			/// Special treatment for the first button
            {
                View view = getChildAt(0);
                LayoutParams params = (LayoutParams) view.getLayoutParams();
                LayoutParams newParams = new LayoutParams(params.width, params.height, params.weight);
                // A negative right margin makes the next button overlap this one by one border, so
                // shared edges draw a single line.
                newParams.setMargins(0, 0, -borderWidth, 0);
                view.setLayoutParams(newParams);
            }
			styleButton(getChildAt(0), R.drawable.radio_checked_left, R.drawable.radio_unchecked_left);
			// With 3 children only index 1 is a middle button; with 2 the loop body never runs.
			for (int i = 1; i < count - 1; i++) {
				styleButton(getChildAt(i), R.drawable.radio_checked_middle, R.drawable.radio_unchecked_middle);
                {
                    View view = getChildAt(i);
                    LayoutParams params = (LayoutParams) view.getLayoutParams();
                    LayoutParams newParams = new LayoutParams(params.width, params.height, params.weight);
                    newParams.setMargins(0, 0, -borderWidth, 0);
                    view.setLayoutParams(newParams);
                }

            }
			// The last button's layout params are left untouched, so nothing overhangs past the
			// group's end.
			styleButton(getChildAt(count - 1), R.drawable.radio_checked_right, R.drawable.radio_unchecked_right);
		} else if (count == 1) {
			styleButton(getChildAt(0), R.drawable.radio_checked_default, R.drawable.radio_unchecked_default);
		}
	}

	/** Apply the color scheme */
	@SuppressLint("NewApi") private void styleButton(View v, int checkedDrawableId, int uncheckedDrawableId) {
		// Color scheme for the text
		ColorStateList colorStateList = new ColorStateList(
				new int[][]{
						new int[]{ android.R.attr.state_pressed},
						new int[]{-android.R.attr.state_pressed, -android.R.attr.state_checked},
						new int[]{-android.R.attr.state_pressed, android.R.attr.state_checked}
				},
				new int[]{
						Color.GRAY,
						tintColor,
						checkedTextColor
				}
		);
		((Button)v).setTextColor(colorStateList);

		// mutate gives this button its own drawable state, so recoloring it leaves other users of
		// the same resource unchanged.
		Drawable checkedDrawable = resources.getDrawable(checkedDrawableId).mutate();
		Drawable unCheckedDrawable = resources.getDrawable(uncheckedDrawableId).mutate();
		((GradientDrawable)checkedDrawable).setColor(tintColor);
		((GradientDrawable)unCheckedDrawable).setStroke(borderWidth, tintColor);

		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] {-android.R.attr.state_checked}, unCheckedDrawable);
        stateListDrawable.addState(new int[] { android.R.attr.state_checked }, checkedDrawable);

        // setBackground exists only from API 16; older devices fall back to the deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(stateListDrawable);
        } else {
            v.setBackgroundDrawable(stateListDrawable);
        }

	}
}
