/*
 * Builds and drives a circular floating action menu from the circularfloatingactionmenu library.
 * show() creates a main button and one sub-button per icon, lays the sub-buttons out on a quarter
 * arc, and routes each sub-button click to the SubItemListener with that icon's index. hide,
 * toggle, collapse and showMainButton all act on the menu and button stored by show(), so show()
 * must run first or they throw NullPointerException.
 */
package ch.privately.application.ui.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

public class FloatingMenu {

	private final Activity activity;
	private final Resources resources;
	private FloatingActionButton mainButton;
	private FloatingActionMenu menu;
	final SubItemListener listener;
	private boolean clickable;
	private SubActionButton[] subButtons;

	public FloatingMenu(Activity activity, SubItemListener listener) {
		this.activity = activity;
		this.resources = activity.getResources();
		this.listener = listener;
	}

	public void show(int icon, int backgroundColor, int[] icons, boolean animated, boolean clickable, FloatingActionMenu.MenuStateChangeListener listener) {
		this.clickable = clickable;
		// The main button is 100dp square with a 5dp margin; sub-buttons below are 80dp square
		// with no margin.
		FloatingActionButton.LayoutParams startParams = createLayoutParams(100, 5);
		ImageView mainIcon = new ImageView(activity);
		mainIcon.setImageDrawable(resources.getDrawable(icon));

		mainButton = new FloatingActionButton.Builder(activity).setContentView(mainIcon).setLayoutParams(startParams).setBackgroundDrawable(backgroundColor).build();

		FloatingActionButton.LayoutParams itemParams = createLayoutParams(80, 0);
		SubActionButton.Builder itemBuilder = new SubActionButton.Builder(activity);
		ImageView subIcons[] = new ImageView[icons.length];
		subButtons = new SubActionButton[icons.length];
		for (int i = 0; i < icons.length; i++) {
			subIcons[i] = new ImageView(activity);
			subIcons[i].setImageDrawable(resources.getDrawable(icons[i]));

			subButtons[i] = itemBuilder.setTheme(1).setContentView(subIcons[i]).setLayoutParams(itemParams).build();
			// The tag holds the index into icons, and the click handler passes it to the listener.
			subButtons[i].setTag(i);

			subButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When the menu is clickable, a sub-item click closes the menu before the
					// listener is notified.
					if (clickable)
						collapse();
					FloatingMenu.this.listener.onSubItemClicked((Integer) v.getTag());
				}
			});
		}

		FloatingActionMenu.Builder builder = new FloatingActionMenu.Builder(activity);
		for (int i = 0; i < icons.length; i++) {
			builder.addSubActionView(subButtons[i]);
		}
		// With one or two items the arc is narrowed by 10 degrees at each end, giving 190 to 260
		// degrees instead of 180 to 270.
		int offset = icons.length <= 2 ? 10 : 0; 
		menu = builder.attachTo(mainButton).setStartAngle(180 + offset).setEndAngle(270 - offset).setAnimationHandler(animated ? new MenuAnimator() : null).build();

		// A non-clickable menu has its main button disabled, so taps on it do nothing; toggle()
		// can still open and close the menu from code.
		if (!clickable)
			mainButton.setClickable(false);
		// This listener is the MenuStateChangeListener parameter, not the SubItemListener field.
		menu.setStateChangeListener(listener);
	}
	
	public void hide() {
		menu.close(true);
		mainButton.setVisibility(View.INVISIBLE);
	}

	public void toggle() {
		// An open menu is closed with animation through toggle(true); a closed one is opened.
		if (menu.isOpen())
			menu.toggle(true);
		else
			menu.open(true);
	}

	public void collapse() {
		menu.close(true);
	}

	public void showMainButton() {
		mainButton.setVisibility(View.VISIBLE);
	}

	private FloatingActionButton.LayoutParams createLayoutParams(int size, int margin) {
		float density = activity.getResources().getDisplayMetrics().density;
		int sizeInPixels = dpToPx(size);
		int marginInPixels = dpToPx(margin);
		FloatingActionButton.LayoutParams result = new FloatingActionButton.LayoutParams(sizeInPixels, sizeInPixels);
        result.setMargins(marginInPixels, marginInPixels, marginInPixels, marginInPixels);
        return result;
	}

	private int dpToPx(int dp) {
		// Multiplies dp by the screen density and rounds. For example, 100dp at density 2.0 gives
		// 200px, and 5dp at density 1.5 gives 7.5, which rounds to 8px.
		return Math.round(dp * activity.getResources().getDisplayMetrics().density);
	}
}
