/*
 * Holds one shared outgoing post and the user's last sharing choices, as an enum singleton. The
 * post methods call ensurePost first, so attaching a picture or reading or writing the message
 * text creates an empty post in OutgoingPostManager when none exists; resetPost drops it again.
 * The publish methods hand SharingParameters, a thumbnail and a result observer to
 * OutgoingPostManager, then log an analytics event. The last used network and the Facebook-all
 * flag live in the default SharedPreferences under fixed keys.
 */
package ch.privately.application.uc.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;

import ch.privately.application.image.Picture;
import ch.privately.application.data.OutgoingPost;
import ch.privately.application.data.SharingParameters;
import ch.privately.application.sharing.FlurryManager;
import ch.privately.application.sharing.OutgoingPostManager;
import ch.privately.dpod.async.ObservableResult;
import ch.privately.social_network.data.SocialNetwork;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Controller for the outgoing post and the last used sharing options
 */
public enum ShareController {

    INSTANCE;


    public void resetPost() {

        OutgoingPostManager.INSTANCE.clearCurrentPost();
    }

    public void attachPicture(Context context, Uri locationUri, boolean shouldDelete) {

        // Needed so getCurrentPost below does not return null when no post has been started yet.
        ensurePost();

        ListenableFuture<Picture> futurePicture = Picture.loadAsync(context, locationUri, shouldDelete);

        OutgoingPostManager.INSTANCE.getCurrentPost().addFuturePicture(futurePicture);
    }

    public ListenableFuture<Picture> getFuturePicture() {

        // Reading also creates an empty post as a side effect, so hasPost returns true afterwards.
        ensurePost();

        return OutgoingPostManager.INSTANCE.getCurrentPost().getFuturePicture();
    }

    public void setMessageText(String messageText) {
        ensurePost();

        OutgoingPostManager.INSTANCE.getCurrentPost().setMessageText(messageText);
    }

    public String getMessageText() {
        ensurePost();

        return OutgoingPostManager.INSTANCE.getCurrentPost().getMessageText();
    }

    public void publishPost(Context context, SharingParameters sharingParameters, Bitmap thumbnail, ObservableResult<Void, Void> observedResult) {
        // The analytics event is logged unconditionally once the share call returns; no success
        // check is made here.
        OutgoingPostManager.INSTANCE.shareToFacebookFriends(context, sharingParameters, thumbnail, observedResult);
        FlurryManager.logPostToFacebookTimeline();
    }

    public void publishPhoto(Context context, SharingParameters sharingParameters, Bitmap thumbnail, ObservableResult<Void, Void> observedResult) {
        OutgoingPostManager.INSTANCE.shareToFacebook(context, sharingParameters, thumbnail, observedResult);
        FlurryManager.logPostToFacebookFriends();
    }

    public void publishMessage(Context context, SharingParameters sharingParameters, Bitmap thumbnail, ObservableResult<Void, Void> observedResult) {
        OutgoingPostManager.INSTANCE.shareToTwitter(context, sharingParameters, thumbnail, observedResult);
        FlurryManager.logPostToTwitter();
    }

    public void restoreParameters(Context context) {

        SharingParameters.getInstance().restore(context);
    }

    public boolean hasPost() {

        // Unlike the other accessors this skips ensurePost, so it reports whether a post exists
        // without creating one.
        return OutgoingPostManager.INSTANCE.getCurrentPost() != null;
    }

    /**
     * Synchronized so two threads in ensurePost cannot both see null and each install a new post,
     * which would lose what was attached to the first.
     */
    private synchronized void ensurePost(){
        // create post if it doesn't exist
        if (OutgoingPostManager.INSTANCE.getCurrentPost() == null) {
            OutgoingPostManager.INSTANCE.setCurrentPost(new OutgoingPost());
        }
    }

    public void saveLastSocialNetwork(Context context, SocialNetwork socialNetwork) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("LastUsedSocialNetwork", socialNetwork.name());
        editor.apply();
    }

    public SocialNetwork loadLastSocialNetwork(Context context) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to FACEBOOK when nothing was saved yet; the stored value is the constant's
        // name as written by saveLastSocialNetwork.
        String lastSocialNetworkName = sharedPreferences.getString("LastUsedSocialNetwork", SocialNetwork.FACEBOOK.name());

        // valueOf throws IllegalArgumentException if the stored string matches no SocialNetwork
        // constant.
        return SocialNetwork.valueOf(lastSocialNetworkName);
    }

    public void saveFacebookAll(Context context, boolean facebookAll) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("LastUsedFacebookAll", facebookAll);
        editor.apply();
    }

    public boolean loadFacebookAll(Context context) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when the flag has never been saved.
        return Boolean.valueOf(sharedPreferences.getBoolean("LastUsedFacebookAll",true));
    }
}
