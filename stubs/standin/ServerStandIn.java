/*
 * Serves a local HTTPS imitation of the app's JSON API, keeping users, boards, images and comments
 * in memory, plus the one Twitter REST call the app makes. Every API request passes through
 * handle, which takes the object lock and checks the signed_request against the shared secret and
 * the test users before routing by method and path. Twitter requests skip that check and are
 * matched on the consumer key alone.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's server: its JSON API over HTTPS on this machine (boards, images, comments,
 * users/me) and the one Twitter REST call the app makes (users/show.json under /twitter/1.1/, with
 * the profile pictures it names). Every request is checked against the signed_request that the
 * app's DPodConnector builds; users are the test users of test-users.json. All state is in memory.
 */
public final class ServerStandIn {

	private static final class User {
		String network;
		String id;
		String name;
		final String uuid = UUID.randomUUID().toString();
		String gcmToken;
		final Set<String> downloaded = new HashSet<>();
	}

	private static final class Board {
		final String uuid = UUID.randomUUID().toString();
		String name;
		User owner;
		/** The members as sent: their source type and id. */
		final List<JSONObject> sources = new ArrayList<>();
	}

	private static final class Image {
		final String uuid = UUID.randomUUID().toString();
		Board board;
		User owner;
		/** The image as received: encrypted data, key, thumbnail, caption, expiry. */
		JSONObject received;
		int publishedAt;
		int updatedAt;
		final List<Comment> comments = new ArrayList<>();
	}

	private static final class Comment {
		final String uuid = UUID.randomUUID().toString();
		User owner;
		String text;
		int createdAt;
	}

	private static final class Reply extends Exception {
		final int status;

