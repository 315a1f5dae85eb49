package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the sliding menu library: the menu lies behind the window's content, which toggle
 * slides aside (by the width less the behind offset) or back. Touch modes, shadow and fade are
 * accepted and not drawn.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_WINDOW = 0;

	private final FrameLayout menuContainer;
	private View content;
	private int behindOffset;
	private boolean slidingEnabled = true;
	private boolean showing = false;

	public SlidingMenu(Activity activity) {
		super(activity);
		menuContainer = new FrameLayout(activity);
		menuContainer.setVisibility(GONE);
		addView(menuContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	/**
	 * Moves the window's content into this view, above the menu.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		menuContainer.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, menuContainer, true);
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void toggle() {
		if (!slidingEnabled && !showing) {
			return;
		}
		showing = !showing;
		menuContainer.setVisibility(showing ? VISIBLE : GONE);
		if (content != null) {
			// The content jumps at once, without the library's animated or dragged slide; with a
			// width of 1080 and an offset of 120 it moves 960 pixels.
			content.setTranslationX(showing ? getWidth() - behindOffset : 0);
		}
	}
}
