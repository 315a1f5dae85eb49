package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.TestUsers;

/**
 * Stand-in for the two Graph API calls the app makes: the friends of the signed-in user, taken
 * from the test users, and app notifications, which are kept in POSTED. Callbacks run on the main
 * thread.
 */
public final class GraphRequest {

	/** Every object posted through newPostRequest, with its "to" path. */
	public static final List<JSONObject> POSTED = new ArrayList<>();

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken token;
	private final String graphPath;
	private final JSONObject graphObject;
	private final GraphJSONArrayCallback arrayCallback;
	private final Callback callback;

	private GraphRequest(AccessToken token, String graphPath, JSONObject graphObject,
			GraphJSONArrayCallback arrayCallback, Callback callback) {
		this.token = token;
		this.graphPath = graphPath;
		this.graphObject = graphObject;
		this.arrayCallback = arrayCallback;
		this.callback = callback;
	}

	public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
		return new GraphRequest(token, "me/friends", null, callback, null);
	}

	public static GraphRequest newPostRequest(AccessToken token, String graphPath, JSONObject graphObject, Callback callback) {
		return new GraphRequest(token, graphPath, graphObject, null, callback);
	}

	/**
	 * Returns nothing in this stub, where the SDK returns a GraphRequestAsyncTask; the response is
	 * built at once on the calling thread from the test users, with no network call, and only the
	 * callback is posted to the main thread.
	 */
	public void executeAsync() {
		final JSONObject me = token == null ? null : TestUsers.find(TestUsers.facebookUsers(), "token", token.getToken());
		final FacebookRequestError error = me == null ? new FacebookRequestError("Invalid OAuth access token.") : null;
		final JSONArray friends = new JSONArray();
		try {
			if (error == null && arrayCallback != null) {
				final JSONArray users = TestUsers.facebookUsers();
				for (int i = 0; i < users.length(); i++) {
					final JSONObject user = users.getJSONObject(i);
					if (TestUsers.areFacebookFriends(me.getString("id"), user.getString("id"))) {
						friends.put(new JSONObject().put("id", user.getString("id")).put("name", user.getString("name"))
								.put("picture", new JSONObject().put("data", new JSONObject()
										.put("url", "https://graph.facebook.com/" + user.getString("id") + "/picture"))));
					}
				}
			} else if (error == null) {
				synchronized (POSTED) {
					// A post is kept in POSTED with "to" and "from" added, not sent to Facebook.
					POSTED.add(new JSONObject(graphObject.toString()).put("to", graphPath).put("from", me.getString("id")));
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (arrayCallback != null) {
					arrayCallback.onCompleted(friends, new GraphResponse(error));
				} else if (callback != null) {
					callback.onCompleted(new GraphResponse(error));
				}
			}
		});
	}
}
