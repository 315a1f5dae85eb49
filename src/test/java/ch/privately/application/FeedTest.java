/*
 * Each test seeds the server with accounts, posts and comments through the StandIns helpers and
 * ApiClient, then opens the feed as the app starts it. It waits with waitFor until the list, the
 * caches and the images settle. The tests read the rows back through rows and texts, or act on
 * them with clicks, menu items, touch events and scroll calls. Outcomes are checked on the screen,
 * in the recorded started intents and dialogs, in CacheManager and on the server. The feed and
 * list fields are set by openFeed, so every test must call it before using them.
 */
package ch.privately.application;

import static ch.privately.application.StandIns.asFacebookUser;
import static ch.privately.application.StandIns.friend;
import static ch.privately.application.StandIns.post;
import static ch.privately.application.StandIns.signInFacebook;
import static ch.privately.application.StandIns.texts;
import static ch.privately.application.StandIns.uuidOf;
import static ch.privately.application.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.privately.application.api.ApiClient;
import ch.privately.application.dpod_app_request.BoardRequest;
import ch.privately.application.dpod_app_request.CommentAddRequest;
import ch.privately.application.feed.CacheManager;
import ch.privately.application.feed.PostsManager;
import ch.privately.application.uc.comment.CommentActivity;
import ch.privately.application.uc.feed.FeedAlertManager;
import ch.privately.application.uc.photo_view.PhotoFullscreenActivity;
import ch.privately.application.uc.settings.SettingsDebugActivity;
import ch.privately.application.uc.walkthrough.Walkthrough2Activity;
import ch.privately.application.ui.activity.MainActivity;
import ch.privately.social_network.data.SocialContact;
import ch.privately.social_network.data.SocialNetwork;

