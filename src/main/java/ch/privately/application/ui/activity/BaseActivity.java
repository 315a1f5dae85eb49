package ch.privately.application.ui.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import ch.privately.application.R;
import ch.privately.application.TheApplication;
import ch.privately.application.events.BaseEvent;
import ch.privately.application.events.RefreshEvent;
import ch.privately.application.events.SignalEvent;
import ch.privately.application.sharing.FlurryManager;
import ch.privately.application.uc.settings.AppSettings;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;

import bolts.AppLinks;

import de.greenrobot.event.EventBus;

import java.util.Locale;

/**
 * The base activity class for all the activities, registered on the event bus while started.
 */
public abstract class BaseActivity extends FragmentActivity {

	private static final String LOG_TAG = "BaseActivity";
	/**
	 * Measured once per process by the first activity created, then reused by every later
	 * activity. A rotation does not update it.
	 */
	protected static Integer screenWidth = null, screenHeight = null;

	/**
	 * Set in onResume. Cleared by whichever activity is destroyed, which may not be the one last
	 * resumed.
	 */
	private static BaseActivity foregroundActivity = null;

	/**
	 * Counts activities between onStart and onStop across all instances. It is only logged here.
	 */
	private static int startedActivityCount = 0;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(LOG_TAG, "@@@ nbStartedActivities " + startedActivityCount);

		// Handling of application links.
		handleAppLink(getIntent());

		// Facebook SDK init
		FacebookSdk.sdkInitialize(this);

		// Must exist before onActivityResult, which forwards every result to it.
		callbackManager = CallbackManager.Factory.create();

		// Facebook AccessTokenTracker
		accessTokenTracker = new AccessTokenTracker() {
		@Override
			protected void onCurrentAccessTokenChanged(final AccessToken oldAccessToken, final AccessToken currentAccessToken) {
				Log.d(LOG_TAG, "onCurrentAccessTokenChanged to "+currentAccessToken);
      			SignalEvent.post(this);
		    }
		};

		// Facebook ProfileTracker
		profileTracker = new ProfileTracker() {
		@Override
		protected void onCurrentProfileChanged(final Profile oldProfile, final Profile currentProfile) {
			RefreshEvent.post(this);
		}
		};

		// Replaces the configuration on each activity's own resources, so every activity's
		// onCreate has to repeat it.
		if(AppSettings.INSTANCE.isGermanLocale()) {
			final Locale locale = new Locale("de");

			Locale.setDefault(locale);
			final Configuration config = new Configuration();
			config.locale = locale;
			final Resources res = getResources();
			res.updateConfiguration(config, res.getDisplayMetrics());
		}

