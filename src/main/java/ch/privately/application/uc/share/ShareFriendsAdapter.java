/*
 * List adapter for choosing friends. contacts is the full list and filteredContacts is the part
 * shown, which FriendsFilter replaces. Selection is stored on each SocialContact, so it survives
 * filtering, and the selection queries walk the full list. getView binds a row through a
 * FriendRowHolder kept in the row's tag, and toggleSelection later reads that tag to update the
 * row in place.
 */
package ch.privately.application.uc.share;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.privately.application.R;
import ch.privately.social_network.data.SocialContact;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple array adapter
 */
public class ShareFriendsAdapter extends ArrayAdapter {

	private Context context;

	/**
	 * One filter per adapter. It reads contacts and writes filteredContacts directly.
	 */
	private FriendsFilter filter = new FriendsFilter(this);

	List<SocialContact> contacts, filteredContacts;
	private DisplayImageOptions imageOptions;

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	public ShareFriendsAdapter(Context context, List<SocialContact> contacts) {
		super(context, R.layout.widget_friends_row_layout, contacts);
		this.contacts = contacts;
		// Both fields start as the same list, so with no filter applied every contact is shown.
		this.filteredContacts = contacts;
		this.context = context;
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
	}

	@Override
	public int getCount() {
		return filteredContacts.size();
	}

	public SocialContact getContact(int position) {
		return filteredContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions in the filtered list, so they change whenever the filter changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendRowHolder holder;

		Log.v("ConvertView", String.valueOf(position));

		// A recycled row keeps its holder in its tag, so only new rows are inflated and have their
		// views looked up.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.widget_friends_row_layout,
					null);
			holder = new FriendRowHolder(this);
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.friend_row_container);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.checkbox = (ImageView) convertView
					.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (FriendRowHolder) convertView.getTag();
		}

		SocialContact contact = filteredContacts.get(position);

		holder.name.setText(contact.getDisplayName());
		holder.checkbox.setTag(contact);

		ImageLoader.getInstance().displayImage(contact.getPhotoUrl(), holder.icon, imageOptions);

		// This writes back the contact's own state, but it resets the recycled row's checkbox and
		// background, which may still show another contact's selection.
		updateRow(contact, holder, contact.isSelected());

		return convertView;
	}

	/**
	 * v must be a row built by getView, because its tag is cast to FriendRowHolder, and position
	 * indexes the filtered list. The row is updated in place without notifyDataSetChanged.
	 */
	public void toggleSelection(View v, int position) {
		SocialContact contact = filteredContacts.get(position);

		FriendRowHolder holder = (FriendRowHolder) v.getTag();

		boolean selected = !contact.isSelected();

		updateRow(contact, holder, selected);
	}

	private void updateRow(SocialContact contact, FriendRowHolder holder,
			boolean selected) {
		contact.setSelected(selected);

		// INVISIBLE rather than GONE keeps the row layout the same whether or not the row is
		// selected.
		holder.checkbox.setVisibility(selected ? View.VISIBLE
				: View.INVISIBLE);

		holder.container.setBackgroundColor(context.getResources().getColor(
				selected ? R.color.bg_blue : R.color.white));
	}

	public List<SocialContact> getSelectedContacts() {
		List<SocialContact> selected = new ArrayList<SocialContact>();

		for (SocialContact contact : contacts) {
			if (contact.isSelected())
				selected.add(contact);
		}

		return selected;
	}

	public int countSelected() {
		int total = 0;

		for (SocialContact contact : contacts) {
			if (contact.isSelected())
				total++;
		}

		return total;
	}

	/**
	 * Clears the selection on every contact, including ones the filter hides, then redraws the
	 * visible rows.
	 */
	public void clearSelection() {
		for (SocialContact contact : contacts) {
			contact.setSelected(false);
		}

		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

}
