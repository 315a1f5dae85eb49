/*
 * Wraps one server image record as a feed post and adds recipients and comments that are loaded
 * lazily. Each setter writes the whole post into CacheManager and announces the change with a
 * FileEvent. Bitmaps flow through getBitmap into CacheManager.loadBitmapAsync, whose result comes
 * back through onResult to storeBitmap; that method posts an ImageEvent, or starts a network fetch
 * when nothing was found. Fetches run in an AsyncTask and hand a FeedLoaders built on this post to
 * the matching loader. Sorting puts newer posts first, and equality is by uuid plus social
 * network.
 */
package ch.privately.application.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import ch.privately.application.api.BitmapLoader;
import ch.privately.application.api.CommentsLoader;
import ch.privately.application.api.MembersLoader;
import ch.privately.application.data.CommentInfo;
import ch.privately.application.dpod_app_request.ImagesResponse;
import ch.privately.application.dpod_app_request.Member;
import ch.privately.application.events.FileEvent;
import ch.privately.application.events.ImageEvent;
import ch.privately.application.sharing.SocialNetworkManager;
import ch.privately.application.uc.feed.FeedLoaders;

import junit.framework.AssertionFailedError;

import java.util.Date;
import java.util.List;

public class Post extends ImagesResponse.Image implements Callback, Comparable {

    private Member[] recipients;
    private List<CommentInfo> comments;

    @Override
    public void onResult( Object o ) {
        // Receives the outcome of loadBitmapAsync: the disk bitmap, or null on a disk miss.
        final Bitmap bitmap = (Bitmap) o;
        storeBitmap( bitmap );
    }

    @Override
    public int compareTo( Object o ) {
        // Throws ClassCastException when the argument is not a Post.
        return comparePublishedAt( (Post) o );
    }

    public String getCaption() {
        return caption;
    }

    public String getOwnerName() {
        return owner.name;
    }

    public String getDisplayOwnerName() {
        // Posts owned by the current account show the label from SocialNetworkManager instead of
        // the owner's name.
        return isOwnedByCurrentUser() ? SocialNetworkManager.INSTANCE.getMeLabel() : owner.name;
    }

    public String getOwnerSocialId() {
        return owner.getSocialId();
    }

    public String getUuid() {
        return uuid;
    }

    public List<CommentInfo> getComments() {
        return comments;
    }

    public Member[] getRecipients() {
        return recipients;
    }

    // Receive the recipient list from an outside source
    public void setRecipients( final Member[] recipients ) {
        this.recipients = recipients;
        // Stores the post in both cache tiers so the new list is found by later getPost calls.
        CacheManager.INSTANCE.putPost( uuid, this );
        FileEvent.post( this, this, "SetRcp" );
    }

    public void setBitmap( Bitmap bitmap ) {
        // Only the cache is updated, not a field. A null bitmap is skipped by putBitmap, yet the
        // event is still posted.
        CacheManager.INSTANCE.putBitmap( uuid, bitmap );
        FileEvent.post( this, this, "SetBmp" );
    }

    // Receive the comments list from an outside source
    public void setComments( final List<CommentInfo> comments ) {
        this.comments = comments;
        CacheManager.INSTANCE.putPost( uuid, this );
        FileEvent.post( this, this, "SetCmt" );
    }

    public void addComment( CommentInfo comment ) {
        // Requires comments to be loaded first; with a null list this throws NullPointerException.
        comments.add( comment );
        CacheManager.INSTANCE.putPost( uuid, this );
        FileEvent.post( this, this, "AddCmt" );
    }

    /**
     * recipients and comments declared here start null, so the first loadComments or
     * loadRecipients triggers a fetch; super.comments is the parent's separate field.
     */
    public Post( ImagesResponse.Image image ) {
        board = image.board;
        caption = image.caption;
        expire_at = image.expire_at;
        owner = image.owner;
        published_at = image.published_at;
        updated_at = image.updated_at;
        uuid = image.uuid;
        super.comments = image.comments;
    }

    public Date getUpdatedAt() {
        // Converts seconds to milliseconds, e.g. 90 becomes a Date of 90000 ms.
        return new Date( updated_at * 1000L );
    }

    public Date getExpiresAt() {
        return new Date( expire_at * 1000L );
    }

    public boolean isOwnedByCurrentUser() {
        return SocialNetworkManager.INSTANCE.isSameAccount( getSocialNetwork(), owner.getSocialId() );
    }

    /**
     * @return locally cached comments or null if they don't exist
     */
    public List<CommentInfo> loadComments() {
        // fetch is asynchronous, so the first call still returns null.
        if ( comments == null ) {
            fetch( FetchType.COMMENTS );
        }
        return comments;
    }

    public Member[] loadRecipients() {
        if ( recipients == null ) {
            fetch( FetchType.RECIPIENTS );
        }
        return recipients;
    }

    public Bitmap getBitmap() {
        // Returns only a bitmap already in memory. Otherwise it returns null, and the bitmap later
        // arrives through onResult.
        return CacheManager.INSTANCE.loadBitmapAsync( uuid, this );
    }

    public void loadAll() {
        getBitmap();
        loadComments();
        loadRecipients();
    }

    @Override
    public int hashCode() {
        // Uses uuid alone, which agrees with equals because equal posts share a uuid.
        final int prime = 31;
        int result = 1;
        result = prime * result + ( ( uuid == null ) ? 0 : uuid.hashCode() );
        return result;
    }

    @Override
    public boolean equals( Object obj ) {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        if ( !( obj instanceof Post ) )
            return false;
        Post other = (Post) obj;
        // Social networks are compared by reference, so the same uuid on two networks gives two
        // distinct posts.
        return uuid.equals( other.uuid ) && ( getSocialNetwork() == other.getSocialNetwork() );
    }

    public int comparePublishedAt( Post another ) {
        // Positive when another is newer, e.g. this at 100 and another at 200 gives 100, so newer
        // posts sort first.
        return another.published_at - this.published_at;
    }

    public void storeBitmap( Bitmap bitmap ) {
        if ( bitmap != null ) {
            ImageEvent.post( this, uuid, bitmap, "frmDsk" );
        } else {
            // Nothing in memory or on disk, so the image is requested from the network.
            fetch( FetchType.IMAGE );
        }
    }

    private void fetch( final FetchType fetchType ) {
        new AsyncTask() {
            @Override
            protected Object doInBackground( Object[] params ) {
                // Needs PostsManager.setContext to have run already.
                Context context = PostsManager.INSTANCE.getContext();
                try {
                    final FeedLoaders loaders = new FeedLoaders( Post.this );
                    switch ( fetchType ) {
                        case IMAGE:
                            BitmapLoader.loadBitmap( context, getSocialNetwork(), uuid, loaders.bitmapLoader );
                            break;
                        case RECIPIENTS:
                            MembersLoader.loadMembers( context, getSocialNetwork(), uuid, board.uuid, loaders.membersLoader );
                            break;
                        case COMMENTS:
                            CommentsLoader.loadComments( context, getSocialNetwork(), uuid, getUpdatedAt(), loaders.commentsLoader );
                            break;
                    }
                } catch ( AssertionFailedError e ) {
                    // Loading failures are ignored
                }
                return null;
            }
        }.execute();
    }

}
