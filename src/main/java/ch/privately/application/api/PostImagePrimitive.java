/*
 * Packs a picture, its thumbnail, a caption and an expiry into an encrypted image upload addressed
 * to a new board of social contacts, and hands it to the shared upload queue as a job. postImage
 * builds both requests eagerly on the caller's thread, so bad input fails before anything is
 * queued. execute first creates the board, then uploads the image into it. The board UUID and the
 * uploaded image id live in fields, so a later execute on the same instance skips board creation.
 * getResult posts an enabled StateEvent and, for Facebook accounts, notifies friends; cancel posts
 * a disabled one.
 */
package ch.privately.application.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import ch.privately.application.image.Picture;
import ch.privately.application.dpod_app_request.BoardRequest;
import ch.privately.application.dpod_app_request.BoardRequest.Board;
import ch.privately.application.dpod_app_request.ImageRequest;
import ch.privately.application.events.StateEvent;
import ch.privately.config.BuildFlags;
import ch.privately.social_network.data.SocialContact;
import ch.privately.social_network.data.SocialContact.Type;
import ch.privately.social_network.data.SocialNetwork;
import ch.privately.social_network.facebook.FacebookNotificationManager;
import ch.privately.dpod.async.AsyncOperation;
import ch.privately.dpod.async.ObservableResult;
import ch.privately.dpod.crypto.AesCipher;
import ch.privately.dpod.error.DPodException;
import ch.privately.dpod.upload.UploadJob;
import ch.privately.dpod.upload.UploadManager;
import ch.privately.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import junit.framework.Assert;

public class PostImagePrimitive extends ApiClient implements AsyncOperation {

    /**
     * Recipients exactly as given to buildRequests, exposed through getMembers.
     */
    private List<SocialContact> members;
    private ImageRequest imageRequest;
    private BoardRequest boardRequest;

    /**
     * Filled from the upload result in execute; stays null until an upload has returned.
     */
    private String imageId = null;
    /**
     * Null until the board exists; once it is set, execute goes straight to the image upload.
     */
    private String boardUuid = null;
    private String text;

    private PostImagePrimitive(Context ctx, SocialNetwork network) {
        super(ctx, network);
    }

    @Override
    public void execute(ObservableResult result) throws DPodException {
        if (isConnected()) {

            if (boardUuid == null) {
                Log.d("DpodPostImagePrimitive", "== CREATE BOARD ==");
                // If createBoard throws, the DPodException leaves execute with boardUuid still
                // null, so a later run creates the board again.
                boardUuid = createBoard(boardRequest).board.uuid;
            }

            // Checked again because the created board may carry a null uuid, in which case no
            // image is sent.
            if (boardUuid != null) {
                imageRequest.setBoardUuid(boardUuid);
                Log.d("DpodPostImagePrimitive", "== SEND IMAGE ==");
                imageId = uploadImage(imageRequest, boardUuid);
            }
        } else {
            // Without a connection the error goes to the result object instead of being thrown.
            result.onError(new DPodException("Invalid connection"));
        }
    }

    public List<SocialContact> getMembers() {
        return members;
    }

    @Override
    public Object getResult() {
        // start is run for the events it posts; its return value is always null.
        return start();
    }

    public Void start() {
        StateEvent.post(this, true);
        // Only Facebook accounts trigger friend notifications; other networks get just the state
        // event.
        if (getAccount().getNetwork() == SocialNetwork.FACEBOOK) {
            FacebookNotificationManager.INSTANCE.notifyFriends(this);
        }
        return null;
    }

    @Override
    public void cancel() {
        StateEvent.post(this, false);
    }

    public String getImageId() {
        return imageId;
    }

