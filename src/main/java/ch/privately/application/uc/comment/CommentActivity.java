/*
 * Loads the post named by the uuid extra from PostsManager and closes at once if there is none;
 * otherwise it shows the post's comments and a text box. On send the text is trimmed and added
 * through CommentAddPrimitive for the post's network, with a CommentCallback that gets this
 * activity. CommentState drives the views: VISIBLE while typing, WAITING during the request.
 */
package ch.privately.application.uc.comment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import ch.privately.application.R;
import ch.privately.application.api.CommentAddPrimitive;
import ch.privately.application.data.CommentInfo;
import ch.privately.application.dpod_app_request.CommentAddRequest;
import ch.privately.application.feed.Post;
import ch.privately.application.feed.PostsManager;
import ch.privately.application.ui.activity.BaseActivity;
import ch.privately.application.ui.widget.CommentsWidget;

/**
 * Adds a comment to one post of the feed, given by its uuid in the intent.
 */
public class CommentActivity extends BaseActivity {

    public static final String EXTRA_POST_UUID = "post_uuid";

    Post post;
    EditText commentInput;
    PostsManager postsManager;
    private View sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        postsManager = PostsManager.INSTANCE;
        // Whatever the extra holds, a null post from loadPost ends the activity before any view is
        // bound.
        post = postsManager.loadPost(getIntent().getStringExtra(EXTRA_POST_UUID));
        if (post == null) {
            finish();
            return;
        }
        ((CommentsWidget) findViewById(R.id.comments_widget)).bindFeedItem(post, this, true, false);

        commentInput = (EditText) findViewById(R.id.comment_input);
        sendButton = findViewById(R.id.send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        // Enables the input and the button, whatever state the layout gave them.
        setCurrentState(CommentState.VISIBLE);
    }

    /**
     * An empty comment is not sent.
     */
    final void sendComment() {
        // Trimmed, so whitespace-only input such as "   " counts as empty, and "  hi " is sent as
        // "hi".
        final String text = commentInput.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        // The reply is added to the post's comments, which must exist by then.
        if (post.getComments() == null) {
            post.setComments(CommentInfo.makeEmptyList());
        }
        // WAITING disables the input and the button, so a second tap cannot send the same comment
        // again while the request runs.
        setCurrentState(CommentState.WAITING);
        new CommentAddPrimitive(this, post.getSocialNetwork())
                .addComment(new CommentAddRequest(text), post.getUuid(), new CommentCallback(this));
    }

    /**
     * VISIBLE lets the user type and send, WAITING holds the input while sending, INVISIBLE
     * closes the screen.
     */
    void setCurrentState(final CommentState state) {
        // Posted to the UI thread, so the views may be changed from a call on any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commentInput.setEnabled(state == CommentState.VISIBLE);
                sendButton.setEnabled(state == CommentState.VISIBLE);
                // INVISIBLE disables both views and then finishes the activity.
                if (state == CommentState.INVISIBLE) {
                    finish();
                }
            }
        });
    }
}