		// Only the first onCreate measures; later ones keep the cached size.
		if(screenWidth == null) {
			final Display display = getWindowManager().getDefaultDisplay();
			final Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		}
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// An activity that is already running receives later links here instead of in onCreate.
		handleAppLink(intent);
	}

	private void handleAppLink(final Intent intent)
	{
		final Uri targeturl = AppLinks.getTargetUrlFromInboundIntent(this, intent);

		if(targeturl != null) {
			Log.i(LOG_TAG, "App Link - Target URL: " + targeturl.toString());
			Log.i(LOG_TAG, "App Link - Intent: "+intent);
		}
	}

	public void onEvent(final BaseEvent event) {}

	/**
	 * Valid only after some BaseActivity has run onCreate; before that the field is null.
	 */
	public static int getScreenWidth() {
		return screenWidth;
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		startedActivityCount++;
		// Paired with the unregister call in onStop.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		startedActivityCount--;

		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onDestroy() {
		foregroundActivity = null;
		super.onDestroy();

		// Stops the trackers so they post no more events once the activity is gone.
		if(accessTokenTracker != null)
			accessTokenTracker.stopTracking();

		if(profileTracker != null)
			profileTracker.stopTracking();
	}

	@Override
	protected void onResume() {
		/** Export foregroundActivity **/
        BaseActivity.foregroundActivity = this;
		super.onResume();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/** Shutdown and restart application */
	public void restartApp() {
		final Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The alarm fires 100 ms after System.exit(0) has ended the process, so MainActivity
		// starts in a fresh process.
		final PendingIntent mPendingIntent = PendingIntent.getActivity(this, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		final AlarmManager mgr = (AlarmManager)getSystemService(ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
		System.exit(0);
	}

	/**
	 * Handle an <i>Up</i> event for the given activity.
	 * @param parent	The activity whose parent is navigated to
	 * @param upTask	Whether to navigate up before finishing
	 */
	public void navigateUpFrom(final Activity parent, boolean upTask)
	{
		// With upTask false, the activity only finishes.
		if(upTask) {
			final Intent upIntent = NavUtils.getParentActivityIntent(parent);
			// When this is true, a new back stack is built up to the parent instead of returning
			// to an existing one.
			if(NavUtils.shouldUpRecreateTask(parent, upIntent)) {
				TaskStackBuilder.create(parent)
					.addNextIntentWithParentStack(upIntent)
					.startActivities();
			} else {
				// This activity is part of the application's task, so simply
				// navigate up to the hierarchical parent activity.
				NavUtils.navigateUpTo(parent, upIntent);
			}

			startActivity(upIntent);
		}
		finish();
	}

	/**
	 * Shows an alert dialog with OK button.
	 * @param titleid		The title resource, or 0 for no title
	 * @param message		The message to show
	 * @param details		Details shown through a neutral button, if not empty
	 * @param icon			The icon resource
	 * @param configurer	Optional further configuration of the dialog
	 * @param listener		The action to execute when the OK button is pressed
	 */
	public void showAlertDialog(final int titleid, final String message, final String details, final int icon, final DialogConfigurer configurer, final OnPositiveClickListener listener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this)
											 .setMessage(message)
											 .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													if(listener != null)
														listener.onPositiveClick();
												}
											})
											.setIcon(icon);

		// A title resource of 0 means no title.
		if(titleid != 0)
			builder.setTitle(titleid);

		// Runs after the defaults are set, so it can override the message, icon, OK button and
		// title.
		if(configurer != null)
			configurer.configure(builder);

		// The Details button opens a second dialog that shows the details as its message. It
		// passes null details, configurer and listener, so that dialog has no Details button and
		// its OK only closes it.
		if(details!=null && !details.isEmpty()) {
			builder.setNeutralButton(R.string.generic_details_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showAlertDialog(titleid, details, null, icon, null, null);
				}
			});
		}

		// Callers may be on any thread, so show() is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					builder.show();
				} catch(final WindowManager.BadTokenException e) {
					// Thrown when the activity's window is gone. The error is logged instead of
					// crashing.
					FlurryManager.logError("showAlertDialog["+e+"] "+message+": "+details);
				}
			}

		});
	}

	/**
	 * Shows an alert dialog with OK button.
	 * @param titleid		The title resource, or 0 for no title
	 * @param messageid		The message resource
	 * @param details		Details shown through a neutral button, if not empty
	 * @param icon			The icon resource
	 * @param listener		The action to execute when the OK button is pressed
	 */
	public void showAlertDialogRes(final int titleid, final int messageid, final String details, final int icon, final OnPositiveClickListener listener) {
		showAlertDialog(titleid, getText(messageid).toString(), details, icon, null, listener);
	}

	// Facebook SDK things
    private CallbackManager callbackManager;
	private AccessTokenTracker accessTokenTracker;
	private ProfileTracker profileTracker;

	/**
	 * Apply FLAG_SECURE for release versions
	 * Prevents things like screen capture.
	 */
	protected void applySecureFlag() {
		/** just enable in release version */
		if(!TheApplication.isDebug()) {
			// FLAG_SECURE blocks screenshots and display on non-secure screens. Debug builds skip
			// it.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
	}
}
