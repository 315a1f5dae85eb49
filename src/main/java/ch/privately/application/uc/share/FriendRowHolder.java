/*
 * Holds one friend row's views so ShareFriendsAdapter.getView can reuse them through the row
 * view's tag without looking them up again.
 */
package ch.privately.application.uc.share;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class FriendRowHolder {

	final ShareFriendsAdapter adapter;

	FriendRowHolder(ShareFriendsAdapter adapter) {
		this.adapter = adapter;
	}

	TextView name;
	ImageView icon;
	ImageView checkbox;
	LinearLayout container;

}
