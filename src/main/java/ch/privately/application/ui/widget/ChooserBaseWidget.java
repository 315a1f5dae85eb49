/*
 * Base for radio-style choosers with 2 to 4 options, all inflated from one shared layout. A
 * subclass calls setOptions first to inflate and bind the buttons and legend images, then
 * setListener, which selects a default and reports it to the listener. Later clicks go through the
 * shared click listener into selectOption, which checks one button, shows its legend image and
 * notifies the listener. Clicks pass persist as true; setListener passes false.
 */
package ch.privately.application.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import ch.privately.application.R;

import junit.framework.Assert;

/**
 * Base class for a widgets that allow choosing a value from between 2 and 4 options.
 */
public abstract class ChooserBaseWidget extends LinearLayout  {
	

	private OnClickListener clickListener = new OnClickListener() {
        public void onClick(View v) {
            ((RadioButton) v).isChecked();

            // Finds the clicked button's index by identity; a view not found in radioButtons
            // causes no selection.
            for (int i = 0; i < count; ++i) {
            	if (v == radioButtons[i]) {
            		selectOption(i, true);
            		break;
            	}
            }
        }
    };
    private ImageView[] legendImages;

	
	public ChooserBaseWidget(Context context) {
		super(context);
	}
	
	public ChooserBaseWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private StateChangeListener listener;

	int count;
	RadioButton[] radioButtons;

	/**
	 * Each label is a string resource id passed to setText. A count outside 2..4 makes Assert.fail
	 * throw before anything is inflated. A null labelResource hides both the legend and its label.
	 */
	protected void setOptions(Integer[] lifetimes, Integer labelResource) {
		count = lifetimes.length;
		if (count < 2 || count > 4) Assert.fail();

		// Put the right layout into this view
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.widget_chooser, this);
	    
	    // Fill the RadioButtons
		
    	View legend = findViewById(R.id.legend);
    	TextView legendView = (TextView)findViewById(R.id.legend_label);
    	
    	if (labelResource == null ) {
    		legendView.setVisibility(View.GONE);
    		legend.setVisibility(GONE);
    	} else {
    		legendView.setText(labelResource);
    	}   
    	
    	radioButtons = new RadioButton[count];
    	legendImages = new ImageView[count];
    	
    	// Falls through on purpose. For 4 options, case 3 fills slots 0 to 2; for 3, case 2 fills
    	// slots 0 and 1; for 2, only slot 0 is filled. The last slot always uses rlast, so 3
    	// options bind r1, r2 and rlast.
    	switch(count-1) {
    	case 3:
    		radioButtons[2] = (RadioButton)findViewById(R.id.r3);
            legendImages[2] = (ImageView)findViewById(R.id.a3);
    	case 2:
    		radioButtons[1] = (RadioButton)findViewById(R.id.r2);
            legendImages[1] = (ImageView)findViewById(R.id.a2);
    	case 1:
    		radioButtons[0] = (RadioButton)findViewById(R.id.r1);
            legendImages[0] = (ImageView)findViewById(R.id.a1);
            break;
    	}
		radioButtons[count-1] = (RadioButton)findViewById(R.id.rlast);
        legendImages[count-1] = (ImageView)findViewById(R.id.alast);


        // Only the bound slots are made visible and wired. With 2 options, r2 and r3 keep whatever
        // visibility the layout gives them.
        for (int i = 0; i < count; ++i) {
        	radioButtons[i].setVisibility(VISIBLE);
        	radioButtons[i].setOnClickListener(clickListener);
        	radioButtons[i].setText(lifetimes[i]);
            legendImages[i].setVisibility(VISIBLE);
        }

    }
    
    /**
     * The listener is stored before the default is selected because selectOption calls it.
     * INVISIBLE keeps the spacer's room in the layout, while GONE removes it.
     */
    public void setListener(StateChangeListener stateChangeListener, int defaultChoice, boolean onlyOneChoice) {
    	this.listener = stateChangeListener;
    	selectOption(defaultChoice, false);
        findViewById(R.id.arrows).setVisibility(onlyOneChoice ? VISIBLE : GONE);
        findViewById(R.id.legend_spacer).setVisibility( onlyOneChoice ? INVISIBLE : GONE );
    }
    
    /**
     * Indices at or above count are ignored; a disabled option uses one flat color instead of the
     * state list.
     */
    public void setOptionEnabled(int i, Boolean enabled) {
    	if (i < count) {
    		radioButtons[i].setEnabled(enabled);
    		radioButtons[i].setTextColor(enabled ? getResources().getColorStateList(R.drawable.button_text_color) : ColorStateList.valueOf(getResources().getColor(R.color.radio_button_txt_disabled_color)));
    	}
    }

	/**
	 * Every other button is unchecked and its legend image hidden. An index outside 0..count-1
	 * leaves nothing checked, but the listener is still called with that index.
	 */
	public void selectOption(int i, boolean persist) {
		for (int j = 0; j < count; ++j) {
			radioButtons[j].setChecked(j == i);
			legendImages[j].setVisibility(j == i ? VISIBLE : INVISIBLE);
		}
		
    	listener.onStateChanged(i, persist);
	}

}
