/*
 * Selector widget variant that gives the background view a pulsing border animation, started in
 * setupViews and cancelled in clearViews, which the base widget calls after a style is clicked.
 */
package ch.privately.application.envelope;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import ch.privately.application.R;

public class EnvelopeSelectorPulsingWidget extends EnvelopeSelectorWidget {

    /**
     * Assigned during the superclass constructor via setupViews; an initializer here would reset
     * it afterwards.
     */
    private Animation pulseAnimation;

    public EnvelopeSelectorPulsingWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        Drawable pulsatingDrawable = getResources().getDrawable(R.drawable.pulsating_border);
        backgroundView.setBackgroundDrawable(pulsatingDrawable);

        pulseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pulsate_border);
        backgroundView.startAnimation(pulseAnimation);
    }

    @Override
    protected void clearViews() {
        pulseAnimation.cancel();
        backgroundView.setBackgroundResource(0);
    }
}
