/*
 * Animation handler for the circular menu that fans sub-items out from the menu position on
 * opening and pulls them back on closing. Each sub-item gets its own 300 ms ObjectAnimator over
 * translation, rotation, scale and alpha, with a staggered start delay. A
 * SubActionItemAnimationListener is attached to each item's animation, and a LastAnimationListener
 * is attached only to item 0's animation. The menu field and both listener types come from
 * DefaultAnimationHandler.
 */
package ch.privately.application.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.oguzdev.circularfloatingactionmenu.library.animation.DefaultAnimationHandler;

public class MenuAnimator extends DefaultAnimationHandler {
	public MenuAnimator() {
		// The handler starts in the not-animating state.
		setAnimating(false);
	}


    @Override
    public void animateMenuOpening(Point position) {
        // The animating flag is set before any item animation starts.
        setAnimating(true);
        Animator animator = null;
        //Dispatch show animations for each subcomponent
        for (int i = 0; i < menu.getSubActionItems().size(); i++) {
            //Clean-up properties
            menu.getSubActionItems().get(i).view.setScaleX(0.0f);
            menu.getSubActionItems().get(i).view.setScaleY(0.0f);
            menu.getSubActionItems().get(i).view.setAlpha(0f);

            // The target translation is the item's slot offset from the menu position plus half
            // the item's size. For example, an item at x=300 with width 80 and position.x=200
            // moves 300-200+40 = 140px on X.
            PropertyValuesHolder x = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, menu.getSubActionItems().get(i).x - position.x + menu.getSubActionItems().get(i).width / 2);
            PropertyValuesHolder y = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, menu.getSubActionItems().get(i).y - position.y + menu.getSubActionItems().get(i).height / 2);
            PropertyValuesHolder r = PropertyValuesHolder.ofFloat(View.ROTATION, 0);
            PropertyValuesHolder sX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f);
            PropertyValuesHolder sY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f);
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f);

            ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(menu.getSubActionItems().get(i).view, x, y, r, sX, sY, alpha);
            animation.setDuration(300);
            // An overshoot tension of 0.9 lets items pass their slot slightly before they settle.
            animation.setInterpolator(new OvershootInterpolator(0.9f));

            animation.addListener(new SubActionItemAnimationListener(menu.getSubActionItems().get(i), ActionType.OPENING));
            if (i == 0) {
                animator = animation;
            }
            // The delay is (count - i) * 20 ms. With 3 items, item 0 waits 60 ms, item 1 waits 40
            // ms and item 2 waits 20 ms, so higher indexes start first.
            animation.setStartDelay((menu.getSubActionItems().size() - i) * 20);
            animation.start();
        }

        // The first item has the longest start delay, so its animation ends last
        if (animator != null) {
            animator.addListener(new LastAnimationListener());
        }
    }

    @Override
    public void animateMenuClosing(Point position) {
        setAnimating(true);
        Animator animator = null;
        //Dispatch hide animations for each subcomponent
        for (int i = 0; i < menu.getSubActionItems().size(); i++) {
            // Closing uses the negated opening offset for each item and shrinks and fades it to
            // zero.
            PropertyValuesHolder x = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -(menu.getSubActionItems().get(i).x - position.x + menu.getSubActionItems().get(i).width / 2));
            PropertyValuesHolder y = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -(menu.getSubActionItems().get(i).y - position.y + menu.getSubActionItems().get(i).height / 2));
            PropertyValuesHolder r = PropertyValuesHolder.ofFloat(View.ROTATION, 0);
            PropertyValuesHolder sX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f);
            PropertyValuesHolder sY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f);
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f);

            ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(menu.getSubActionItems().get(i).view, x, y, r, sX, sY, alpha);
            animation.setDuration(300);
            // AccelerateDecelerateInterpolator does not overshoot, so closing items stop exactly
            // at their target.
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.addListener(new SubActionItemAnimationListener(menu.getSubActionItems().get(i), ActionType.CLOSING));
            if (i == 0) {
                animator = animation;
            }
            // Closing uses the same reversed stagger as opening, so the last item starts first.
            animation.setStartDelay((menu.getSubActionItems().size() - i) * 20);
            animation.start();
        }

        // The first item has the longest start delay, so its animation ends last
        if (animator != null) {
            animator.addListener(new LastAnimationListener());
        }
    }
}
