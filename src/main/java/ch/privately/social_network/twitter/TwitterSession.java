/*
 * Holds the single process-wide Twitter session: the current account and the consumer credentials
 * used to start an OAuth login. login either reports success at once from a still-valid stored
 * account and returns true, or posts work to the UI thread and returns false right away. That work
 * clears cookies and shows a full-screen OAuth dialog, whose listener then stores the new account,
 * updates SocialNetworkManager and calls the callback. toString, isLoggedIn, logout and login
 * dereference user without a check, so setUser must run first, and login also needs
 * setCredentials.
 */
package ch.privately.social_network.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.neovisionaries.android.twitter.TwitterOAuthView;

import ch.privately.application.sharing.SocialNetworkManager;
import ch.privately.social_network.TwitterAccount;

import twitter4j.auth.AccessToken;

public enum TwitterSession {
	INSTANCE;
	
	TwitterAccount user;
	ConsumerCredentials credentials;
	
	public void setCredentials(Context context, ConsumerCredentials credentials) {
		this.credentials = credentials;
	}
	public void setUser(TwitterAccount user) {
		this.user = user;
	}
	
	public String toString() {		
		return user.isValid() ? 
			String.format("TwitterUser(%s,%s)", user.getScreenName(), user.getUserIdString()) :
			"invalid";
	}
	
	public void logout(Context context) {
		user.clear(context);
		SocialNetworkManager.INSTANCE.disconnectTwitter();
	}
	public boolean isLoggedIn() {
		return user.isValid();
	}
	public boolean login(final Activity activity, boolean forceBrowserAccess, final LoginCallback callback) 
	{
		if (!forceBrowserAccess && user.isValid()) {
			// In case user credentials already stored in a file,
			// we do not need to perform the browser login. 
			callback.onLoggedIn();
			// Returning true tells the caller that the callback has already run on the calling
			// thread.
			return true;
		}
		activity.runOnUiThread(new Runnable() {
			
             public void run() {
            
	            CookieSyncManager.createInstance(activity);
	            final CookieManager cm = CookieManager.getInstance();
	            // Remove all cookies before showing the login page.
	            cm.removeAllCookie();
	            
            	TwitterOAuthView view = new TwitterOAuthView(activity);
            	view.setDebugEnabled(true);
            	final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            	dialog.setContentView(view);
            	dialog.show();
            	
            	// The credentials are read here on the UI thread, so they must be set before login
            	// is called.
            	view.start(credentials.consumerKey, credentials.consumerSecret, "", true, new TwitterOAuthView.Listener() {
					
					public void onSuccess(TwitterOAuthView view, AccessToken accessToken) {
						// The new account replaces the field and is handed to SocialNetworkManager
						// before the dialog closes and the caller is notified.
						user = new TwitterAccount(
								accessToken.getScreenName(), 
								accessToken.getUserId(), 
								accessToken.getToken(),
								accessToken.getTokenSecret());
		            	SocialNetworkManager.INSTANCE.setTwitter(user);
		            	dialog.dismiss();
		                callback.onLoggedIn();
					}
					public void onFailure(TwitterOAuthView view, TwitterOAuthView.Result type) {
						// On failure, only the manager's Twitter link is dropped, and the user
						// field keeps whatever account it held before.
						SocialNetworkManager.INSTANCE.disconnectTwitter();
						dialog.dismiss();
		                callback.onLoginError(type);
					}
            	});
            }
        });
        // Returns before the dialog has even opened, so the outcome arrives only through the
        // callback.
        return false;
	}
	public String getUserName() {		
		if (user==null || user.getScreenName()==null) 
			throw new IllegalStateException("User is certainly not logged in");
		return user.getScreenName();
	}
}