		Reply(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private final String secret;
	private final HttpsServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, Board> boards = new HashMap<>();
	private final Map<String, Image> images = new HashMap<>();

	private ServerStandIn(int port, String secret, String keyStore, String password) throws Exception {
		this.secret = secret;
		final KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, password.toCharArray());
		}
		final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password.toCharArray());
		final SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	/**
	 * Serves on this port of localhost with the key store's certificate, checking signatures with
	 * the shared secret.
	 */
	public static ServerStandIn start(int port, String secret, String keyStore, String password) throws Exception {
		final ServerStandIn standIn = new ServerStandIn(port, secret, keyStore, password);
		standIn.server.start();
		return standIn;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The GCM token that a user last sent with POST users/me, or null. */
	public synchronized String gcmToken(String network, String id) {
		final User user = users.get(network + ":" + id);
		return user == null ? null : user.gcmToken;
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			final String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/twitter/profile_images/")) {
				type = "image/png";
				body = profilePicture();
			} else {
				final String query = exchange.getRequestURI().getRawQuery();
				final String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				final JSONObject request = text.isEmpty() ? new JSONObject() : new JSONObject(text);
				final Object reply;
				synchronized (this) {
					if (path.startsWith("/twitter/1.1/")) {
						reply = twitter(exchange, path.substring("/twitter/1.1/".length()), query);
					} else {
						final String signed = "POST".equals(exchange.getRequestMethod())
								? request.optString("signed_request", null) : parameter(query, "signed_request");
						reply = api(exchange.getRequestMethod(), path.substring(1).split("/"), request, signedUser(signed));
					}
				}
				body = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Reply e) {
			status = e.status;
			body = error(e.getMessage());
		} catch (JSONException | NumberFormatException e) {
			status = 400;
			body = error(e.getMessage());
		} catch (RuntimeException e) {
			status = 500;
			body = error(String.valueOf(e));
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Object api(String method, String[] path, JSONObject request, User user) throws Reply, JSONException {
		final boolean since = path.length == 3 && path[1].equals("since");
		final String route = method + " " + path[0] + (since ? "/since/{}" : "")
				+ (!since && path.length > 1 ? "/{}" : "") + (!since && path.length > 2 ? "/" + path[2] : "");
		switch (route) {
			case "POST boards":
				return new JSONObject().put("board", boardJson(createBoard(request.getJSONObject("board"), user), user));
			case "GET boards/{}":
				return new JSONObject().put("board", boardJson(visibleBoard(path[1], user), user));
			case "POST boards/{}/images":
				return new JSONObject().put("image", imageJson(upload(path[1], request.getJSONObject("image"), user), false));
			case "GET images":
			case "GET images/since/{}":
				return new JSONObject().put("images", listImages(user, since ? Integer.parseInt(path[2]) : 0));
			case "GET images/{}":
				return new JSONObject().put("image", download(visibleImage(path[1], user), user));
			case "DELETE images/{}":
				images.remove(ownImage(path[1], user).uuid);
				return new JSONObject();
			case "GET images/{}/comments":
				return new JSONObject().put("comments", commentsJson(visibleImage(path[1], user)));
			case "POST images/{}/comments":
				return new JSONObject().put("comment", commentJson(addComment(visibleImage(path[1], user),
						request.getJSONObject("comment").getString("text"), user)));
			case "DELETE images/{}/comments":
				deleteComment(visibleImage(path[1], user), path.length > 3 ? path[3] : "", user);
				return new JSONObject();
			case "GET users/{}":
			case "POST users/{}":
				if (!"me".equals(path[1])) {
					throw new Reply(404, "No such user");
				}
				if (method.equals("POST")) {
					user.gcmToken = request.getJSONObject("user").optString("gcm_token", null);
				}
				return new JSONObject().put("user", meJson(user));
			default:
				throw new Reply(404, "No such call: " + route);
		}
	}

	/**
	 * The user that the signed request names, when its signature is the HMAC-SHA256 of its
	 * envelope with the shared secret and its token is the test user's.
	 */
	private User signedUser(String signedRequest) throws Reply, JSONException {
		final int dot = signedRequest == null ? -1 : signedRequest.indexOf('.');
		if (dot < 0) {
			throw new Reply(401, "No signed_request");
		}
		final String envelopeB64 = signedRequest.substring(dot + 1);
		final byte[] signature;
		try {
			final Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			signature = mac.doFinal(envelopeB64.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		final String expected = Base64.getUrlEncoder().withoutPadding().encodeToString(signature);
		if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
				signedRequest.substring(0, dot).getBytes(StandardCharsets.UTF_8))) {
			throw new Reply(401, "Bad signature");
		}
		final JSONObject envelope;
		try {
			envelope = new JSONObject(new String(Base64.getDecoder().decode(envelopeB64), StandardCharsets.UTF_8));
		} catch (IllegalArgumentException e) {
			throw new Reply(401, "Bad envelope");
		}
		final String network = envelope.has("facebook_id") ? "facebook" : "twitter";
		final JSONObject testUser = network.equals("facebook")
				? TestUsers.find(TestUsers.facebookUsers(), "id", envelope.getString("facebook_id"))
				: TestUsers.find(TestUsers.twitterUsers(), "id", envelope.optString("twitter_id"));
		final boolean tokenValid = testUser != null && (network.equals("facebook")
				? testUser.getString("token").equals(envelope.optString("access_token"))
				: testUser.getString("token").equals(envelope.optString("oauth_token"))
						&& testUser.getString("secret").equals(envelope.optString("oauth_token_secret")));
		if (!tokenValid) {
			throw new Reply(401, "Unknown user or token");
		}
		final String key = network + ":" + testUser.getString("id");
		User user = users.get(key);
		if (user == null) {
			user = new User();
			user.network = network;
			user.id = testUser.getString("id");
			user.name = testUser.getString("name");
			users.put(key, user);
		}
		return user;
	}

	private Board createBoard(JSONObject request, User owner) throws JSONException {
		final Board board = new Board();
		board.name = request.optString("name");
		board.owner = owner;
		final JSONArray members = request.optJSONArray("members");
		for (int i = 0; members != null && i < members.length(); i++) {
			board.sources.add(members.getJSONObject(i).getJSONObject("source"));
		}
		boards.put(board.uuid, board);
		return board;
	}

	private Image upload(String boardUuid, JSONObject received, User user) throws Reply, JSONException {
		final Board board = boards.get(boardUuid);
		if (board == null || board.owner != user) {
			throw new Reply(404, "No such board of yours");
		}
		final JSONObject usageRule = received.getJSONObject("usage_rule");
		usageRule.getString("co_encryption_key");
		usageRule.getInt("expire_at");
		received.getString("data");
		final Image image = new Image();
		image.board = board;
		image.owner = user;
		image.received = received;
		image.publishedAt = now();
		image.updatedAt = image.publishedAt;
		images.put(image.uuid, image);
		// The uploader has the picture already.
		user.downloaded.add(image.uuid);
		return image;
	}

	private JSONArray listImages(User user, int since) throws JSONException {
		final JSONArray list = new JSONArray();
		for (Image image : images.values()) {
			if (sees(user, image) && image.publishedAt > since) {
				list.put(imageJson(image, true));
			}
		}
		return list;
	}

	private JSONObject download(Image image, User user) throws JSONException {
		user.downloaded.add(image.uuid);
		final JSONObject usageRule = new JSONObject()
				.put("co_encryption_key", image.received.getJSONObject("usage_rule").getString("co_encryption_key"))
				.put("expire_at", expireAt(image))
				.put("luring_level", 0)
				.put("luring_type", 0)
				.put("owner", member(image.owner));
		return imageJson(image, false).put("data", image.received.getString("data")).put("usage_rule", usageRule);
	}

	private Comment addComment(Image image, String text, User user) {
		final Comment comment = new Comment();
		comment.owner = user;
		comment.text = text;
		comment.createdAt = now();
		image.comments.add(comment);
		image.updatedAt = comment.createdAt;
		return comment;
	}

	private void deleteComment(Image image, String uuid, User user) throws Reply {
		for (Comment comment : image.comments) {
			if (comment.uuid.equals(uuid)) {
				if (comment.owner != user) {
					throw new Reply(403, "Not your comment");
				}
				image.comments.remove(comment);
				image.updatedAt = now();
				return;
			}
		}
		throw new Reply(404, "No such comment");
	}

	/**
	 * A user sees their own images, those whose board names them as a Facebook friend, those for
	 * all Facebook friends of a friend, and Twitter posts (boards with no members) of any Twitter
	 * user, until they expire.
	 */
	private boolean sees(User user, Image image) {
		if (expireAt(image) <= now()) {
			return false;
		}
		if (image.owner == user) {
			return true;
		}
		if (image.board.sources.isEmpty()) {
			return user.network.equals("twitter") && image.owner.network.equals("twitter");
		}
		if (!user.network.equals("facebook") || !image.owner.network.equals("facebook")) {
			return false;
		}
		for (JSONObject source : image.board.sources) {
			if (source.optString("type").equals("facebook_friend") && source.optString("id").equals(user.id)) {
				return true;
			}
			if (source.optString("type").equals("facebook_all_friends")
					&& TestUsers.areFacebookFriends(image.owner.id, user.id)) {
				return true;
			}
		}
		return false;
	}

	private Image visibleImage(String uuid, User user) throws Reply {
		final Image image = images.get(uuid);
		if (image == null || !sees(user, image)) {
			throw new Reply(404, "No such image");
		}
		return image;
	}

	private Image ownImage(String uuid, User user) throws Reply {
		final Image image = visibleImage(uuid, user);
		if (image.owner != user) {
			throw new Reply(403, "Not your image");
		}
		return image;
	}

	private Board visibleBoard(String uuid, User user) throws Reply {
		final Board board = boards.get(uuid);
		if (board != null && board.owner == user) {
			return board;
		}
		for (Image image : images.values()) {
			if (image.board == board && sees(user, image)) {
				return board;
			}
		}
		throw new Reply(404, "No such board");
	}

	private int unread(User user, Board board) {
		int count = 0;
		for (Image image : images.values()) {
			if ((board == null || image.board == board) && sees(user, image) && !user.downloaded.contains(image.uuid)) {
				count++;
			}
		}
		return count;
	}

	private JSONObject imageJson(Image image, boolean withComments) throws JSONException {
		final JSONObject json = new JSONObject()
				.put("uuid", image.uuid)
				.put("board", new JSONObject().put("uuid", image.board.uuid).put("name", image.board.name))
				.put("caption", image.received.optString("caption"))
				.put("owner", member(image.owner))
				.put("expire_at", expireAt(image))
				.put("published_at", image.publishedAt)
				.put("updated_at", image.updatedAt);
		return withComments ? json.put("comments", commentsJson(image)) : json;
	}

	private JSONObject boardJson(Board board, User user) throws JSONException {
		final JSONArray members = new JSONArray();
		for (JSONObject source : board.sources) {
			if (source.optString("type").equals("facebook_friend")) {
				final User known = users.get("facebook:" + source.optString("id"));
				final JSONObject testUser = TestUsers.find(TestUsers.facebookUsers(), "id", source.optString("id"));
				members.put(known != null ? member(known) : new JSONObject()
						.put("facebook_id", source.optString("id"))
						.put("name", testUser == null ? null : testUser.optString("name"))
						.put("registered", false));
			}
		}
		int count = 0;
		for (Image image : images.values()) {
			count += image.board == board ? 1 : 0;
		}
		return new JSONObject()
				.put("uuid", board.uuid)
				.put("name", board.name)
				.put("members", members)
				.put("owner", member(board.owner))
				.put("images_count", count)
				.put("images_not_downloaded", unread(user, board))
				.put("activated", true);
	}

	private JSONArray commentsJson(Image image) throws JSONException {
		final JSONArray list = new JSONArray();
		for (Comment comment : image.comments) {
			list.put(commentJson(comment));
		}
		return list;
	}

	private JSONObject commentJson(Comment comment) throws JSONException {
		return new JSONObject()
				.put("uuid", comment.uuid)
				.put("owner", member(comment.owner))
				.put("text", comment.text)
				.put("created_at", comment.createdAt);
	}

	private JSONObject meJson(User user) throws JSONException {
		final JSONArray owned = new JSONArray();
		for (Board board : boards.values()) {
			if (board.owner == user) {
				owned.put(new JSONObject().put("uuid", board.uuid).put("name", board.name));
			}
		}
		return new JSONObject()
				.put("uuid", user.uuid)
				.put("name", user.name)
				.put("images_not_downloaded", unread(user, null))
				.put("boards", owned);
	}

	private static JSONObject member(User user) throws JSONException {
		return new JSONObject()
				.put("uuid", user.uuid)
				.put("name", user.name)
				.put("registered", true)
				.put(user.network + "_id", user.id);
	}

	/**
	 * GET users/show.json of the Twitter REST API, for a request signed with the app's consumer key.
	 */
	private Object twitter(HttpExchange exchange, String call, String query) throws Reply, JSONException {
		// Only the presence of the consumer key in the Authorization header is checked, with no
		// OAuth signature, nonce or timestamp, unlike Twitter, which verifies the OAuth 1.0a
		// signature of each request.
		final String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		final String consumerKey = TestUsers.twitter().getString("consumer_key");
		if (authorization == null || !authorization.contains("oauth_consumer_key=\"" + consumerKey + "\"")) {
			throw new Reply(401, "Bad consumer key");
		}
		// Users are looked up by user_id only and a screen_name parameter is ignored, unlike
		// Twitter's users/show.json, which accepts either.
		final JSONObject user = TestUsers.find(TestUsers.twitterUsers(), "id", parameter(query, "user_id"));
		if (!call.equals("users/show.json") || user == null) {
			// Failures come back as one error string in this stub, unlike Twitter, which answers
			// with an errors array of codes and messages.
			throw new Reply(404, "No such user");
		}
		// The picture URL points back at this server, and profile_image_url is https like
		// profile_image_url_https, whereas Twitter gives a plain http URL in the first field.
		final String picture = "https://" + exchange.getRequestHeaders().getFirst("Host")
				+ "/twitter/profile_images/" + user.getLong("id") + ".png";
		// Only these six fields are returned, unlike Twitter, whose user object carries many more,
		// such as description and followers_count.
		return new JSONObject()
				.put("id", user.getLong("id"))
				.put("id_str", user.getString("id"))
				.put("name", user.getString("name"))
				.put("screen_name", user.getString("screen_name"))
				.put("profile_image_url", picture)
				.put("profile_image_url_https", picture);
	}

	private static byte[] profilePicture() throws IOException {
		// Every path under profile_images gives the same picture whatever user id it names, unlike
		// Twitter, which serves each user's own image.
		try (InputStream in = ServerStandIn.class.getResourceAsStream("/standin/profile.png")) {
			return in.readAllBytes();
		}
	}

	/** A parameter of the raw query, as sent (not URL-decoded). */
	private static String parameter(String query, String name) {
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return null;
	}

	private static int expireAt(Image image) {
		return image.received.optJSONObject("usage_rule").optInt("expire_at");
	}

	private static int now() {
		return (int) (new Date().getTime() / 1000L);
	}

	private static byte[] error(String message) {
		return ("{\"error\":" + JSONObject.quote(message) + "}").getBytes(StandardCharsets.UTF_8);
	}
}
