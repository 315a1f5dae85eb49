/*
 * Keeps the Facebook and Twitter accounts, answers identity and connection queries, and reacts to
 * login changes over EventBus. The constructor registers the enum instance, so it subscribes on
 * first use of INSTANCE. init must then load both accounts, because the query methods dereference
 * them. Changes to Twitter clear the feed cache and post a ToggleEvent, which this class also
 * receives and turns into a NetworkEvent on disconnect.
 */
package ch.privately.application.sharing;

import android.content.Context;

import ch.privately.application.R;
import ch.privately.application.events.NetworkEvent;
import ch.privately.application.events.SignalEvent;
import ch.privately.application.events.ToggleEvent;
import ch.privately.application.feed.CacheManager;
import ch.privately.application.preferences.SharingPreferences;
import ch.privately.application.gcm.GcmManager;
import ch.privately.social_network.FacebookAccount;
import ch.privately.social_network.SocialNetworkAccount;
import ch.privately.social_network.TwitterAccount;
import ch.privately.social_network.twitter.TwitterSession;
import ch.privately.social_network.data.SocialNetwork;
import ch.privately.social_network.facebook.FacebookHelper;

import com.google.common.collect.ImmutableList;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public enum SocialNetworkManager {
	INSTANCE;

	private FacebookAccount facebookAccount;
	private TwitterAccount twitterAccount;
	private Context context;

	SocialNetworkManager() {
		EventBus.getDefault().register(this);
	}

	public void init(Context context) {
		this.context = context;
		facebookAccount = FacebookAccount.load(context);
		twitterAccount = TwitterAccount.load(context);
		TwitterSession.INSTANCE.setUser(twitterAccount);
	}

	public String getMeLabel() {
		return context.getResources().getString(R.string.generic_me_label);
	}

	public void setFacebook(FacebookAccount accountData) {
		facebookAccount = accountData;
		accountData.save(context);
	}

	public void setTwitter(TwitterAccount accountData) {
		twitterAccount = accountData;
		accountData.save(context);
		CacheManager.INSTANCE.clearAll();
		ToggleEvent.post(this, true);
	}

	public TwitterAccount getTwitter() {
		return twitterAccount;
	}

	public void disconnectTwitter() {
		twitterAccount.clear(context);
		// The field is refilled from load after clear rather than set to null.
		twitterAccount = TwitterAccount.load(context);
		CacheManager.INSTANCE.clearAll();
		ToggleEvent.post(this, false);
	}

	public void disconnectFacebook() {
		facebookAccount.clear(context);
		facebookAccount = FacebookAccount.load(context);
		// Also empties the stored friends list in SharingPreferences.
		SharingPreferences.setFriends(context, ImmutableList.of());
	}

	public SocialNetworkAccount getAccount(SocialNetwork snType) {
		switch (snType) {
			case FACEBOOK:
				return facebookAccount;
			case TWITTER:
				return twitterAccount;
			default:
				Assert.fail();
				return null;
		}
	}

	public String getAccountId(SocialNetwork snType) {
		// Networks other than the two handled return null, and isSameAccount then gives false.
		String accountId = null;
		switch (snType) {
			case FACEBOOK:
				accountId = facebookAccount.getStoredUserId();
				break;
			case TWITTER:
				accountId = twitterAccount.getUserIdString();
				break;
		}
		return accountId;
	}

	public boolean isSameAccount(SocialNetwork snType, String theirSocialId) {
		String myAccountId = getAccountId(snType);
		// False when either id is null, so two unknown ids never count as the same account.
		return myAccountId != null && theirSocialId != null && myAccountId.equals(theirSocialId);
	}

	public List<SocialNetwork> getConnectedNetworks() {
		// Order is fixed: Facebook before Twitter.
		List<SocialNetwork> connectedNetworks = new ArrayList<>();
		if (isFacebookConnected()) {
			connectedNetworks.add(SocialNetwork.FACEBOOK);
		}
		if (isTwitterConnected()) {
			connectedNetworks.add(SocialNetwork.TWITTER);
		}
		return connectedNetworks;
	}

	public boolean isTwitterConnected() {
		return twitterAccount.isValid();
	}

	public boolean isFacebookConnected() {
		return facebookAccount.isLoggedIn();
	}

	public Long getTwitterId() {
		return twitterAccount.getTwitterUserId();
	}

	/**
	 * EventBus calls onEvent methods by name. After letting the event act on this manager, the
	 * Facebook state is taken from FacebookHelper. A login stores a fresh account and, if it
	 * counts as logged in, resends the stored identity via GcmManager; otherwise Facebook is
	 * disconnected, the cache cleared and a NetworkEvent posted.
	 */
	public void onEvent(SignalEvent event) {
		event.onReceive(this);
		if (FacebookHelper.isLoggedIn()) {
			setFacebook(new FacebookAccount(FacebookHelper.getUserId(), FacebookHelper.getToken()));
			if (isFacebookConnected()) {
				GcmManager.INSTANCE.sendStoredIdentity();
			}
		} else {
			GcmManager.INSTANCE.requestMe();
			disconnectFacebook();
			CacheManager.INSTANCE.clearAll();
			NetworkEvent.post(this, SocialNetwork.FACEBOOK);
		}
	}

	public void onEvent(ToggleEvent event) {
		// Only disconnects matter: ToggleEvent false from disconnectTwitter becomes a NetworkEvent
		// for Twitter.
		if (!event.isActive()) {
			NetworkEvent.post(this, SocialNetwork.TWITTER);
		}
	}
}
