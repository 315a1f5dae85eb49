/*
 * Lets the user pick Facebook friends from a filterable multi-choice list and reports selection
 * and list changes to a CommentsListener. setup must run first: it stores the activity and
 * callback. It then either requests friends asynchronously or, when offline, builds an empty
 * adapter, and finally binds the list click and search-text listeners. Friends arrive in a
 * FriendsListener callback that sorts them, builds a new ShareFriendsAdapter and attaches it to
 * the list, so the adapter field is replaced on each load. The selections made by taps are read
 * back with getSelectedFriends.
 */
package ch.privately.application.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import ch.privately.application.R;
import ch.privately.application.uc.share.SharingSettings;
import ch.privately.application.uc.share.ShareFriendsAdapter;
import ch.privately.social_network.data.SocialContact;
import ch.privately.social_network.facebook.FacebookHelper;
import ch.privately.social_network.facebook.FriendsListener;
import ch.privately.util.NetworkUtils;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FacebookFriendsChooserWidget extends RadioGroup {
	Activity activity;
	ListView friendsList;
	ShareFriendsAdapter adapter;
	CommentsListener callback;
	/**
	 * Shared by every instance, it counts consecutive empty friend results so that login is
	 * retried once. Example: results empty, empty, non-empty give counts 1, 2, 0, and login is
	 * started only on the first empty result.
	 */
	static int emptyResultCount = 0;

	public FacebookFriendsChooserWidget(Context context) {
		super(context);
		inflateLayout();
	}

	public FacebookFriendsChooserWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout();
	}

	private void inflateLayout() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.widget_facebook_friends_chooser, this);
	}

	/**
	 * With loadFriends false and a network present, no request is made and adapter stays null,
	 * which the text watcher checks for.
	 */
	public void setup(Activity activity, CommentsListener callback,
			boolean loadFriends) {
		this.activity = activity;
		this.callback = callback;

		View searchList = findViewById(R.id.fb_friends_search_list);
		View noNetView = findViewById(R.id.fb_no_net);
		searchList.setVisibility(View.VISIBLE);
		noNetView.setVisibility(View.GONE);

		// Without a network no friends request is made. An adapter with the list from Lists.newArrayList() is
		// still built, so the selection and filter code has one to use.
		if (NetworkUtils.isNetworkAvailable(getContext())) {
			if (loadFriends) {
				loadFriends();
			}
		} else {
			adapter = createAdapter(activity, Lists.<SocialContact>newArrayList());
			callback.onRefresh();
		}

		bindViews();
	}

	/**
	 * Clears every selection and reports a count of 0; an adapter must already exist, either from
	 * setup when offline or from a finished load.
	 */
	public void reload() {
		adapter.clearSelection();
		callback.onPositionSelected(0);
	}

	@Override
	protected void onSizeChanged(int newWidth, int newHeight, int oldWidth,
			int oldHeight) {
		// An old height of 0 marks the first layout rather than a resize, so no range change is
		// reported then.
		if (oldHeight != 0) {
			callback.onRangeChanged(newHeight, oldHeight);
		}
	}

	private void bindViews() {
		friendsList = (ListView) findViewById(R.id.fb_friends_search_list);
		friendsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		friendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The adapter tracks the selection; after each toggle the new total is sent, e.g.
				// tapping a third friend reports 3.
				adapter.toggleSelection(view, pos);
				callback.onPositionSelected(adapter.countSelected());
			}
		});

		EditText filterInput = (EditText) findViewById(R.id.fb_friends_search_input);
		filterInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				// Typing before the first load finishes is ignored, since there is no adapter yet
				// to filter.
				if (adapter != null) {
					// When user changed the Text
					adapter.getFilter().filter(cs);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

	}

	public List<SocialContact> getSelectedFriends() {
		// Returns null, not an empty list, when no adapter has been built.
		return adapter == null ? null : adapter.getSelectedContacts();
	}

	private void loadFriends() {
		List<SocialContact> displayList = new ArrayList<SocialContact>();
		// The contacts from the shared SharingSettings are passed to the Facebook loader along
		// with an empty display list.
		List<SocialContact> shareList = SharingSettings.INSTANCE
				.getContacts();
		FacebookHelper.loadFriends(activity, displayList, shareList,
				new FriendsListener() {
					@Override
					public void onFriendsLoaded(final List<SocialContact> items) {
						// Sorted by SocialContact's natural order before the adapter is built.
						Collections.sort(items);
						adapter = createAdapter(activity, items);
						friendsList.setAdapter(adapter);
						callback.onPositionSelected(adapter.countSelected());
						callback.onItemRemoved(items.size());
						if (items.size() == 0) {
							// retry logging in only once
							if (emptyResultCount < 1) {
								FacebookHelper.logIn(activity);
							}
							emptyResultCount++;
						} else {
							emptyResultCount = 0;
						}
					}

					@Override
					public void onError(String message) {
						// A failed load builds no adapter; the listener is only asked to refresh.
						callback.onRefresh();
					}
				});
	}

	final ShareFriendsAdapter createAdapter(Context context,
			List<SocialContact> items) {
		return new ShareFriendsAdapter(context, items);
	}
}
