/*
 * Filters the adapter's full contact list by a case-insensitive substring of each display name,
 * and an empty query keeps every contact. performFiltering builds the new list, and publishResults
 * either swaps it into filteredContacts and refreshes the view, or, when nothing matches, only
 * invalidates the adapter and leaves filteredContacts as it was.
 */
package ch.privately.application.uc.share;

import android.widget.Filter;

import ch.privately.social_network.data.SocialContact;

import java.util.ArrayList;
import java.util.List;

class FriendsFilter extends Filter {

	final ShareFriendsAdapter adapter;

	FriendsFilter(ShareFriendsAdapter adapter) {
		this.adapter = adapter;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		if (results.count == 0) {
			adapter.notifyDataSetInvalidated();
		} else {
			adapter.filteredContacts = (List<SocialContact>) results.values;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();
		List<SocialContact> filteredList = new ArrayList<SocialContact>();

		String substring = constraint.toString().toLowerCase();

		for (SocialContact contact : adapter.contacts) {
			if (substring.isEmpty()
					|| contact.getDisplayName().toLowerCase()
							.contains(substring)) {
				filteredList.add(contact);
			}
		}

		results.count = filteredList.size();
		results.values = filteredList;

		return results;
	}

}
