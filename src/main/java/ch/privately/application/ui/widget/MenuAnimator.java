package ch.privately.application.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

public class MenuAnimator extends com.oguzdev.circularfloatingactionmenu.library.a.a_2 {
	public MenuAnimator() {
		a(false);
	}


    @Override
    public void a(Point position) {
        a(true);
        // With no items the loop never runs, animator stays null and no completion listener is
        // added.
        Animator animator = null;
        //Dispatch show animations for each subcomponent
        for (int i = 0; i < a.c().size(); i++) {
            //Clean-up properties
            a.c().get(i).e.setScaleX(0.0f);
            // Each item starts fully shrunk and transparent, so it grows and fades in toward scale
            // 1 and alpha 1.
            a.c().get(i).e.setScaleY(0.0f);
            a.c().get(i).e.setAlpha(0f);

            PropertyValuesHolder x = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, a.c().get(i).a - position.x + a.c().get(i).c / 2);
            PropertyValuesHolder y = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, a.c().get(i).b - position.y + a.c().get(i).d / 2);
            PropertyValuesHolder r = PropertyValuesHolder.ofFloat(View.ROTATION, 0);
            PropertyValuesHolder sX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f);
            PropertyValuesHolder sY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f);
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f);

            ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(a.c().get(i).e, x, y, r, sX, sY, alpha);
            animation.setDuration(300);
            // A tension of 0.9 lets items pass their end values slightly before settling.
            animation.setInterpolator(new OvershootInterpolator(0.9f));

            animation.addListener(new com.oguzdev.circularfloatingactionmenu.library.a.b_2(this, a.c().get(i), com.oguzdev.circularfloatingactionmenu.library.a.d.OPENING));
            if (i == 0) {
                animator = animation;
            }
            // Later items start first: with four items the delays are 80, 60, 40 and 20 ms, so the
            // whole opening takes 80 + 300 = 380 ms.
            animation.setStartDelay((a.c().size() - i) * 20);
            animation.start();
        }

        // The first item has the longest start delay, so its animation ends last
        if (animator != null) {
            animator.addListener(new com.oguzdev.circularfloatingactionmenu.library.a.e(this));
        }
    }

    @Override
    public void b(Point position) {
        a(true);
        // With no items animator stays null, so no completion listener is added.
        Animator animator = null;
        //Dispatch hide animations for each subcomponent
        for (int i = 0; i < a.c().size(); i++) {
            // Closing moves by the negation of the opening offset and ends at zero scale and zero
            // alpha.
            PropertyValuesHolder x = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -(a.c().get(i).a - position.x + a.c().get(i).c / 2));
            PropertyValuesHolder y = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -(a.c().get(i).b - position.y + a.c().get(i).d / 2));
            PropertyValuesHolder r = PropertyValuesHolder.ofFloat(View.ROTATION, 0);
            PropertyValuesHolder sX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f);
            PropertyValuesHolder sY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f);
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f);

            ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(a.c().get(i).e, x, y, r, sX, sY, alpha);
            animation.setDuration(300);
            // No overshoot here, so the values never pass their end points on the way out.
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.addListener(new com.oguzdev.circularfloatingactionmenu.library.a.b_2(this, a.c().get(i), com.oguzdev.circularfloatingactionmenu.library.a.d.CLOSING));
            if (i == 0) {
                animator = animation;
            }
            // Same stagger as opening, so item 0 again finishes last.
            animation.setStartDelay((a.c().size() - i) * 20);
            animation.start();
        }

        // The first item has the longest start delay, so its animation ends last
        if (animator != null) {
            animator.addListener(new com.oguzdev.circularfloatingactionmenu.library.a.e(this));
        }
    }
}
