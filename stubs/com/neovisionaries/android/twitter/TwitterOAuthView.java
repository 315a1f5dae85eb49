package com.neovisionaries.android.twitter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.TestUsers;

import twitter4j.auth.AccessToken;

/**
 * Stand-in for the Twitter OAuth web view: instead of Twitter's page it lists the Twitter test
 * users; choosing one ends with that user's access token. A consumer key or secret other than
 * the stand-in's fails with REQUEST_TOKEN_ERROR, and the last row cancels.
 */
public class TwitterOAuthView extends FrameLayout {

	public enum Result {
		SUCCESS, CANCELLATION, REQUEST_TOKEN_ERROR, AUTHORIZATION_ERROR, ACCESS_TOKEN_ERROR
	}

	public interface Listener {
		void onSuccess(TwitterOAuthView view, AccessToken accessToken);
		void onFailure(TwitterOAuthView view, Result result);
	}

	public TwitterOAuthView(Context context) {
		super(context);
	}

	public void setDebugEnabled(boolean enabled) {
	}

	public void start(String consumerKey, String consumerSecret, String callbackUrl, boolean dummyCallbackUrl,
			final Listener listener) {
		final JSONObject twitter = TestUsers.twitter();
		// The keys are compared with the test settings here, where the library would ask Twitter
		// for a request token.
		if (!twitter.optString("consumer_key").equals(consumerKey)
				|| !twitter.optString("consumer_secret").equals(consumerSecret)) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onFailure(TwitterOAuthView.this, Result.REQUEST_TOKEN_ERROR);
				}
			});
			return;
		}
		final JSONArray users = TestUsers.twitterUsers();
		final List<String> rows = new ArrayList<>();
		for (int i = 0; i < users.length(); i++) {
			rows.add("@" + users.optJSONObject(i).optString("screen_name"));
		}
		rows.add("Cancel");
		final ListView list = new ListView(getContext());
		list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == users.length()) {
					listener.onFailure(TwitterOAuthView.this, Result.CANCELLATION);
					return;
				}
				final JSONObject user = users.optJSONObject(position);
				final String screenName = user.optString("screen_name");
				// The token is built here from the test user's fields, with no access-token
				// request to Twitter.
				listener.onSuccess(TwitterOAuthView.this,
						new AccessToken(user.optString("token"), user.optString("secret"), user.optLong("id")) {
							@Override
							public String getScreenName() {
								return screenName;
							}
						});
			}
		});
		addView(list);
	}
}
