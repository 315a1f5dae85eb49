/*
 * Robolectric tests of the API classes against the StandIns server; they switch the signed-in user
 * between calls to check visibility and ownership rules. Feed results arrive as ItemListEvent and
 * failures as NetworkErrorsEvent on the default EventBus, which each test registers on before it
 * runs. Helpers wrap the callback-style API classes so that each call's result or error can be
 * awaited and returned. Posts carry captions, so a refresh can map captions back to post uuids.
 */
package ch.privately.application;

import static ch.privately.application.StandIns.callback;
import static ch.privately.application.StandIns.friend;
import static ch.privately.application.StandIns.post;
import static ch.privately.application.StandIns.signInFacebook;
import static ch.privately.application.StandIns.signInTwitter;
import static ch.privately.application.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import ch.privately.application.api.ApiClient;
import ch.privately.application.api.BitmapLoader;
import ch.privately.application.api.CommentAddPrimitive;
import ch.privately.application.api.CommentDeleter;
import ch.privately.application.api.CommentsLoader;
import ch.privately.application.api.GcmRegIdSyncPrimitive;
import ch.privately.application.api.ImageDeleter;
import ch.privately.application.api.MembersLoader;
import ch.privately.application.api.UnreadCounter;
import ch.privately.application.data.CommentInfo;
import ch.privately.application.dpod_app_request.Comment;
import ch.privately.application.dpod_app_request.CommentAddRequest;
import ch.privately.application.dpod_app_request.Member;
import ch.privately.application.dpod_app_request.MeRequest;
import ch.privately.application.events.ItemListEvent;
import ch.privately.application.events.NetworkErrorsEvent;
import ch.privately.application.feed.CacheManager;
import ch.privately.application.feed.PostsManager;
import ch.privately.application.notification.NotificationFollowedActivity;
import ch.privately.dpod.async.ResultCallback;
import ch.privately.social_network.data.SocialContact;
import ch.privately.social_network.data.SocialNetwork;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The server API jobs, through the app's own API classes against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    @Rule
    public final StandIns standIns = new StandIns();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * volatile because events may be delivered on a background thread while the test thread polls
     * these fields.
     */
    private volatile List<String> listed;
    private volatile NetworkErrorsEvent errors;

    public void onEvent(ItemListEvent event) {
        // Copied so that later changes to the event's list cannot alter what the test reads.
        listed = new ArrayList<>(event.getItems());
    }

    public void onEvent(NetworkErrorsEvent event) {
        errors = event;
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
        // Loads the stored posts into PostsManager before each test, so every refresh starts from
        // the persisted state.
        PostsManager.INSTANCE.loadFromPrefs();
    }

    @After
    public void stopListening() {
        // The default EventBus is process-wide, so without this an earlier test instance would
        // keep receiving events.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void feedFetchListsTheVisiblePostsNewestFirst() throws Exception {
        signInFacebook("100001");
        post("to all friends", 3600, SocialContact.makeAllFbFriends(app));
        // Sleeping over a second makes the two posts' times differ, which gives the newest-first
        // order a defined result.
        Thread.sleep(1100);
        post("to Chloe", 3600, friend("100003"));
        // A negative lifetime creates a post that has already expired, and it must not be listed.
        post("expired", -60, SocialContact.makeAllFbFriends(app));

        // User 100001 sees both live posts, newest first, and the expired one is absent.
        assertEquals(Arrays.asList("to Chloe", "to all friends"), refreshCaptions());
        signInFacebook("100002");
        // User 100002 sees only the post to all friends, not the one addressed to 100003.
        assertEquals(Collections.singletonList("to all friends"), refreshCaptions());
    }

    @Test
    public void feedFetchSkipsARefusedNetworkAndReportsAnUnreachableServer() throws Exception {
        signInTwitter(2002);
        post("tweet", 3600, SocialContact.makeAllTwitterFollowers(app));
        signInTwitter(2001);
        // Twitter user 2002 has posted to followers; now 2001 is signed in on Twitter and Facebook
        // has a token the server refuses.
        signInFacebook("100001", "expired-token");

        // The refused Facebook fetch is skipped without failing the refresh, which leaves only the
        // tweet.
        assertEquals(Collections.singletonList("tweet"), refreshCaptions());

        standIns.server.stop();
        PostsManager.INSTANCE.refreshAll();
        waitFor(() -> errors != null);
        // With the server stopped, both networks fail and give two errors, while the post listed
        // earlier stays in PostsManager.
        assertEquals(2, errors.getErrors().size());
        assertEquals(1, PostsManager.INSTANCE.getPostUuids().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theRecipientDownloadsAndDecryptsThePostedImage() throws Exception {
        // BitmapLoader scales to the screen width that the first activity measures.
        Robolectric.buildActivity(NotificationFollowedActivity.class).create();
        signInFacebook("100001");
        final Bitmap sent = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        sent.eraseColor(Color.RED);
        // The right half is blue over a red image, so the checks at a quarter and three quarters
        // of the width land clearly inside each half.
        for (int x = 30; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                sent.setPixel(x, y, Color.BLUE);
            }
        }
        post("to Bruno", 3600, friend("100002"));
        post(sent, "picture", 3600, friend("100002"));
        // Two posts to 100002 give the sender two boards and the recipient two unread items.
        assertEquals(2, new ApiClient(app, SocialNetwork.FACEBOOK).getMe().user.boards.length);

        signInFacebook("100002");
        assertEquals(2, unreadCount());
        final String uuid = refreshUuid("picture");
        final AtomicReference<Bitmap> received = new AtomicReference<>();
        BitmapLoader.loadBitmap(app, SocialNetwork.FACEBOOK, uuid, new StandIns.Result<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                received.set(bitmap);
            }
        });
        waitFor(() -> received.get() != null);

        final Bitmap bitmap = received.get();
        // The 60 by 40 source has a ratio of 1.5, and scaling must keep it within 0.05.
        assertEquals(1.5, bitmap.getWidth() / (double) bitmap.getHeight(), 0.05);
        assertSameColor(Color.RED, bitmap.getPixel(bitmap.getWidth() / 4, bitmap.getHeight() / 2));
        assertSameColor(Color.BLUE, bitmap.getPixel(bitmap.getWidth() * 3 / 4, bitmap.getHeight() / 2));
        // Downloading the image marks it read, which drops the unread count from 2 to 1.
        assertEquals(1, unreadCount());
    }

    @Test
    public void commentsAreAddedListedOldestFirstAndDeletedByTheirOwner() throws Exception {
        signInFacebook("100001");
        post("to Bruno", 3600, friend("100002"));
        signInFacebook("100002");
        final String uuid = refreshUuid("to Bruno");
        final String brunos = addComment(uuid, "first");
        signInFacebook("100001");
        final String alices = addComment(uuid, "second");
        // Comments by 100002 and then 100001 come back in that order, oldest first.
        assertEquals(Arrays.asList("first", "second"), comments(uuid));

        final Member[][] members = new Member[1][];
        MembersLoader.loadMembers(app, SocialNetwork.FACEBOOK, uuid,
                PostsManager.INSTANCE.getPost(uuid).board.uuid, new StandIns.Result<Member[]>() {
                    @Override
                    public void onSuccess(Member[] result) {
                        members[0] = result;
                    }
                });
        waitFor(() -> members[0] != null);
        assertEquals(1, members[0].length);
        // The member list holds only the recipient 100002, not the author 100001.
        assertEquals("100002", members[0][0].getSocialId());

        signInFacebook("100002");
        final CommentDeleter deleter = new CommentDeleter(app, SocialNetwork.FACEBOOK);
        // 100002 may not delete the comment by 100001, so the callback gets an Exception; deleting
        // their own comment succeeds with true.
        assertTrue(outcome(callback -> deleter.deleteCommentAsync(uuid, alices, callback)) instanceof Exception);
        assertEquals(true, outcome(callback -> deleter.deleteCommentAsync(uuid, brunos, callback)));
        assertEquals(Collections.singletonList("second"), comments(uuid));
    }

    @Test
    public void onlyTheOwnerDeletesAnImageAndTheTokenIsStored() throws Exception {
        signInFacebook("100001");
        post("mine", 3600, SocialContact.makeAllFbFriends(app));
        final String uuid = refreshUuid("mine");
        CacheManager.INSTANCE.putBitmap(uuid, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

        signInFacebook("100003");
        final ImageDeleter chloes = new ImageDeleter(app, SocialNetwork.FACEBOOK);
        // User 100003 is refused; only the owner 100001 can delete, and that deletion also drops
        // the bitmap cached under the post uuid.
        assertTrue(outcome(callback -> chloes.deleteImageAsync(uuid, callback)) instanceof Exception);
        signInFacebook("100001");
        final ImageDeleter alices = new ImageDeleter(app, SocialNetwork.FACEBOOK);
        assertEquals(true, outcome(callback -> alices.deleteImageAsync(uuid, callback)));
        assertNull(CacheManager.INSTANCE.getBitmap(uuid));
        assertEquals(0, new ApiClient(app, SocialNetwork.FACEBOOK).getImages(null, 0).images.length);

        // A null callback still lets the token reach the server, and waitFor polls until the
        // server stores it for 100001.
        new GcmRegIdSyncPrimitive(app, SocialNetwork.FACEBOOK).syncToken(new MeRequest("gcm-token-1"), null);
        waitFor(() -> "gcm-token-1".equals(standIns.server.gcmToken("facebook", "100001")));
    }

    private static void assertSameColor(int expected, int actual) {
        // Each channel may differ by up to 40: an expected red of 255 accepts any value from 215
        // upward.
        assertEquals(Color.red(expected), Color.red(actual), 40);
        assertEquals(Color.green(expected), Color.green(actual), 40);
        assertEquals(Color.blue(expected), Color.blue(actual), 40);
    }

    private List<String> refreshCaptions() throws Exception {
        // Clearing listed first means waitFor sees only the event from this refresh.
        listed = null;
        PostsManager.INSTANCE.refreshAll();
        waitFor(() -> listed != null);
        final List<String> captions = new ArrayList<>();
        for (String uuid : listed) {
            captions.add(PostsManager.INSTANCE.getPost(uuid).getCaption());
        }
        return captions;
    }

    private String refreshUuid(String caption) throws Exception {
        // indexOf gives -1 for a caption that is missing, and listed.get(-1) then throws, which
        // fails the test.
        final int index = refreshCaptions().indexOf(caption);
        return listed.get(index);
    }

    private int unreadCount() throws Exception {
        final UnreadCounter counter = new UnreadCounter(app, SocialNetwork.FACEBOOK);
        // The unboxing cast assumes success; an error outcome is an Exception, and the cast would
        // throw ClassCastException.
        return (Integer) outcome(callback -> counter.loadUnreadCount(SocialNetwork.FACEBOOK, callback));
    }

    private String addComment(String uuid, String text) throws Exception {
        final CommentAddPrimitive adder = new CommentAddPrimitive(app, SocialNetwork.FACEBOOK);
        return ((Comment) outcome(callback -> adder.addComment(new CommentAddRequest(text), uuid, callback))).uuid;
    }

    private List<String> comments(String uuid) throws Exception {
        final List<String> texts = new ArrayList<>();
        // A one-element array lets the anonymous callback set a flag that the enclosing method can
        // read.
        final boolean[] done = {false};
        CommentsLoader.loadComments(app, SocialNetwork.FACEBOOK, uuid, null,
                new StandIns.Result<List<CommentInfo>>() {
                    @Override
                    public void onSuccess(List<CommentInfo> result) {
                        for (CommentInfo comment : result) {
                            texts.add(comment.getComment());
                        }
                        done[0] = true;
                    }
                });
        waitFor(() -> done[0]);
        return texts;
    }

    /** Runs an async call with a callback; the outcome is its result or its error. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object outcome(Consumer<ResultCallback> call) throws Exception {
        final AtomicReference<Object> outcome = new AtomicReference<>();
        call.accept(callback(outcome));
        // Either outcome is non-null, so the wait ends on success and on error alike; a callback
        // that delivered null would never end it.
        waitFor(() -> outcome.get() != null);
        return outcome.get();
    }
}
