/*
 * Exercises photo sharing end to end under Robolectric with native graphics, so the JPEG files
 * written by writePhoto are really decoded. Photos arrive in three ways: through the camera and
 * gallery items of the feed's floating menu, through incoming ACTION_SEND intents, or through
 * openShareScreen, which starts PhotoShareActivity with a PHOTO_PATH extra. The share screen
 * writes into the process-wide SharingSettings and ShareController, and posts go to ServerStandIn.
 * To check what a recipient's feed returns, several tests switch to another Facebook user with
 * asFacebookUser. Dialog results are read only after the main looper is idled, because dialog
 * buttons deliver their clicks through that looper.
 */
package ch.privately.application;

import static ch.privately.application.StandIns.asFacebookUser;
import static ch.privately.application.StandIns.signInFacebook;
import static ch.privately.application.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import ch.privately.application.api.ApiClient;
import ch.privately.application.api.BitmapLoader;
import ch.privately.application.dpod_app_request.ImagesResponse;
import ch.privately.application.envelope.EnvelopeSelectorWidget;
import ch.privately.application.uc.photo_view.PhotoFullscreenActivity;
import ch.privately.application.uc.share.FbFriendsSelectorActivity;
import ch.privately.application.uc.share.PhotoShareActivity;
import ch.privately.application.uc.share.PhotoUsageActivity;
import ch.privately.application.uc.share.ShareController;
import ch.privately.application.uc.share.SharingSettings;
import ch.privately.application.ui.activity.MainActivity;
import ch.privately.social_network.data.SocialNetwork;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a photo: the camera and gallery, incoming shares, the share screen and the friends
 * selector, with real image decoding, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2400dp")
public class ShareTest {

