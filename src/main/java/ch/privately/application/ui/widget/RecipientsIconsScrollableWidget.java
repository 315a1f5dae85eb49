/*
 * A variant of RecipientsIconsWidget that uses a scrollable layout and shows every Facebook
 * recipient with no cap and no "+N" label.
 */
package ch.privately.application.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import ch.privately.application.R;

public class RecipientsIconsScrollableWidget extends RecipientsIconsWidget {

	    /**
	     * Returning 0 turns off the cap, since the base trims the list only when the limit is
	     * above 0.
	     */
	    @Override
	    protected int maxVisibleIcons() {
	        return 0;
	    }

	    public RecipientsIconsScrollableWidget(Context context) {
	        super(context);
	    }

	    public RecipientsIconsScrollableWidget(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    /**
	     * Called from the base constructors before bindViews, so this layout must contain the same
	     * view ids that the base looks up.
	     */
	    @Override
	    protected void inflateLayout() {
	        LayoutInflater inflater = LayoutInflater.from(getContext());
	        inflater.inflate(R.layout.widget_recipients_icons_scrollable, this);
	    }
	}
