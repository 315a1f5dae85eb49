package ch.privately.application.ui.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.k;
import com.oguzdev.circularfloatingactionmenu.library.l;

public class FloatingMenu {

	private final Activity activity;
	private final Resources resources;
	private FloatingActionButton mainButton;
	private com.oguzdev.circularfloatingactionmenu.library.b_2 menu;
	final SubItemListener listener;
	private boolean clickable;
	private k[] subButtons;

	public FloatingMenu(Activity activity, SubItemListener listener) {
		this.activity = activity;
		this.resources = activity.getResources();
		this.listener = listener;
	}

	/**
	 * Must run before hide, toggle, collapse or showMainButton, because menu and mainButton stay
	 * null until this builds them.
	 */
	public void show(int icon, int backgroundColor, int[] icons, boolean animated, boolean clickable, com.oguzdev.circularfloatingactionmenu.library.g listener) {
		this.clickable = clickable;
		FloatingActionButton.LayoutParams startParams = createLayoutParams(100, 5);
		ImageView mainIcon = new ImageView(activity);
		mainIcon.setImageDrawable(resources.getDrawable(icon));

		mainButton = new com.oguzdev.circularfloatingactionmenu.library.a_2(activity).a(mainIcon).a(startParams).b(backgroundColor).a();

		FloatingActionButton.LayoutParams itemParams = createLayoutParams(80, 0);
		l itemBuilder = new l(activity);
		ImageView subIcons[] = new ImageView[icons.length];
		subButtons = new k[icons.length];
		for (int i = 0; i < icons.length; i++) {
			subIcons[i] = new ImageView(activity);
			subIcons[i].setImageDrawable(resources.getDrawable(icons[i]));

			subButtons[i] = itemBuilder.a(1).a(subIcons[i]).a(itemParams).a();
			// The tag holds the index into icons and is read back as the position passed to
			// onSubItemClicked.
			subButtons[i].setTag(i);

			subButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This clickable is the show() parameter. Only when it is true does the menu
					// collapse before the listener is told.
					if (clickable)
						collapse();
					FloatingMenu.this.listener.onSubItemClicked((Integer) v.getTag());
				}
			});
		}

		com.oguzdev.circularfloatingactionmenu.library.d builder = new com.oguzdev.circularfloatingactionmenu.library.d(activity);
		for (int i = 0; i < icons.length; i++) {
			builder.a(subButtons[i]);
		}
		// With two or fewer icons both values move in by 10, giving 190 and 260 instead of 180 and
		// 270.
		int offset = icons.length <= 2 ? 10 : 0; 
		menu = builder.b(mainButton).a(180 + offset).b(270 - offset).a(animated ? new MenuAnimator() : null).a();

		if (!clickable)
			mainButton.setClickable(false);
		// This listener is the g parameter, not the SubItemListener field.
		menu.a(listener);
	}
	
	public void hide() {
		// Makes the same menu call as collapse, then hides the main button. showMainButton
		// restores only its visibility.
		menu.b(true);
		mainButton.setVisibility(View.INVISIBLE);
	}

	public void toggle() {
		if (menu.a())
			menu.c(true);
		else
			menu.a(true);
	}

	public void collapse() {
		menu.b(true);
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
		// Rounds to the nearest pixel: at density 1.5, 100 dp gives 150 px and 80 dp gives 120 px.
		return Math.round(dp * activity.getResources().getDisplayMetrics().density);
	}
}