    /**
     * A per-test rule for the server and for closing launched activities. recreate, returnTo and
     * openFeed act only on activities that it launched.
     */
    @Rule
    public final StandIns standIns = new StandIns();

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The feed is recreated first, and only one fragment tagged cam may exist afterwards, so
     * restoring saved state does not add a second one.
     */
    @Test
    public void theFloatingMenuTakesAPhotoOrPicksOneForTheShareScreen() throws Exception {
        signInFacebook("100001");
        final MainActivity feed = standIns.recreate(openEmptyFeed());
        assertEquals(1, feed.getSupportFragmentManager().getFragments().stream().filter(f -> "cam".equals(f.getTag())).count());

        // Item 0 is the camera. It starts an image-capture request with EXTRA_OUTPUT, and the test
        // writes a red JPEG to that path, as a camera app would, before returning RESULT_OK.
        floatingMenuItem(feed, 0).performClick();
        final Intent capture = shadowOf(feed).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        final Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePhoto(new File(output.getPath()), Color.RED);
        shadowOf(feed).receiveResult(capture, Activity.RESULT_OK, null);
        // The share screen receives the capture file's path, not a URI, as PHOTO_PATH.
        assertEquals(output.getPath(), shareScreenIntent(feed).getStringExtra("PHOTO_PATH"));
        assertTrue(FlurryAgent.EVENTS.contains("shoot_photo"));

        // Item 1 is the gallery; the picked content URI is passed on as a string in the same
        // extra.
        floatingMenuItem(feed, 1).performClick();
        final Intent pick = shadowOf(feed).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(feed).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        final Intent picked = shareScreenIntent(feed);
        assertEquals("content://media/1", picked.getStringExtra("PHOTO_PATH"));

        // Share does nothing while the picked photo is still being read.
        final File photo = writePhoto(new File(app.getFilesDir(), "picked.jpg"), Color.BLUE);
        // The stream for the picked URI blocks until the latch is counted down, so the share click
        // below happens while the photo is still unread. The screen must stay open and shows the
        // image only after the read ends.
        final CountDownLatch reading = new CountDownLatch(1);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse("content://media/1"), () -> {
            try {
                reading.await();
                return new FileInputStream(photo);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        final PhotoShareActivity share = standIns.launch(PhotoShareActivity.class, picked);
        shadowOf(share).clickMenuItem(R.id.action_share);
        reading.countDown();
        assertFalse(share.isFinishing());
        waitFor(() -> ((ImageView) share.findViewById(R.id.image)).getDrawable() != null);
    }

    /**
     * Replacing the external cache directory with a plain file leaves no place to write the
     * capture, which gives the storage error.
     */
    @Test
    public void theCameraTellsWhenThereIsNoStorageOrNoCameraApp() throws Exception {
        signInFacebook("100001");
        final MainActivity feed = openEmptyFeed();
        final File storage = app.getExternalCacheDir();
        deleteTree(storage);
        assertTrue(storage.createNewFile());
        floatingMenuItem(feed, 0).performClick();
        assertEquals(app.getString(R.string.cameraerror_storage_message), latestMessage());
        assertTrue(storage.delete());

        // nonGoogleBuild is static, so it is reset in finally. checkActivities(true) makes
        // Robolectric throw ActivityNotFoundException for intents that no activity resolves, and
        // here that leads to the intent error.
        TheApplication.nonGoogleBuild = true;
        try {
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            floatingMenuItem(feed, 0).performClick();
            assertEquals(app.getString(R.string.cameraerror_intent_message), latestMessage());
        } finally {
            TheApplication.nonGoogleBuild = false;
        }
    }

    /**
     * When no share is underway, PhotoUsageActivity forwards an ACTION_SEND to PhotoShareActivity
     * with the same EXTRA_STREAM and finishes at once.
     */
    @Test
    public void anIncomingShareAsksBeforeReplacingAShareInProgress() throws Exception {
        final Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(writePhoto(new File(app.getFilesDir(), "in.jpg"), Color.BLUE)));
        PhotoUsageActivity usage = standIns.launch(PhotoUsageActivity.class, send);
        assertTrue(usage.isFinishing());
        final Intent forwarded = shadowOf(usage).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals(send.getParcelableExtra(Intent.EXTRA_STREAM), forwarded.getParcelableExtra(Intent.EXTRA_STREAM));

        // A message text makes a share count as in progress, so the second incoming share waits on
        // a dialog. Confirming it finishes the activity and forwards the intent.
        ShareController.INSTANCE.setMessageText("in progress");
        usage = standIns.launch(PhotoUsageActivity.class, send);
        assertFalse(usage.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(usage.isFinishing());
        assertNotNull(shadowOf(usage).getNextStartedActivity());
    }

    /**
     * ACTION_SEND_MULTIPLE with two URIs gets the multiple-images error, and confirming it closes
     * the screen. An ACTION_SEND with no EXTRA_STREAM gets the missing-URI error.
     */
    @Test
    public void severalImagesOrNoPictureShowTheImageErrorAndLeave() throws Exception {
        signInFacebook("100001");
        final ArrayList<Uri> two = new ArrayList<>();
        two.add(Uri.parse("file:///a.jpg"));
        two.add(Uri.parse("file:///b.jpg"));
        PhotoShareActivity share = standIns.launch(PhotoShareActivity.class,
                new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putExtra(Intent.EXTRA_STREAM, two));
        assertEquals(app.getString(R.string.imageerror_multiple_not_supported_message), latestMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(share.isFinishing());

        share = standIns.launch(PhotoShareActivity.class, new Intent(Intent.ACTION_SEND).setType("image/png"));
        assertEquals(app.getString(R.string.imageerror_missing_uri_message), latestMessage());
    }

    /**
     * With Facebook signed in, rlast in the social network widget starts disabled.
     */
    @Test
    public void sharingToAllFriendsForADayReachesAFriendsFeed() throws Exception {
        signInFacebook("100001");
        final PhotoShareActivity share = openShareScreen(Color.RED);
        final ImageView photo = share.findViewById(R.id.image);
        assertFalse(share.findViewById(R.id.socialnetwork_widget).findViewById(R.id.rlast).isEnabled());
        final EnvelopeSelectorWidget envelopes = share.findViewById(R.id.envelope_selector_widget);
        final Bitmap other = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        other.eraseColor(Color.BLUE);
        // The envelope is built for the shown photo first and then for a blue bitmap. A blue pixel
        // in the second result shows that the envelope follows the bitmap passed in.
        envelopes.getEnvelopeBitmap(((BitmapDrawable) photo.getDrawable()).getBitmap());
        assertTrue(Color.blue(envelopes.getEnvelopeBitmap(other).getPixel(10, 10)) > 200);

        // r1 in the lifetime widget puts 86400 seconds, one day, into SharingSettings.
        share.findViewById(R.id.contentlifetime_widget).findViewById(R.id.r1).performClick();
        assertEquals(86400, SharingSettings.INSTANCE.getLifetime().getSeconds());
        ((EditText) share.findViewById(R.id.caption_edit_text)).setText("sunset");
        // Tapping the photo starts the fullscreen view. Its intrinsic width of 120 pixels matches
        // the 120 by 90 JPEG that writePhoto wrote.
        photo.performClick();
        final PhotoFullscreenActivity fullscreen = standIns.launch(PhotoFullscreenActivity.class,
                shadowOf(share).getNextStartedActivity());
        assertEquals(120, ((ImageView) fullscreen.findViewById(R.id.image)).getDrawable().getIntrinsicWidth());

        // Sharing shows the sent toast, closes the screen, and logs the timeline event and the
        // one-day duration event.
        shadowOf(share).clickMenuItem(R.id.action_share);
        assertEquals(app.getString(R.string.sharepicturescreen_sent_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
        assertTrue(FlurryAgent.EVENTS.contains("post_to_facebook_timeline"));
        assertTrue(FlurryAgent.EVENTS.contains("post_duration_1d"));

        // The recipient polls until exactly one image is listed. It then checks the caption, and
        // checks that expiry minus publication is 86400 seconds within 5 seconds.
        final AtomicReference<Bitmap> received = new AtomicReference<>();
        asFacebookUser("100002", () -> {
            final AtomicReference<ImagesResponse.Image> sent = new AtomicReference<>();
            waitFor(() -> {
                final ImagesResponse.Image[] images = new ApiClient(app, SocialNetwork.FACEBOOK).getImages(null, 0).images;
                sent.set(images.length == 1 ? images[0] : null);
                return sent.get() != null;
            });
            assertEquals("sunset", sent.get().caption);
            assertEquals(86400, sent.get().expire_at - sent.get().published_at, 5);
            // The loader's callback fills received, and as a Result it fails the test on any
            // error.
            BitmapLoader.loadBitmap(app, SocialNetwork.FACEBOOK, sent.get().uuid, new StandIns.Result<Bitmap>() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    received.set(bitmap);
                }
            });
            waitFor(() -> received.get() != null);
        });
        // JPEG compression shifts colours, so the red photo is checked with thresholds: red above
        // 200, green and blue below 60.
        final int pixel = received.get().getPixel(10, 10);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
    }

    /**
     * rlast in the Facebook mode chooser needs chosen friends. Sharing before any are chosen only
     * shows a toast and keeps the screen open.
     */
    @Test
    public void selectedFriendsAreChosenInTheSelectorAndOnlyTheyGetThePost() throws Exception {
        signInFacebook("100001");
        final PhotoShareActivity share = openShareScreen(Color.GREEN);
        share.findViewById(R.id.facebook_mode_chooser).findViewById(R.id.rlast).performClick();
        shadowOf(share).clickMenuItem(R.id.action_share);
        assertEquals(app.getString(R.string.sharepicturescreen_choose_contact_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());

        // The friends chooser starts the selector, which is built from the intent the share screen
        // started.
        share.findViewById(R.id.facebook_friends_chooser).performClick();
        final FbFriendsSelectorActivity selector = standIns.launch(FbFriendsSelectorActivity.class,
                shadowOf(share).getNextStartedActivity());
        final ListView friends = selector.findViewById(R.id.fb_friends_search_list);
        // The list is filled asynchronously, so the test waits for two friends, then for the
        // filter on Chl to leave one.
        waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
        ((EditText) selector.findViewById(R.id.fb_friends_search_input)).setText("Chl");
        waitFor(() -> friends.getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the row selects that friend and enables deselect. The home item then closes the
        // selector and keeps the choice in SharingSettings.
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        assertTrue(selector.findViewById(R.id.deselect_button).isEnabled());
        shadowOf(selector).clickMenuItem(android.R.id.home);
        assertTrue(selector.isFinishing());
        assertEquals("100003", SharingSettings.INSTANCE.getContacts().get(0).getSocialNetworkId());

        // Once the share screen has been paused and resumed, as on return from the selector, its
        // add hint is hidden.
        standIns.returnTo(share);
        assertFalse(share.findViewById(R.id.click_to_add).isShown());
        shadowOf(share).clickMenuItem(R.id.action_share);
        assertTrue(share.isFinishing());
        // Only the chosen friend 100003 receives the post; user 100002 sees no images.
        asFacebookUser("100003", () -> waitFor(() -> new ApiClient(app, SocialNetwork.FACEBOOK).getImages(null, 0).images.length == 1));
        asFacebookUser("100002", () -> assertEquals(0, new ApiClient(app, SocialNetwork.FACEBOOK).getImages(null, 0).images.length));
    }

    /**
     * The selector is launched directly. The negative button of its back dialog discards the
     * choice and leaves SharingSettings with no contacts.
     */
    @Test
    public void theSelectorDiscardsOnBackAndTheShareScreenGuardsLeavingAndOffline() throws Exception {
        signInFacebook("100001");
        final PhotoShareActivity share = openShareScreen(Color.GREEN);
        final FbFriendsSelectorActivity selector = standIns.launch(FbFriendsSelectorActivity.class, null);
        final ListView friends = selector.findViewById(R.id.fb_friends_search_list);
        waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        selector.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(selector.isFinishing());
        assertTrue(SharingSettings.INSTANCE.getContacts().isEmpty());

        // The positive button of the leave dialog keeps the share screen open.
        share.onBackPressed();
        assertEquals(app.getString(R.string.sharepicturedialog_leave_message), latestMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(share.isFinishing());

        // With no active network, sharing shows the connection toast and opening the friends
        // selector shows the network error dialog; the screen stays open in both cases.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(share).clickMenuItem(R.id.action_share);
        assertEquals(app.getString(R.string.sharepicturescreen_check_connection_toast), ShadowToast.getTextOfLatestToast());
        share.openFriendsSelector();
        assertEquals(app.getString(R.string.genericdialog_network_error_message), latestMessage());
        assertFalse(share.isFinishing());
    }

    /**
     * No Facebook sign-in happens before this launch. The dialog that appears is confirmed, and
     * the share screen closes.
     */
    @Test
    public void withoutAConnectedNetworkTheShareScreenLeaves() throws Exception {
        final PhotoShareActivity share = openShareScreen(Color.GREEN);
        assertEquals(app.getString(R.string.socialnetworks_error_no_network_label), latestMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(share.isFinishing());
    }

    /**
     * Opens the feed through StandIns and checks that it is empty, then installs MediaScanner
     * under the MediaStore authority for the camera flow.
     */
    private MainActivity openEmptyFeed() throws Exception {
        final MainActivity feed = standIns.openFeed();
        assertTrue(feed.findViewById(R.id.empty_indicator).isShown());
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        return feed;
    }

    /** Opens the floating menu (the empty feed's button) and gives its item (0 camera, 1 gallery). */
    private static View floatingMenuItem(Activity activity, int index) {
        // Lets one second of delayed main-looper work run before the click, then idles so the menu
        // is laid out. findViewWithTag compares with equals, so the boxed Integer index matches
        // the item's tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.button3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getWindow().getDecorView().findViewWithTag(index);
    }

    /**
     * The host has no media provider; the platform asks it to scan the camera's output file
     * (targetSdk below 30), and this scanner leaves the file's own URI.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Returns EXTRA_STREAM holding a file URI for the path passed as arg.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            final Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded. The other operations return null or 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Takes the next started activity from the shadow, which also removes it from the queue, and
     * requires it to be PhotoShareActivity.
     */
    private static Intent shareScreenIntent(Activity activity) {
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the share screen as the camera's result does, and waits for the picture. */
    private PhotoShareActivity openShareScreen(int color) throws Exception {
        // The JPEG goes into the external cache directory, where the camera's output would be
        // written.
        final File photo = writePhoto(new File(app.getExternalCacheDir(), "camera.jpg"), color);
        final PhotoShareActivity share = standIns.launch(PhotoShareActivity.class,
                new Intent(app, PhotoShareActivity.class).putExtra("PHOTO_PATH", photo.getPath()));
        // If launching raised a dialog, the wait for the picture is skipped and the caller checks
        // the dialog instead.
        if (ShadowDialog.getLatestDialog() == null) {
            waitFor(() -> ((ImageView) share.findViewById(R.id.image)).getDrawable() != null);
        }
        return share;
    }

    /**
     * Writes a 120 by 90 bitmap filled with one colour as a JPEG at quality 90. The stream is
     * closed before the same file is returned.
     */
    private static File writePhoto(File file, int color) throws Exception {
        final Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Idles first so that a dialog posted to the main looper is shown; throws if no dialog has
     * appeared.
     */
    private static String latestMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /**
     * Deletes children before their directory. listFiles gives null for a plain or missing file,
     * which ends the recursion, and failed deletions are ignored.
     */
    private static void deleteTree(File file) {
        final File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        file.delete();
    }
}
