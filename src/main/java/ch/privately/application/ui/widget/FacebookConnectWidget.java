/*
 * Shows Facebook login state: a login button and, when a session is open, the user's display name
 * and profile picture. connect must run before anything touches loginButton, because it looks the
 * button up, attaches it to the fragment with read permissions and then draws the UI. updateUi
 * switches between a connected look (name, picture, text-style button, no widget click) and a
 * disconnected look (blue button with icon, with a widget click forwarded to the button). While
 * attached to a window, the widget listens on the default EventBus: SignalEvent refreshes the
 * session and RefreshEvent updates the shown name.
 */
package ch.privately.application.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import ch.privately.application.R;
import ch.privately.application.events.RefreshEvent;
import ch.privately.application.events.SignalEvent;
import ch.privately.application.sharing.SocialNetworkManager;
import ch.privately.social_network.FacebookAccount;
import ch.privately.social_network.data.SocialNetwork;
import ch.privately.social_network.facebook.FacebookHelper;

import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;

public class FacebookConnectWidget extends LinearLayout {

    private LinearLayout rootLayout;
    private LinearLayout connectedContainer;
    LoginButton loginButton;
    private TextView connectedAsText;
    private ProfilePictureView profilePicture;
    private String contextName;


    public FacebookConnectWidget(Context context) {
        super(context);
        initViews();
    }

    public FacebookConnectWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this as root attaches the layout and returns this, so rootLayout is the
        // widget itself.
        rootLayout = (LinearLayout)inflater.inflate(R.layout.widget_facebook_connect, this);

        connectedContainer = (LinearLayout)rootLayout.findViewById(R.id.fb_connected_as_container);
        profilePicture = (ProfilePictureView)rootLayout.findViewById(R.id.fb_profile_picture);
        connectedAsText = (TextView)rootLayout.findViewById(R.id.fb_connected_as);
    }

    /**
     * contextName is kept so the event handlers can pass it to each received event.
     */
    public void connect(Fragment fragment, final Activity activity, String contextName) {

        this.contextName = contextName;

        setupLoginButton(fragment, activity);

        updateUi();
    }

    private void setupLoginButton(Fragment fragment, final Activity activity) {
        loginButton = (LoginButton)rootLayout.findViewById(R.id.login_button);
        loginButton.setFragment(fragment);
        loginButton.setReadPermissions(FacebookHelper.readPermissions);


        boolean sessionOpen = FacebookHelper.isLoggedIn();
        // The cast expects the manager to hold a FacebookAccount for SocialNetwork.FACEBOOK.
        FacebookAccount account = (FacebookAccount)SocialNetworkManager.INSTANCE.getAccount(SocialNetwork.FACEBOOK);
        if (account.isValid() && !sessionOpen) {
            // The FB account is valid but the session is not open, so try to reopen it.
            Log.d("FacebookConnectWidget", "Should reopen FB session");
            // Posting defers the login attempt to the button's message queue, so it runs after
            // connect has finished drawing the UI.
            loginButton.post(new Runnable() {
                @Override
                public void run() {
                    FacebookHelper.logIn(activity);
                }
            });

        }
    }

    private void refreshSession() {

        // The UI update is posted, so it runs after the disconnect below and shows the state that
        // results from it.
        post(new Runnable() {
            @Override public void run() {
                updateUi();
            }
        });

        if (!FacebookHelper.isLoggedIn()) {
            SocialNetworkManager.INSTANCE.disconnectFacebook();
        }
    }

    /**
     * Each branch resets what the other branch sets (background, icon, text style, widget click),
     * so calls can switch between them in either direction. loginButton must already be set by
     * connect.
     */
    final void updateUi() {

        if (FacebookHelper.isLoggedIn()) {

            // Connected: show user name and picture
            connectedContainer.setVisibility(VISIBLE);
            connectedAsText.setText(FacebookHelper.getDisplayName());

            // Resource 0 clears the background left by the disconnected look.
            loginButton.setBackgroundResource(0);
            loginButton.setCompoundDrawables(null, null, null, null);
            styleConnectedButton(loginButton);

            // When connected, the widget itself has no click action; when disconnected, a tap
            // anywhere on it acts as a tap on the login button.
            this.setOnClickListener(null);

            profilePicture.setProfileId(FacebookHelper.getUserId());

        } else {
            // Disconnected: show button label and icon
            connectedContainer.setVisibility(GONE);
            loginButton.setBackgroundColor(getResources().getColor(R.color.facebook_blue_background));
            loginButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.com_facebook_inverse_icon,0,0,0);

            styleConnectButton(loginButton);

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginButton.performClick();
                }
            });
        }

    }

    private void styleConnectButton(Button loginButton) {
        loginButton.setGravity(Gravity.CENTER);
        loginButton.setTextColor(getResources().getColor(R.color.white));
        // The unit is pixels because getDimension already converts the resource to pixels; the
        // default sp unit would scale it a second time.
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_medium));
        loginButton.setTypeface(Typeface.DEFAULT_BOLD);
        loginButton.setPadding(getResources().getDimensionPixelSize(R.dimen.dimen_margin_small),0,
                getResources().getDimensionPixelSize(R.dimen.dimen_margin_small),0);
    }

    private void styleConnectedButton(Button loginButton) {
        loginButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_small));
        loginButton.setTypeface(Typeface.DEFAULT);
        loginButton.setTextColor(getResources().getColor(R.color.font_blue));
        loginButton.setPadding(getResources().getDimensionPixelSize(R.dimen.dimen_margin_small),0,
                getResources().getDimensionPixelSize(R.dimen.dimen_margin_small),0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on each attach, so a re-attached widget receives events again.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in onAttachedToWindow so a detached widget stops receiving
        // events.
        EventBus.getDefault().unregister(this);
    }

    // ---------------------------------------------------------------------------------------------

    public void onEventMainThread(SignalEvent event) {
        event.onReceiveFrom(this, contextName);
        refreshSession();
    }

    // ---------------------------------------------------------------------------------------------

    public void onEventMainThread(RefreshEvent event) {
        // Only the name text changes here; the picture, button style and click handling stay as
        // updateUi last set them.
        event.onReceiveFrom(this, contextName);
        connectedAsText.setText(FacebookHelper.getDisplayName());
    }
}
