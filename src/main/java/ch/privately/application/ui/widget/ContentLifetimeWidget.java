/*
 * Chooser for a content lifetime whose options come from SharingSettings, each labelled with the
 * lifetime's name resource. Button order matches list order, so a button index is also a list
 * index. The listener stores the chosen lifetime in selectedLifetime and saves it only when asked
 * to persist. refreshSelection re-reads the stored lifetime and selects it without saving.
 */
package ch.privately.application.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import ch.privately.application.R;
import ch.privately.application.data.ContentLifetime;
import ch.privately.application.uc.share.SharingSettings;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.List;

public class ContentLifetimeWidget extends ChooserBaseWidget  {

	List<ContentLifetime> lifetimes;
	SharingSettings store;
	ContentLifetime selectedLifetime;

	private StateChangeListener lifetimeListener = new StateChangeListener() {
		public void onStateChanged(int id, boolean updatePreferences ) {
			// Indices above 2 match no case and leave the previous selectedLifetime unchanged.
			switch(id) {
			case 0: 
				selectedLifetime = lifetimes.get(0); 
				break;
			case 1: 
				selectedLifetime = lifetimes.get(1); 
				break;
			case 2: 
				selectedLifetime = lifetimes.get(2); 
				break;
			}
			
			if (updatePreferences) {
				store.saveLifetime(selectedLifetime, getContext());
			}
		}
	};
	
	public ContentLifetimeWidget(Context context) {
		super(context);
		init();
	}
	
	public ContentLifetimeWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}


	private void init() {
    	store = SharingSettings.INSTANCE;
        lifetimes = store.getLifetimes();
    	super.setOptions( Lists.transform(lifetimes, new Function<ContentLifetime, Integer>() {
    		@Override
    		public Integer apply(ContentLifetime lifetime) { 
    			return lifetime.getNameId();
			}
    	}).toArray(new Integer[0]) , R.string.widget_contentlifetime_label);
    	// Index 0 is selected first without saving, so selectedLifetime starts as the first list
    	// entry.
    	super.setListener(lifetimeListener, 0, false);
	}
	
	public void refreshSelection() {
		ContentLifetime readTTL = store.getLifetime();
    	int i = 0;
    	// Linear search by equals. If no entry matches, i ends at the list size; with 3 lifetimes,
    	// selectOption(3) checks no button and keeps the old selection.
    	for (ContentLifetime lt : lifetimes) {
    		if (lt.equals(readTTL))
    			break;
    		else
    			++i;
    	}
    	selectOption(i, false);
	}

	public ContentLifetime getSelectedContentLifetime() {
		return selectedLifetime;
	}


}
