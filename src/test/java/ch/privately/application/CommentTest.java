/*
 * Each test signs in as Facebook user 100001, posts one photo to all friends, and opens the feed.
 * It then taps the row's comment button and launches CommentActivity with the intent the feed
 * recorded. The tests drive the comment input and the send button. They check the outcome on the
 * screen, in the feed row and, through ApiClient, on the server, which the StandIns rule runs and
 * resets for every test.
 */
package ch.privately.application;

import static ch.privately.application.StandIns.post;
import static ch.privately.application.StandIns.signInFacebook;
import static ch.privately.application.StandIns.texts;
import static ch.privately.application.StandIns.uuidOf;
import static ch.privately.application.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import ch.privately.application.api.ApiClient;
import ch.privately.application.uc.comment.CommentActivity;
import ch.privately.application.ui.activity.MainActivity;
import ch.privately.social_network.data.SocialContact;
import ch.privately.social_network.data.SocialNetwork;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The comment screen, opened from a feed row, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class CommentTest {

    @Rule
    public final StandIns standIns = new StandIns();

    private final Context app = RuntimeEnvironment.getApplication();
    private ListView feedList;
    private CommentActivity screen;
    private EditText input;

    @Before
    public void openTheCommentScreenOfAPost() throws Exception {
        // Posting and the feed both need a signed-in account, so signing in must come first.
        signInFacebook("100001");
        post("mine", 3600, SocialContact.makeAllFbFriends(app));
        final MainActivity feed = standIns.openFeed();
        feedList = feed.findViewById(R.id.feed_list);
        // Two list children means the post's row plus the list's footer. Clicking earlier could
        // hit a list that is still empty.
        waitFor(() -> feedList.getChildCount() == 2);
        feedList.getChildAt(0).findViewById(R.id.comment_button).performClick();
        // Launching with the recorded intent keeps its extras, including the post's uuid that the
        // comment screen sends to.
        screen = standIns.launch(CommentActivity.class, shadowOf(feed).getNextStartedActivity());
        input = screen.findViewById(R.id.comment_input);
    }

    @Test
    public void aSentCommentClosesTheScreenAndShowsInTheFeed() throws Exception {
        input.setText("hello");
        screen.findViewById(R.id.send_button).performClick();
        waitFor(screen::isFinishing);
        // After the send succeeds the input is cleared before the screen finishes.
        assertEquals("", input.getText().toString());
        waitFor(() -> texts(feedList.getChildAt(0)).contains("me hello  delete"));
        // Reading the comment back from the server proves it was stored, not only drawn in the
        // row.
        assertEquals("hello", new ApiClient(app, SocialNetwork.FACEBOOK).getImageComments(uuidOf("mine")).comments[0].text);
    }

    @Test
    public void aFailedCommentShowsTheErrorAndKeepsTheText() throws Exception {
        // With the server stopped, the send request fails, which is the path under test.
        standIns.server.stop();
        input.setText("hello");
        screen.findViewById(R.id.send_button).performClick();
        // Both conditions are awaited because the dialog appearing and the input being enabled
        // again are separate steps.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && input.isEnabled());
        assertEquals(app.getString(R.string.commenterrordialog_message),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The typed text survives the failure, so the user can send it again.
        assertEquals("hello", input.getText().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        // Whitespace-only text counts as empty.
        input.setText("  ");
        final View send = screen.findViewById(R.id.send_button);
        send.performClick();
        assertTrue(send.isEnabled());
        assertFalse(screen.isFinishing());
        // The server holds no comment for the post, so nothing was sent.
        assertEquals(0, new ApiClient(app, SocialNetwork.FACEBOOK).getImageComments(uuidOf("mine")).comments.length);
    }
}