import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The feed screen, as the app starts it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class FeedTest {

    /**
     * Seconds in a day, since post ages are given in seconds. For example, 3 * DAYS is 259200
     * seconds, shown as 3d.
     */
    private static final int DAYS = 24 * 3600;

    @Rule
    public final StandIns standIns = new StandIns();

    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity feed;
    private ListView list;

    @Test
    public void eachPostShowsItsRowNewestFirst() throws Exception {
        signInFacebook("100001");
        // Post by user 100002, addressed only to 100001.
        asFacebookUser("100002", () -> post("from Bruno", 3 * DAYS, friend("100001")));
        // Waiting over a second gives the next post a later creation time, so the newest-first
        // order is fixed.
        Thread.sleep(1100);
        // The own post goes to two friends, which is why its row shows a recipients line.
        post("mine", 3 * DAYS, friend("100002"), friend("100003"));
        final String mine = uuidOf("mine");
        // One comment by 100002 and then one of the user's own. The row shows the latest one and
        // folds the other into "1 more comment".
        asFacebookUser("100002", () -> new ApiClient(app, SocialNetwork.FACEBOOK).addComment(new CommentAddRequest("nice"), mine));
        new ApiClient(app, SocialNetwork.FACEBOOK).addComment(new CommentAddRequest("thanks"), mine);

        final String fromBruno = uuidOf("from Bruno");
        openFeed();
        // The wait covers both images, the shown recipients line and the cached recipients of the
        // other post. Asserting any earlier could catch a row still bound with placeholders.
        waitFor(() -> rows().size() == 2 && texts(rows().get(0)).contains("me thanks  delete") && imageShown(0) && imageShown(1)
                && rows().get(0).findViewById(R.id.to).isShown() && CacheManager.INSTANCE.getRecipients(fromBruno) != null);
        // Bruno's row is bound again with its members.
        shadowOf(Looper.getMainLooper()).idle();

        final View own = rows().get(0);
        final List<String> ownTexts = texts(own);
        assertEquals("me", ownTexts.get(0));
        // A post of 3 * DAYS seconds shows its age as 3d.
        assertEquals("3d", ownTexts.get(1));
        assertTrue(ownTexts.contains("1 more comment"));
        assertFalse(ownTexts.contains("me mine"));
        assertTrue(own.findViewById(R.id.to).isShown());
        // Only the user's own posts offer deletion; the other row's button is GONE.
        assertEquals(View.VISIBLE, own.findViewById(R.id.delete_button).getVisibility());

        final View brunos = rows().get(1);
        assertEquals("Bruno Example", texts(brunos).get(0));
        assertTrue(texts(brunos).contains("Bruno Example from Bruno"));
        // Alice is its only recipient: no recipients line.
        assertFalse(brunos.findViewById(R.id.container).isShown());
        assertEquals(View.GONE, brunos.findViewById(R.id.delete_button).getVisibility());
    }

    @Test
    public void aRowOpensItsPhotoAndItsCommentScreen() throws Exception {
        signInFacebook("100001");
        // A post to all friends is labelled "to all friends" instead of listing members.
        post("mine", DAYS, SocialContact.makeAllFbFriends(app));
        openFeed();
        waitFor(() -> rows().size() == 1 && imageShown(0) && texts(rows().get(0)).contains("to all friends"));

        rows().get(0).findViewById(R.id.image).performClick();
        // Each click records one intent, and nextStarted removes them in order: first the photo,
        // then the comment screen.
        assertEquals(PhotoFullscreenActivity.class.getName(), nextStarted().getComponent().getClassName());
        rows().get(0).findViewById(R.id.comment_button).performClick();
        final Intent comment = nextStarted();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        // The comment screen receives the uuid of the post whose row was tapped.
        assertEquals(uuidOf("mine"), comment.getStringExtra(CommentActivity.EXTRA_POST_UUID));
    }

    @Test
    public void anOwnPostIsDeletedOnceConfirmed() throws Exception {
        signInFacebook("100001");
        post("mine", DAYS, SocialContact.makeAllFbFriends(app));
        openFeed();
        waitFor(() -> rows().size() == 1);

        rows().get(0).findViewById(R.id.delete_button).performClick();
        // Tapping delete only asks for confirmation. Nothing is removed until the positive button
        // is pressed.
        final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The latest dialog must differ from the confirmation, since it is the success message,
        // and the row must be gone.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm && rows().isEmpty());
        assertEquals(app.getString(R.string.feeddelete_success_message),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The deletion is also recorded as the analytics event delete_post.
        assertTrue(FlurryAgent.EVENTS.contains("delete_post"));
    }

    @Test
    public void anOwnCommentIsDeletedFromTheRow() throws Exception {
        signInFacebook("100001");
        post("mine", DAYS, SocialContact.makeAllFbFriends(app));
        new ApiClient(app, SocialNetwork.FACEBOOK).addComment(new CommentAddRequest("oops"), uuidOf("mine"));
        openFeed();
        waitFor(() -> rows().size() == 1 && texts(rows().get(0)).contains("me oops  " + app.getString(R.string.feedcomment_delete_label)));

        final ViewGroup comments = rows().get(0).findViewById(R.id.comments_container);
        // The own comment is the last child of the comments container. Clicking it asks to delete
        // it.
        comments.getChildAt(comments.getChildCount() - 1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(rows().get(0)).contains("comment deleted"));
        // The server holds no comments for the post afterwards.
        assertEquals(0, new ApiClient(app, SocialNetwork.FACEBOOK).getImageComments(uuidOf("mine")).comments.length);
    }

    @Test
    public void anEmptyFeedShowsItsIndicatorAndAnErrorLineRetries() throws Exception {
        signInFacebook("100001");
        openFeed();
        final View empty = feed.findViewById(R.id.empty_indicator);
        assertTrue(empty.isShown());
        // With no posts, the indicator and its three buttons are visible.
        assertTrue(empty.findViewById(R.id.button2).isShown() && empty.findViewById(R.id.button3).isShown()
                && empty.findViewById(R.id.button4).isShown());

        // Stopping the server makes the reload started by button2 fail, which shows the error
        // line.
        standIns.server.stop();
        empty.findViewById(R.id.button2).performClick();
        final TextView error = feed.findViewById(R.id.error);
        waitFor(error::isShown);
        assertEquals(app.getString(R.string.feedscreen_error_with_net_label), error.getText().toString());

        // The server runs again, and the new post gives the retry something to load. Clicking the
        // error line reloads.
        standIns.startServer();
        asFacebookUser("100002", () -> post("from Bruno", DAYS, friend("100001")));
        error.performClick();
        waitFor(() -> !error.isShown() && rows().size() == 1);
    }

    @Test
    public void pullingDownRefreshes() throws Exception {
        signInFacebook("100001");
        openFeed();
        // A post made from another device is not known to the app, so only a refresh can bring it
        // in.
        asFacebookUser("100002", () -> StandIns.postFromAnotherDevice("from Bruno", new BoardRequest.Board.FbFriend("100001")));

        final SwipeRefreshLayout swipe = feed.findViewById(R.id.feed_swipe);
        // A drag from y 100 down to 1500 in 20-pixel steps, far enough for the pull to trigger a
        // refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 1500; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 100, 1500, 0));
        // The spinner moves to its place as time passes. Its view hears the end of that animation,
        // and calls the refresh listener, when a frame is drawn, which the host never does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // onAnimationEnd is protected on View, so it is called reflectively on every child except
        // the list, which reaches the spinner's view.
        final Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (!(swipe.getChildAt(i) instanceof ListView)) {
                animationEnd.invoke(swipe.getChildAt(i));
            }
        }
        waitFor(() -> rows().size() == 1);
    }

    @Test
    public void theNewPostBadgeShowsUnreadPostsAndATapLoadsThem() throws Exception {
        signInFacebook("100001");
        openFeed();
        final TextView badge = feed.findViewById(R.id.new_post_badge);
        assertFalse(badge.isShown());

        asFacebookUser("100002", () -> StandIns.postFromAnotherDevice("from Bruno", new BoardRequest.Board.FbFriend("100001")));
        // An explicit poll of the unread count, standing in for the periodic one.
        FeedAlertManager.INSTANCE.refresh();
        waitFor(badge::isShown);
        assertEquals(app.getString(R.string.feedscreen_badge_new_post_label), badge.getText().toString());

        // Tapping the badge loads the new post and hides the badge.
        badge.performClick();
        waitFor(() -> rows().size() == 1);
        assertFalse(badge.isShown());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void scrollingUpShowsTheGoTopBadgeAndStoppingPreloadsTheNextPosts() throws Exception {
        signInFacebook("100001");
        for (int i = 0; i < 4; i++) {
            post("post " + i, DAYS, SocialContact.makeAllFbFriends(app));
        }
        openFeed();
        // Four posts plus the list's footer give an adapter count of 5.
        waitFor(() -> list.getAdapter().getCount() == 5);
        final List<String> uuids = PostsManager.INSTANCE.getPostUuids();
        waitFor(() -> CacheManager.INSTANCE.getComments(uuids.get(0)) != null);
        // At first only the rows on screen load their data, so the third post has no comments
        // cached.
        assertNull(CacheManager.INSTANCE.getComments(uuids.get(2)));
        // Calling the scroll listener with IDLE stands for the list stopping. The feed then
        // preloads past the visible rows, up to the third post here but not the fourth.
        feed.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> loaded(uuids.get(0)) && loaded(uuids.get(1)) && loaded(uuids.get(2)));
        assertNull(CacheManager.INSTANCE.getComments(uuids.get(3)));

        final View goTop = feed.findViewById(R.id.go_top_badge);
        // Scrolling so that position 2 is at the top with a -200 pixel offset brings the fourth
        // post close enough to load.
        scrollTo(2, -200);
        waitFor(() -> loaded(uuids.get(3)));
        scrollTo(1, -100);
        // Scrolling back up from further down shows the go-top badge, and tapping it hides the
        // badge again.
        assertTrue(goTop.isShown());
        goTop.performClick();
        assertFalse(goTop.isShown());
    }

    @Test
    public void theMenuOpensDebugSettingsClearsTheCacheAndHomeTogglesTheSlidingMenu() throws Exception {
        signInFacebook("100001");
        openFeed();
        shadowOf(feed).clickMenuItem(R.id.action_settings_debug);
        assertEquals(SettingsDebugActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A bitmap is placed in the cache first, so that clearing it can be observed.
        CacheManager.INSTANCE.putBitmap("cached", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        shadowOf(feed).clickMenuItem(R.id.action_settings_clear_cache);
        assertNull(CacheManager.INSTANCE.getBitmap("cached"));

        // The sliding menu wraps the content as the decor view's first child. The home item opens
        // it and then closes it.
        final SlidingMenu menu = (SlidingMenu) ((ViewGroup) feed.getWindow().getDecorView()).getChildAt(0);
        shadowOf(feed).clickMenuItem(android.R.id.home);
        assertTrue(menu.isMenuShowing());
        shadowOf(feed).clickMenuItem(android.R.id.home);
        assertFalse(menu.isMenuShowing());
    }

    @Test
    public void withoutAnAccountTheWalkthroughStarts() throws Exception {
        // Without a signed-in account the feed starts the walkthrough instead.
        openFeed();
        assertEquals(Walkthrough2Activity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private void openFeed() throws Exception {
        feed = standIns.openFeed();
        list = feed.findViewById(R.id.feed_list);
    }

    /** Scrolls the list, again while a data change (a row that finished loading) undoes it. */
    private void scrollTo(int position, int top) throws Exception {
        // waitFor reruns this attempt: set the selection, advance the main looper 20 ms, then
        // check whether the first visible position held.
        waitFor(() -> {
            list.setSelectionFromTop(position, top);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getFirstVisiblePosition() == position;
        });
    }

    /**
     * A post counts as loaded only when its comments, its recipients and its bitmap are all
     * cached.
     */
    private static boolean loaded(String uuid) {
        return CacheManager.INSTANCE.getComments(uuid) != null && CacheManager.INSTANCE.getRecipients(uuid) != null
                && CacheManager.INSTANCE.getBitmap(uuid) != null;
    }

    private Intent nextStarted() {
        // Removes and returns the oldest intent the feed recorded as started, or null if there is
        // none.
        return shadowOf(feed).getNextStartedActivity();
    }

    /** The post rows on screen, without the list's footer. */
    private List<View> rows() {
        final List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The footer has no owner view, so checking for one separates post rows from the
            // footer.
            if (list.getChildAt(i).findViewById(R.id.owner) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private boolean imageShown(int row) {
        final ImageView image = rows().get(row).findViewById(R.id.image);
        // Any drawable not created from the placeholder resource means the real image was bound.
        return shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.feed_image_placeholder;
    }
}
