package ch.privately.application.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.privately.application.R;
import ch.privately.application.data.CommentInfo;
import ch.privately.application.feed.Post;
import ch.privately.application.sharing.SocialNetworkManager;
import ch.privately.application.uc.feed.FeedCommentManager;
import ch.privately.application.ui.activity.BaseActivity;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * This view implements the logic required to display a comment or a list of comments for one FeedItem.
 */
public class CommentsWidget extends LinearLayout  {


	private LinearLayout commentsContainer;
	private String meName;

    private String greyColor;
    private String blueColor;

    Post feedItem;
    boolean expanded = true;

	public CommentsWidget(Context context) {
		super(context);
		initViews();
	}

	public CommentsWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Color strings are cut after the first three characters, leaving the six hex digits used in
	 * <font color='#...'>. This relies on the resolved value having the form #AARRGGBB, so
	 * "#ff3366cc" becomes "3366cc".
	 */
	private void initViews() {

		// Save the most used strings
		greyColor = getResources().getString(R.color.font_grey).substring(3);
		blueColor = getResources().getString(R.color.font_blue).substring(3);
		meName = getContext().getText(R.string.generic_me_label).toString();

		// Put the right layout into this view
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.widget_feed_comment, this);

		commentsContainer = (LinearLayout) findViewById(R.id.comments_container);
	}
	

    /**
     * Process the comments/message of the feedItem. If neither comments nor a message are shown
     * then sets the whole layout as not visible.
     *
     * @param feedItem FeedItem to process
     * @param activity the BaseActivity
     * @param singleComment If set to true shows the message when no "more" label is shown
     * @param deleteEnabled If set to true shows only the last comment, preceded by a label
     *                      counting the other ones
     */
	public void bindFeedItem(Post feedItem, final BaseActivity activity,
        boolean singleComment, boolean deleteEnabled) {
        this.feedItem = feedItem;
        // expanded takes the value of deleteEnabled. When true, the widget collapses to a count
        // label plus the last comment.
        this.expanded = deleteEnabled;

        int n = 0;
        List<CommentInfo> comments = feedItem.getComments();
        // A null comment list is treated as empty.
        if (comments == null) {
            comments = new ArrayList<>();
        }

        // The container is cleared first, so rebinding a recycled widget does not stack old rows.
        commentsContainer.removeAllViews();

        // Show the summary if more than 1 comment
        if (deleteEnabled && comments.size() > 1) {
            // The label counts all but the shown comment. For example, 5 comments give quantity 4.
            final String displayString =
                    getResources().getQuantityString(R.plurals.widget_feed_comment_more_label,
                                                     comments.size() - 1, comments.size() - 1);

            // Add the label counting the other comments
            addMoreLabel(displayString);
            // n counts the rows added. If it is still 0 at the end, the widget is hidden.
            n++;
        }

        List<CommentInfo> visibleComments = ImmutableList.copyOf(comments);
        if (deleteEnabled && visibleComments.size() > 1) {
            // Show the last comment only
            final int count = visibleComments.size();
            // Keeps only the final entry. For example, count 5 takes subList(4, 5).
            visibleComments = ImmutableList.copyOf(comments.subList(count - 1, count));
        }

        // Show the message if no summary was added
        boolean message = false;
        // The caption row is added only in single-comment mode and only when no "more" label was
        // added.
        if (singleComment && n == 0) {
            message = addSummary(feedItem);
        }
        // The caption counts as a row only if addSummary actually added one.
        n = (!message) ? n : n + 1;

        // Show each comment
        for (CommentInfo comment : visibleComments){
            addCommentView(comment, activity);
            n++;
        }

        // Hide everything if there is no summary and no comments
        setVisibility(n == 0 ? GONE : VISIBLE);
	}

    /**
     * Same steps as bindFeedItem.
     */
    public void rebindFeedItem(Post feedItem, final BaseActivity activity,
                                       boolean singleComment, boolean deleteEnabled) {
        this.expanded = deleteEnabled;
        this.feedItem = feedItem;
        int n = 0;
        List<CommentInfo> comments = feedItem.getComments();
        if (comments == null) {
            comments = new ArrayList<>();
        }

        commentsContainer.removeAllViews();

        // Show the summary if more than 1 comment
        if (deleteEnabled && comments.size() > 1) {
            // The count is both the quantity and the %d value. For example, 5 comments fill "4"
            // into the label.
            final String displayString =
                    getResources().getQuantityString(R.plurals.widget_feed_comment_more_label,
                            comments.size() - 1,
                            comments.size() - 1);

            // Add the label counting the other comments
            addMoreLabel(displayString);
            n++;
        }

        List<CommentInfo> visibleComments = ImmutableList.copyOf(comments);
        if (deleteEnabled && visibleComments.size() > 1) {
            // Show the last comment only
            final int count = visibleComments.size();
            visibleComments = ImmutableList.copyOf(comments.subList(count - 1, count));
        }

        // Show the message if no summary was added
        boolean message = false;
        if (singleComment && n == 0) {
            message = addSummary(feedItem);
        }
        n = (!message) ? n : n + 1;

        // Show each comment
        for (CommentInfo comment : visibleComments){
            addCommentView(comment, activity);
            n++;
        }

        // Hide everything if there is no summary and no comments
        setVisibility(n == 0 ? GONE : VISIBLE);
    }

    /**
     * The label goes in the name slot, so it renders blue with no grey caption part.
     */
    private void addMoreLabel(String displayString) {
        TextView moreLabel = new TextView(getContext());
        moreLabel.setText(formatLine(displayString, null));
        commentsContainer.addView(moreLabel);
    }

    /**
     * Adds the post caption as a row, with the owner shown as the "me" label for the current
     * account. Returns true only when a non-empty caption was added.
     */
    private boolean addSummary(Post feedItem) {

        // Check if the feedItem is owned by me
        final boolean ownedByMe = SocialNetworkManager.INSTANCE.isSameAccount(feedItem.getSocialNetwork(),
                feedItem.getOwnerSocialId());

        boolean visible = false;
        if (feedItem.getCaption() != null && !feedItem.getCaption().isEmpty()) {
            visible = true;
            final String ownerName = ownedByMe ? meName : feedItem.getOwnerName();
            TextView commentView = new TextView(getContext());
            commentView.setText(formatLine(ownerName, feedItem.getCaption()));
            commentsContainer.addView(commentView);
        }
        return visible;
    }

    /**
     * Only comments by the current account get a clickable background and the delete dialog.
     */
    private void addCommentView(final CommentInfo comment, final BaseActivity activity) {
        final boolean ownedByMe = SocialNetworkManager.INSTANCE.isSameAccount(comment.getNetwork(),
                                                                        comment.getContactId());

        // Build and add the TextView
        TextView view = new TextView(getContext());
        view.setText(formatComment(comment, ownedByMe));

        // Handle the "Delete" link
        if (ownedByMe) {
            view.setBackgroundResource(R.drawable.button_style_any);
            view.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    confirmDeleteComment(comment, activity);
                }
            });
        }

        commentsContainer.addView(view);
    }

    /**
     * Alerts the user and deletes the comment if the positive button is pressed
     * @param comment Comment to delete
     */
    private void confirmDeleteComment(final CommentInfo comment, final BaseActivity baseActivity) {
        // Cancel does nothing beyond the builder's own dismiss. Only the positive button deletes.
        new AlertDialog.Builder(getContext())
            .setTitle(R.string.feedcommentdialog_delete_title)
            .setMessage(String.format("\"%s\"", comment.text))
            .setNegativeButton(R.string.generic_cancel_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing - it will close on its own
                }
            })
            .setPositiveButton(R.string.feedcommentdialog_delete_yes_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // feedItem is read from the field when the button is pressed, so a rebind
                    // while the dialog is open changes which Post is sent.
                    FeedCommentManager.INSTANCE.updateComment(feedItem,
                                                              comment.uuid,
                                                              new CommentDeleteCallback(CommentsWidget.this,
																						baseActivity, comment));
                }
            })
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();
    }

    /**
     * Either part may be null. A null name with a caption starts with &nbsp;, and both null give
     * empty text.
     */
    private Spanned formatLine(final String name, final String caption) {
        String summary = "";
        if (name != null) {
            summary += colorText(name, blueColor);
        }
        if (caption != null) {
            summary += "&nbsp;" + colorText(caption, greyColor);
        }
        return Html.fromHtml(summary);
    }

    private Spanned formatComment(final CommentInfo comment, boolean ownedByMe) {
        String displayString;
        final String name = ownedByMe ? meName : comment.getContactName();

        final String txt = comment.getComment();
        // Null or empty text shows the deleted placeholder instead of the author and text.
        if (txt == null || txt.isEmpty()) {
            // Comment deleted
            displayString = italicText(R.string.feedcomment_deleted_label, greyColor);
        } else {
            displayString = colorText(name, blueColor) + "&nbsp;" + colorText(comment.getComment(), greyColor);
            // The delete hint needs a uuid, because deletion is addressed by comment.uuid.
            if (ownedByMe && (comment.uuid != null)) {
                displayString += "&nbsp;&nbsp;" + italicText(R.string.feedcomment_delete_label, blueColor);
            }
        }

        return Html.fromHtml(displayString);
    }

    /**
     * Resource text is HTML-encoded as well, then wrapped in italics.
     */
    private String italicText(final int resourceId, final String color) {
        return "<i>" + colorText(getContext().getText(resourceId).toString(), color) + "</i>";
    }

    private String colorText(final String text, final String color) {
        // The text is HTML-encoded, so comment content cannot inject markup. The color is inserted
        // as-is and must be plain hex digits.
        return "<font color='#" + color + "'>" + TextUtils.htmlEncode(text) + "</font>";
    }
}
