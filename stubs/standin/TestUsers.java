/*
 * Loads the test-users JSON from the class path once, on first use, then looks up users and
 * Facebook friendships in it.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in: the test users of the Facebook and Twitter stand-ins and of the stand-in server, read
 * from standin/test-users.json on the class path.
 */
public final class TestUsers {

	private static JSONObject users;

	private static synchronized JSONObject all() {
		if (users == null) {
			try (InputStream in = TestUsers.class.getResourceAsStream("/standin/test-users.json")) {
				users = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			} catch (IOException | JSONException e) {
				throw new IllegalStateException("Cannot read the test users", e);
			}
		}
		return users;
	}

	public static JSONArray facebookUsers() {
		return all().optJSONArray("facebook");
	}

	public static JSONObject twitter() {
		return all().optJSONObject("twitter");
	}

	public static JSONArray twitterUsers() {
		return twitter().optJSONArray("users");
	}

	/**
	 * The user of the list whose field has this value, or null.
	 */
	public static JSONObject find(JSONArray list, String field, String value) {
		for (int i = 0; i < list.length(); i++) {
			final JSONObject user = list.optJSONObject(i);
			if (user.optString(field).equals(value)) {
				return user;
			}
		}
		return null;
	}

	public static boolean areFacebookFriends(String id, String otherId) {
		final JSONObject user = find(facebookUsers(), "id", id);
		final JSONArray friends = user == null ? new JSONArray() : user.optJSONArray("friends");
		for (int i = 0; i < friends.length(); i++) {
			if (friends.optString(i).equals(otherId)) {
				return true;
			}
		}
		return false;
	}
}
