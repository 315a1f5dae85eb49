/*
 * Screen where a received photo gets a caption and an envelope and is shared to Facebook or
 * Twitter. onCreate binds the widgets, restores the ShareController and SharingSettings singletons
 * and limits the network chooser to connected accounts. It then hands the incoming intent to
 * ShareIntentParser, which attaches the picture to the controller, and the controller's picture
 * future fills the preview. The caption is kept in the controller across pause and resume, and the
 * friend list is reapplied on each resume. Tapping share runs tryShare, then shareIfOnline, then
 * sendPhoto, which reads the stored network and Facebook mode, publishes through the controller,
 * resets the post and finishes.
 */
package ch.privately.application.uc.share;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import ch.privately.application.R;
import ch.privately.application.data.SharingParameters;
import ch.privately.application.envelope.EnvelopeSelectorWidget;
import ch.privately.application.image.ImageLoadException;
import ch.privately.application.image.Picture;
import ch.privately.application.sharing.SocialNetworkManager;
import ch.privately.application.ui.activity.BaseActionBarActivity;
import ch.privately.application.ui.activity.OnPositiveClickListener;
import ch.privately.application.ui.widget.CaptionWidget;
import ch.privately.application.ui.widget.ContentLifetimeWidget;
import ch.privately.application.ui.widget.FacebookModeChooserWidget;
import ch.privately.application.ui.widget.FriendsChooserWidget;
import ch.privately.application.ui.widget.SocialNetworkChooserWidget;
import ch.privately.application.ui.widget.StateChangeListener;
import ch.privately.application.uc.photo.PhotoCallback;
import ch.privately.application.uc.photo.ShareIntentParser;
import ch.privately.application.uc.photo_view.BitmapHolder;
import ch.privately.application.uc.photo_view.PhotoFullscreenActivity;
import ch.privately.social_network.data.SocialNetwork;
import ch.privately.social_network.facebook.FacebookHelper;
import ch.privately.util.NetworkUtils;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import junit.framework.Assert;

public class PhotoShareActivity extends BaseActionBarActivity {

	/**
	 * Singleton holding the chosen Facebook friends. It is read on each resume to fill the
	 * chooser, and in sendPhoto to require at least one friend.
	 */
	private SharingSettings contactSelection;

	private CaptionWidget captionWidget;
	private ContentLifetimeWidget contentLifetimeWidget;
	private TextView facebookAllDescription;
	private SocialNetworkChooserWidget socialNetworkChooser;
	private FacebookModeChooserWidget facebookModeChooser;
	private FriendsChooserWidget friendsChooser;
	private ViewFlipper socialNetworkFlipper;

	/**
	 * Static, so it applies to every instance. When true, tryShare refuses a null or empty
	 * caption.
	 */
	public static boolean captionRequired = false;

	/**
	 * Index 0 is share-with-all, which hides the friends chooser and shows the description, and
	 * any other index does the reverse. Only changes with viaTap true are stored through
	 * saveFacebookAll.
	 */
	private StateChangeListener modeListener = new StateChangeListener() {

		@Override
		public void onStateChanged(int index, boolean viaTap) {
			boolean facebookAll = (index == 0);
			updateFriendsVisibility(facebookAll);

			if (viaTap) {
				sharingManager.saveFacebookAll(PhotoShareActivity.this,
						facebookAll);
			}
		}

	};

	/**
	 * Maps chooser index 0 to Facebook and 1 to Twitter, and ignores other indexes. onCreate uses
	 * the same index order for selectOption and setOptionEnabled.
	 */
	private StateChangeListener socialNetworkListener = new StateChangeListener() {

		@Override
		public void onStateChanged(int index, boolean viaTap) {
			switch (index) {
			case 0:
				selectSocialNetwork(SocialNetwork.FACEBOOK, viaTap);
				break;
			case 1:
				selectSocialNetwork(SocialNetwork.TWITTER, viaTap);
				break;
			default:
			}
		}

	};

	/**
	 * Shows the flipper page for the network (0 Facebook, 1 Twitter). When viaTap is true it also
	 * stores the network as the last one, which is the network sendPhoto publishes to.
	 */
	private void selectSocialNetwork(SocialNetwork socialNetwork, boolean viaTap) {
		switch (socialNetwork) {
		case FACEBOOK:
			socialNetworkFlipper.setDisplayedChild(0);
			break;
		case TWITTER:
			socialNetworkFlipper.setDisplayedChild(1);
			break;
		default:
		}

		if (viaTap)
			sharingManager.saveLastSocialNetwork(this, socialNetwork);
	}