    private void buildRequests(final List<SocialContact> members,
                               final Picture picture,
                               final Bitmap thumbB64,
                               final int duration,
                               final String text) {

        // All four checks throw IllegalArgumentException before any compression or encryption
        // starts.
        if (members == null || members.size() == 0) {
            throw new IllegalArgumentException("No members");
        }
        if (picture == null) {
            throw new IllegalArgumentException("No image");
        }
        if (duration == 0) {
            throw new IllegalArgumentException("Zero duration");
        }
        if (text == null) {
            throw new IllegalArgumentException("No text");
        }

        List<Board.BoardMember> boardMembers = new ArrayList<>();
        // Every contact must share the first contact's type. A mismatch or an unhandled type goes
        // to Assert.fail, which throws an AssertionFailedError.
        Type oldType = members.get(0).getType();
        for (SocialContact contact : members) {
            Type newType = contact.getType();
            if (newType != oldType) {
                Assert.fail("All recipients must be of same type");
            }
            switch (newType) {
                case FACEBOOK_FRIEND:
                    boardMembers.add(new Board.FbFriend(contact.getSocialNetworkId()));
                    break;
                case FACEBOOK_ALL:
                    // Each FACEBOOK_ALL contact adds its own all-friends entry.
                    boardMembers.add(new Board.FbAllFriends());
                    break;
                // Twitter-wide contacts add no board member, so such a board has zero members and
                // its name says "0 recipient(s)".
                case TWITTER_ALL:
                    break;
                default:
                    Assert.fail();
            }
            oldType = newType;
        }

        // == create board


        BoardRequest.Board.BoardMember[] membersA = boardMembers.toArray(new BoardRequest.Board.BoardMember[0]);

        // The name is the current Date's string form plus the member count. For example, three
        // Facebook friends give "<date> to 3 recipient(s)".
        String boardName = String.format(Locale.US, "%s to %d recipient(s)", Calendar.getInstance().getTime(), boardMembers.size());
        BoardRequest boardRequest = new BoardRequest(
                new Board(boardName, membersA)
        );


        // expiry as UTC epoch seconds
        int expiresAt = (int) (Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000L) + duration;

        // == create image
        String imageB64;
        String imageB64Thumb;
        String keyB64;

        // image
        ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
        // The full image is encoded as JPEG at quality 60, and those plain bytes are what gets
        // encrypted below.
        picture.getBitmap().compress(Bitmap.CompressFormat.JPEG, 60, imageStream);
        byte[] image = imageStream.toByteArray();
        // Size is logged in kilobytes by integer division. For example, 154321 bytes logs as 154.
        Log.d("IMAGE_OUT", String.format("Image %dx%d [%d kbyte]", picture.getBitmap().getWidth(), picture.getBitmap().getHeight(), image.length / 1000));

        // thumbnail
        ByteArrayOutputStream thumbStream = new ByteArrayOutputStream();
        // The thumbnail bitmap passed as thumbB64 is compressed at the same quality and
        // Base64-encoded without going through the cipher.
        thumbB64.compress(Bitmap.CompressFormat.JPEG, 60, thumbStream);
        imageB64Thumb = Base64.encodeToString(thumbStream.toByteArray(), Base64.NO_WRAP);

        // encrypt
        AesCipher cipher = new AesCipher();
        // The key read from this cipher instance is the one that encrypts the image, and it is
        // sent Base64-encoded in the same image request.
        byte[] key = cipher.getKey();
        byte[] encryptedImage = cipher.encrypt(image);
        // NO_WRAP keeps each Base64 string free of line breaks.
        imageB64 = Base64.encodeToString(encryptedImage, Base64.NO_WRAP);
        keyB64 = Base64.encodeToString(key, Base64.NO_WRAP);

        // Only debug builds dump the encrypted bytes, both as hex and as Base64.
        if (BuildFlags.DEBUG) {
            LogUtils.logLong("DpodPostImagePrimitive", "image hex", LogUtils.toHex(encryptedImage));
            LogUtils.logLong("DpodPostImagePrimitive", "image b64", imageB64);
        }

        // image request
        imageRequest = ImageRequest.buildImageRequest(
                imageB64,
                imageB64Thumb,
                null,
                keyB64,
                text,
                true,
                getAccount(),
                null,
                expiresAt);

        // The fields are assigned only after every step above has succeeded, so a throw leaves the
        // instance without requests.
        this.boardRequest = boardRequest;

        this.members = members;
        this.text = text;
    }


    /**
     * Validates input and builds the requests synchronously, then wraps the primitive with the
     * callback in an UploadJob and adds it to the shared upload queue.
     */
    public static void postImage(final Context ctx,
                                 final SocialNetwork network,
                                 final List<SocialContact> members,
                                 final Picture picture,
                                 final Bitmap thumbB64,
                                 final int duration,
                                 final String text,
                                 final ObservableResult<Void, Void> callback) {
        final PostImagePrimitive primitive = new PostImagePrimitive(ctx, network);
        primitive.buildRequests(members, picture, thumbB64, duration, text);
        UploadJob<Void, Void> upload = new UploadJob<>(ctx, primitive, callback);

        UploadManager.INSTANCE.getUploadQueue().addJob(1, upload);
    }

}
