/*
 * Backs the feed ListView with post uuids in display order; getView loads each post from
 * PostsManager while binding and fills a PostHolder kept in the row's tag. Every new holder is
 * registered on the default EventBus, so it can swap in the image when an ImageEvent names its
 * post, and unregisterHolders drops all of them. A row opens the fullscreen photo, the comment
 * screen or a delete dialog; a delete goes through ImageDeleter and refreshes the feed on success.
 */
package ch.privately.application.uc.feed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.privately.application.R;
import ch.privately.application.api.ImageDeleter;
import ch.privately.application.events.ImageEvent;
import ch.privately.application.feed.Post;
import ch.privately.application.feed.PostsManager;
import ch.privately.application.sharing.FlurryManager;
import ch.privately.application.sharing.SocialNetworkManager;
import ch.privately.application.uc.comment.CommentActivity;
import ch.privately.application.uc.photo_view.BitmapHolder;
import ch.privately.application.uc.photo_view.PhotoFullscreenActivity;
import ch.privately.application.ui.widget.CommentsWidget;
import ch.privately.application.ui.widget.CountProvider;
import ch.privately.application.ui.widget.RecipientsIconsWidget;
import ch.privately.util.RelativeTimeFormatter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts of the feed, by uuid. Each row shows one post and follows the ImageEvents of it.
 */
public class FeedPostsAdapter extends BaseAdapter implements CountProvider {

    private final FeedActivity activity;
    /**
     * A position indexes this list, and its order is the order on screen.
     */
    private final List<String> postIds = new ArrayList<>();
    /**
     * Every holder ever made, kept so unregisterHolders can reach them all; it grows by one per
     * new row view, not per post.
     */
    private final List<PostHolder> holders = new ArrayList<>();

    public FeedPostsAdapter(FeedActivity activity, ListView listView) {
        this.activity = activity;
    }

    public void setPostIds(List<String> ids) {
        // Cleared before copying, so passing null empties the feed, and later changes to the
        // caller's list do not reach this one.
        postIds.clear();
        if (ids != null) {
            postIds.addAll(ids);
        }
        notifyDataSetChanged();
    }

    public String getPostId(int position) {
        return postIds.get(position);
    }

    @Override
    public int getCount() {
        return postIds.size();
    }

    @Override
    public Object getItem(int position) {
        return getPostId(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids do not follow a post when setPostIds changes the order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PostHolder holder;
        // Only a newly inflated row gets a holder and an EventBus registration; a recycled row
        // keeps its holder, which stays registered.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.widget_feed_item, parent, false);
            holder = new PostHolder(convertView);
            holders.add(holder);
            EventBus.getDefault().register(holder);
            convertView.setTag(holder);
        } else {
            holder = (PostHolder) convertView.getTag();
        }
        // The post is loaded again on every bind, so a post changed in the cache shows its new
        // state after the next notifyDataSetChanged.
        holder.bind(PostsManager.INSTANCE.loadPost(getPostId(position)));
        return convertView;
    }

    public void unregisterHolders() {
        for (PostHolder holder : holders) {
            EventBus.getDefault().unregister(holder);
        }
        // After this, holders of rows still on screen no longer get image events.
        holders.clear();
    }

    public final class PostHolder {
        final ImageView image;
        final TextView owner;
        final TextView timeLeft;
        final CommentsWidget comments;
        final RecipientsIconsWidget recipients;
        final View commentButton;
        final View deleteButton;
        /**
         * The post shown by this row, null when it was missing from the cache; the buttons read it
         * at tap time, so a recycled row acts on the post it shows now.
         */
        Post post;
        /**
         * The bitmap on screen; null means the placeholder shows and a tap on the image does
         * nothing.
         */
        Bitmap bitmap;

        PostHolder(View row) {
            image = (ImageView) row.findViewById(R.id.image);
            owner = (TextView) row.findViewById(R.id.owner);
            timeLeft = (TextView) row.findViewById(R.id.time_left);
            comments = (CommentsWidget) row.findViewById(R.id.comments_widget);
            recipients = (RecipientsIconsWidget) row.findViewById(R.id.recipients_widget);
            commentButton = row.findViewById(R.id.comment_button);
            deleteButton = row.findViewById(R.id.delete_button);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bitmap != null) {
                        // The bitmap reaches the fullscreen screen through the BitmapHolder
                        // singleton, not through the intent.
                        BitmapHolder.INSTANCE.setBitmap(bitmap);
                        activity.startActivity(new Intent(activity, PhotoFullscreenActivity.class));
                    }
                }
            });
            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, CommentActivity.class)
                            .putExtra(CommentActivity.EXTRA_POST_UUID, post.getUuid()));
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at tap time, so the dialog is for the post the row shows
                    // now.
                    confirmDelete(post);
                }
            });
        }

        /**
         * A post missing from the cache leaves the row empty until the list changes.
         */
        void bind(Post post) {
            this.post = post;
            // Shows the post's bitmap if it has one; a later ImageEvent can replace it.
            showBitmap(post == null ? null : post.getBitmap());
            if (post == null) {
                owner.setText("");
                timeLeft.setText("");
                comments.setVisibility(View.GONE);
                recipients.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                return;
            }
            owner.setText(post.getDisplayOwnerName());
            timeLeft.setText(RelativeTimeFormatter.formatRelative(post.getExpiresAt()));
            comments.bindFeedItem(post, activity, true, true);
            recipients.setVisibility(View.VISIBLE);
            // The adapter is the widget's CountProvider.
            recipients.setDataSource(FeedPostsAdapter.this);
            // A board for all friends or all followers has no members of its own.
            recipients.updateIcons(post.getRecipients() != null && post.getRecipients().length == 0,
                    post.getSocialNetwork(), post.getRecipients(),
                    SocialNetworkManager.INSTANCE.getAccountId(post.getSocialNetwork()));
            // Only the owner's own posts show the delete button.
            deleteButton.setVisibility(post.isOwnedByCurrentUser() ? View.VISIBLE : View.GONE);
        }

        void showBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            if (bitmap == null) {
                // Shown until an ImageEvent for this post brings a bitmap.
                image.setImageResource(R.drawable.feed_image_placeholder);
            } else {
                image.setImageBitmap(bitmap);
            }
        }

        public void onEventMainThread(ImageEvent event) {
            // The event's caption is matched against the post uuid, so a row showing post "a"
            // ignores an event captioned "b", and a row with no post ignores every event.
            if (post != null && post.getUuid().equals(event.getCaption())) {
                showBitmap(event.getBitmap());
            }
        }
    }

    /**
     * Deletes an own post once confirmed; the feed is refreshed when the server has deleted it.
     */
    final void confirmDelete(final Post post) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.feeddeletedialog_title)
                .setMessage(R.string.feeddeletedialog_message)
                .setNegativeButton(R.string.generic_cancel_button, null)
                .setPositiveButton(R.string.feeddeletedialog_delete_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logged when the user confirms, before the server has answered.
                        FlurryManager.logDeletePost();
                        // ActionTask gets the success and error messages; the override lets it do
                        // its own handling first and only then asks for a refresh.
                        new ImageDeleter(activity, post.getSocialNetwork()).deleteImageAsync(post.getUuid(),
                                new ActionTask(activity, R.string.feeddelete_success_message, R.string.feeddelete_error_message) {
                                    @Override
                                    public void onSuccess(Boolean value) {
                                        super.onSuccess(value);
                                        // Posted to the UI thread, so the refresh does not depend
                                        // on which thread delivers the result.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                activity.refresh();
                                            }
                                        });
                                    }
                                });
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