	/**
	 * Share-with-all and picking friends exclude each other, so exactly one of the friends chooser
	 * and the all description is visible.
	 */
	private void updateFriendsVisibility(boolean facebookAll) {
		friendsChooser.setVisibility(facebookAll ? View.GONE : View.VISIBLE);
		facebookAllDescription
				.setVisibility(facebookAll ? View.VISIBLE : View.GONE);
	}

	// ---------------------------------------------
	// LifeCycle methods
	// ---------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_share);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		captionWidget = (CaptionWidget) findViewById(R.id.caption_widget);
		contentLifetimeWidget = (ContentLifetimeWidget) findViewById(R.id.contentlifetime_widget);
		socialNetworkChooser = (SocialNetworkChooserWidget) findViewById(R.id.socialnetwork_widget);
		socialNetworkFlipper = (ViewFlipper) findViewById(R.id.social_network);
		friendsChooser = (FriendsChooserWidget) findViewById(R.id.facebook_friends_chooser);
		facebookModeChooser = (FacebookModeChooserWidget) findViewById(R.id.facebook_mode_chooser);
		facebookAllDescription = (TextView) findViewById(R.id.facebook_all_descr);
		envelopeSelector = (EnvelopeSelectorWidget) findViewById(R.id.envelope_selector_widget);

