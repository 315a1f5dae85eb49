/*
 * Shows the Twitter connection state and lets the user log in or out through the shared
 * TwitterSession. The constructors only inflate the layout. setup must then be called, since it
 * stores the activity, binds the TwitterLogin button and runs the first refreshState, which every
 * later path reuses. Tapping the button shows a logout dialog when logged in and starts login
 * otherwise, and login results come back through a LoginCallback. While attached, the widget also
 * listens on the default EventBus for ToggleEvent and refreshes after each one.
 */
package ch.privately.application.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.privately.application.R;
import ch.privately.application.events.ToggleEvent;
import ch.privately.application.sharing.SocialNetworkManager;
import ch.privately.application.ui.image.ImageLoader;
import ch.privately.social_network.twitter.LoginCallback;
import ch.privately.social_network.twitter.TwitterSession;

import com.neovisionaries.android.twitter.TwitterOAuthView;

import de.greenrobot.event.EventBus;

public class TwitterConnectWidget extends LinearLayout {
    TwitterLogin twitterLogin;
    private ImageView profileImage;
    private TextView connectedAsText;
    private LinearLayout connectedContainer;
    private LinearLayout rootView;
    Activity activity;
    /**
     * Stored by setup and handed to each ToggleEvent.
     */
    private String pendingMessage;

    public TwitterConnectWidget(Context context) {
        super(context);
        initViews();
    }

    public TwitterConnectWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        rootView = (LinearLayout) layoutInflater.inflate(R.layout.widget_twitter_connect, this);

        connectedContainer = (LinearLayout) rootView.findViewById(R.id.twitter_connected_as_container);
        connectedAsText = (TextView) rootView.findViewById(R.id.twitter_connected_as);
        profileImage = (ImageView) rootView.findViewById(R.id.twitter_profile_picture);
    }

    public void setup(Activity activity, String pendingMessage) {
        this.activity = activity;
        this.pendingMessage = pendingMessage;

        twitterLogin = (TwitterLogin) rootView.findViewById(R.id.connect_with_twitter_btn);
        twitterLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TwitterSession.INSTANCE.isLoggedIn()) {
                    showLogoutDialog();
                } else {
                    login();
                }
            }
        });

        refreshState();
    }

    /**
     * The message is the localized prefix, a space and the session's user name. Cancel has an
     * empty handler, so it only closes the dialog; logout clears the session and then redraws the
     * logged-out state.
     */
    final void showLogoutDialog() {
        String loggedIn = activity.getResources().getText(R.string.genericdialog_loggedin_as).toString() + " ";
        String string = loggedIn + TwitterSession.INSTANCE.getUserName();

        new AlertDialog.Builder(activity)
                .setMessage(string)
                .setNegativeButton(R.string.generic_cancel_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                .setPositiveButton(R.string.genericdialog_logout_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                TwitterSession.INSTANCE.logout(getContext());
                                refreshState();
                            }
                        }).show();
    }

    final void login() {
        TwitterSession.INSTANCE.login(activity, false, new LoginCallback() {
            @Override
            public void onLoggedIn() {
                // post runs the refresh on the view's UI thread, whatever thread the callback is
                // invoked on.
                post(new Runnable() {
                    public void run() {
                        refreshState();
                    }
                });
            }

            @Override
            public void onLoginError(final TwitterOAuthView.Result error) {
                post(new Runnable() {
                    public void run() {
                        // The state is refreshed on every error, but the dialog appears only for
                        // token errors.
                        refreshState();
                        if (isTokenError(error)) {
                            new AlertDialog.Builder(activity)
                                    .setTitle(getResources().getString(R.string.twitter_error_dialog_title))
                                    .setMessage(getResources().getString(R.string.twitter_error_dialog_text))
                                    .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
                        }
                    }
                });
            }

            // Only ACCESS_TOKEN_ERROR and REQUEST_TOKEN_ERROR count as token errors. Other Result
            // values only refresh.
            final boolean isTokenError(TwitterOAuthView.Result error) {
                return error == TwitterOAuthView.Result.ACCESS_TOKEN_ERROR || error == TwitterOAuthView.Result.REQUEST_TOKEN_ERROR;
            }
        });
    }

    /**
     * Reads the session on every call, so it can safely be repeated after login, logout or an
     * event.
     */
    final void refreshState() {
        twitterLogin.updateAppearance();

        if (TwitterSession.INSTANCE.isLoggedIn()) {
            connectedContainer.setVisibility(VISIBLE);
            connectedAsText.setText(TwitterSession.INSTANCE.getUserName());
            // While logged in, the widget body has no click handler.
            setOnClickListener(null);

            // The picture is looked up by the Twitter id from SocialNetworkManager rather than by
            // the session's user name.
            ImageLoader.loadTwitterProfileImage(SocialNetworkManager.INSTANCE.getTwitterId(), activity, profileImage);
        } else {
            connectedContainer.setVisibility(GONE);
            // While logged out, a tap anywhere on the widget is forwarded to the button and starts
            // the same login flow.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    twitterLogin.performClick();
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while the widget is attached and is paired with unregister on
        // detach.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ToggleEvent event) {
        // The event receives this widget and the pending message before the state is redrawn.
        event.onReceiveFrom(this, pendingMessage);
        refreshState();
    }
}