		friendsChooser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFriendsSelector();
			}
		});

		// Both are singletons, and their parameters are restored before the saved network and
		// Facebook mode are read below.
		sharingManager = ShareController.INSTANCE;
		contactSelection = SharingSettings.INSTANCE;

		sharingManager.restoreParameters(this);
		contactSelection.restoreParameters(this);

		// Restore social network selection
		SocialNetwork lastNetwork = sharingManager
				.loadLastSocialNetwork(this);

		// Any stored value other than FACEBOOK, including none, starts the chooser on index 1
		// (Twitter).
		socialNetworkChooser.setListener(socialNetworkListener, lastNetwork == SocialNetwork.FACEBOOK ? 0 : 1, true);

		// Check logged-in state
		boolean facebookConnected = SocialNetworkManager.INSTANCE
				.isFacebookConnected();
		boolean twitterConnected = SocialNetworkManager.INSTANCE
				.isTwitterConnected();

		// No login -> Dialog
		if (!facebookConnected && !twitterConnected) {
			// With no account connected there is nowhere to share, so confirming the dialog drops
			// the post and leaves the screen.
			showAlertDialogRes(R.string.socialnetworks_error_no_network_title, R.string.socialnetworks_error_no_network_label, null, android.R.drawable.ic_dialog_alert, new OnPositiveClickListener() {
				@Override
				public void onPositiveClick() {
					sharingManager.resetPost();
					navigateUpFrom(PhotoShareActivity.this, false);
				}
			});

			// One login -> Only display that one
		} else if (!facebookConnected || !twitterConnected) {

			// Exactly one account is connected here. Passing viaTap true stores that network as
			// the last one, so sendPhoto targets it even if the saved choice was the other
			// network. The option for the missing account is then disabled.
			if (facebookConnected) {
				selectSocialNetwork(SocialNetwork.FACEBOOK, true);
				socialNetworkChooser.selectOption(0, true);
			}

			if (twitterConnected) {
				selectSocialNetwork(SocialNetwork.TWITTER, true);
				socialNetworkChooser.selectOption(1, true);
			}

			if (!facebookConnected)
				socialNetworkChooser.setOptionEnabled(0, false);

			if (!twitterConnected)
				socialNetworkChooser.setOptionEnabled(1, false);
		}

		// Index 0 means share with all, matching modeListener.
		facebookModeChooser.setListener(modeListener,
				sharingManager.loadFacebookAll(this) ? 0 : 1, false);

		contentLifetimeWidget.refreshSelection();

		Intent intent = getIntent();
		ShareIntentParser parser = ShareIntentParser.INSTANCE;

		// The callback attaches the received URI and its delete flag to the controller. A thrown
		// ImageLoadException is kept for loadSharedImage instead of ending onCreate.
		try {
			parser.handleIncoming(intent, new PhotoCallback() {
				@Override
				public void onPhotoReceived(Uri imageUri, boolean delete) {
					sharingManager.attachPicture(PhotoShareActivity.this,
							imageUri, delete);
				}
			});
		} catch (ImageLoadException e) {
			loadError = e;
		}

		// Runs after the parse, so either the controller has been given the picture or loadError
		// is set.
		loadSharedImage();
	}

	@Override
	public void onPause() {
		// Stores the typed caption in the controller so restoreCaption can bring it back, but only
		// while the controller has a post.
		if (sharingManager.hasPost()) {
			sharingManager.setMessageText(captionWidget.getCaption());
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		// Runs after onCreate on first start as well. It refreshes the chooser from
		// SharingSettings each time the screen comes back to the foreground, for example after the
		// friend selector started by openFriendsSelector.
		super.onResume();
		restoreCaption();
		applySelectedContacts();
	}

	// ---------------------------------------------
	// Do stuff with the Friends chooser
	// ---------------------------------------------

	private void applySelectedContacts() {
		friendsChooser.showFriends(contactSelection.getContacts());
	}

	/**
	 * Set only when the picture has loaded, and sendPhoto does nothing while it is null.
	 */
	Bitmap currentBitmap;

	/**
	 * Set when parsing the incoming intent throws in onCreate.
	 */
	private ImageLoadException loadError;

	private void loadSharedImage() {
		// A parse error of the incoming intent takes the same failure path as a failed load.
		ListenableFuture<Picture> imageFuture = loadError != null
				? Futures.<Picture>immediateFailedFuture(loadError) : sharingManager.getFuturePicture();
		// A JUnit assertion, so a null future throws AssertionFailedError here instead of failing
		// later inside addCallback.
		Assert.assertNotNull(imageFuture);

		final ImageView imageView = captionWidget.getImageView();
		// With directExecutor the callback runs on the thread that completes the future. For an
		// already failed future that happens right away, inside onCreate.
		Futures.addCallback(imageFuture, new FutureCallback<Picture>() {
			@Override
			public void onSuccess(Picture picture) {
				// The preview, the envelope selector and the fullscreen click all use this one
				// bitmap. currentBitmap is set last, and setting it lets sendPhoto proceed.
				final Bitmap bmp = picture.getBitmap();
				imageView.setImageBitmap(bmp);
				envelopeSelector.setImage(bmp);
				setupImageClick(bmp);
				currentBitmap = bmp;
			}

			@Override
			public void onFailure(Throwable e) {
				final Throwable throwable = e;

				// The failure may arrive on the future's thread, so the dialog is posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Throwables that aren't ImageLoadException get the default message.
						int messageResId = ImageLoadException.getDefaultMessageResId();
						if (throwable instanceof ImageLoadException) {
							messageResId = ((ImageLoadException) throwable).getMessageResId();
						}

						// Without a picture there is nothing to share, so confirming discards the
						// post and leaves the screen.
						showAlertDialogRes(R.string.imageerrordialog_title, messageResId, null, android.R.drawable.ic_dialog_alert, new OnPositiveClickListener() {
							@Override
							public void onPositiveClick() {
								sharingManager.resetPost();
								navigateUpFrom(PhotoShareActivity.this, false);
							}
						});
					}
				});
			}
		}, MoreExecutors.directExecutor());
	}

	EnvelopeSelectorWidget envelopeSelector;

	/**
	 * The bitmap reaches the fullscreen screen through the BitmapHolder singleton, not through the
	 * intent.
	 */
	private void setupImageClick(final Bitmap bitmap) {
		captionWidget.getImageView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BitmapHolder.INSTANCE.setBitmap(bitmap);
				final Intent intent = new Intent(PhotoShareActivity.this, PhotoFullscreenActivity.class);
				startActivity(intent);
			}
		});
	}

	private void restoreCaption() {
		captionWidget.setText(sharingManager.getMessageText());
	}

	ShareController sharingManager;

	// ---------------------------------------------
	// Do stuff with the Action Bar
	// ---------------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_share, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Home asks before leaving, the share action starts the share checks, and other items go to
	 * the superclass. Items handled here return true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isDone = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			confirmLeave();
			break;

		case R.id.action_share:
			tryShare();
			break;

		default:
			isDone = super.onOptionsItemSelected(item);
			break;
		}

		return isDone;
	}

	private void confirmLeave() {
		showLeaveDialog(true);
	}

	/**
	 * Back asks for confirmation too, passing false where the home button passes true.
	 */
	@Override
	public void onBackPressed() {
		showLeaveDialog(false);
	}

	// ---------------------------------------------
	// End of Action Bar stuff
	// ---------------------------------------------

	public void openFriendsSelector() {
		// Picking friends needs a connection, so when offline only an error dialog is shown and no
		// selector opens.
		if (!NetworkUtils.isOnline(this)) {
			showAlertDialogRes(R.string.genericdialog_network_error_title, R.string.genericdialog_network_error_message, null, android.R.drawable.ic_dialog_alert, null);
		} else {
			startActivity(new Intent(this, FbFriendsSelectorActivity.class));
		}
	}

	/**
	 * The positive button just closes the dialog and keeps the screen. Only the negative button
	 * discards the post and navigates up, passing fromUp along.
	 */
	private void showLeaveDialog(final boolean fromUp) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.sharepicturedialog_leave_title)
				.setMessage(R.string.sharepicturedialog_leave_message)
				.setPositiveButton(
						R.string.sharepicturescreen_continue_action,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Do nothing
							}
						})
				.setNegativeButton(R.string.sharepicturedialog_leave_action,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sharingManager.resetPost();
								navigateUpFrom(PhotoShareActivity.this, fromUp);
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.sharepicturescreen_title);
	}

	/**
	 * Prevents default sharing actions if the user doesn't comply to our rules
	 */
	private void tryShare() {
		// The caption is saved first, so every later path, including the login path, keeps it in
		// the controller.
		sharingManager.setMessageText(captionWidget.getCaption());

		// A missing caption blocks sharing only when captionRequired is set. In that case the
		// caption widget is attached again and a toast asks for a comment.
		if (Strings.isNullOrEmpty(sharingManager.getMessageText()) && captionRequired) {
			captionWidget.attachToActivity(this);
			Toast.makeText(this,
					R.string.sharepicturescreen_enter_comment_toast,
					Toast.LENGTH_LONG).show();
		} else if (!FacebookHelper.hasPublishPermissions()) {
			// Facebook publish permission is checked before any share, whichever network is
			// selected. Without it this starts the Facebook login and does not share in this call.
			FacebookHelper.logIn(this);
		} else {
			shareIfOnline();
		}
	}

	private void shareIfOnline() {
		if (NetworkUtils.isOnline(this)) {
			sendPhoto();
		} else {
			Toast.makeText(this,
					R.string.sharepicturescreen_check_connection_toast,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The target network comes from the stored last selection, not from the chooser widget. While
	 * the picture is still loading, a tap on share does nothing.
	 */
	private void sendPhoto() {
		if (currentBitmap == null) {
			return;
		}
		// What gets published is the envelope selector's output for the loaded bitmap, not the
		// bare bitmap.
		Bitmap finalBitmap = envelopeSelector.getEnvelopeBitmap(currentBitmap);

		switch (sharingManager.loadLastSocialNetwork(this)) {
		case FACEBOOK:
			// Share-with-all posts through publishPost. Otherwise at least one chosen friend is
			// needed and publishPhoto is used. An empty friend list shows a toast and returns
			// without resetting the post, so the user can still pick friends.
			if (sharingManager.loadFacebookAll(this)) {
				sharingManager.publishPost(getApplicationContext(),
						SharingParameters.getInstance(), finalBitmap, null);
			} else {
				if (contactSelection.getContacts().size() == 0) {
					Toast.makeText(this,
							R.string.sharepicturescreen_choose_contact_toast,
							Toast.LENGTH_LONG).show();
					return;
				}

				sharingManager.publishPhoto(getApplicationContext(),
						SharingParameters.getInstance(), finalBitmap, null);
			}

			break;

		case TWITTER:
			// Twitter uses publishMessage with the same parameters and bitmap.
			sharingManager.publishMessage(getApplicationContext(),
					SharingParameters.getInstance(), finalBitmap, null);

			break;

		default:
		}

		// Reached after any branch that did not return. Once the publish call returns, the post is
		// reset and the screen closed.
		Toast.makeText(this, R.string.sharepicturescreen_sent_toast,
				Toast.LENGTH_LONG).show();
		sharingManager.resetPost();
		finish();
	}

}
