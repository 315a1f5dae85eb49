/*
 * Puts remote images into ImageViews, first from CacheManager's thumbnail cache and otherwise
 * through Universal Image Loader, optionally adding the view to a LinearLayout once it has a
 * bitmap. All load methods funnel into loadImageWithCallback. The Twitter variant looks up a
 * profile image URL with twitter4j on a background thread, then feeds it to loadImageView on the
 * UI thread.
 */
package ch.privately.application.ui.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ch.privately.auth.ConsumerKeys;
import ch.privately.application.feed.CacheManager;
import ch.privately.application.sharing.SocialNetworkManager;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;

public abstract class ImageLoader {


    public static void loadImage(final LinearLayout resultLayout, final LinearLayout.LayoutParams layoutParams,
                                 final String url, final ImageView imageView) {
        loadImageWithCallback(resultLayout, layoutParams, url, imageView, null);
    }

    public static void loadImageWithCallback(final LinearLayout resultLayout, final LinearLayout.LayoutParams layoutParams,
                                 final String url, final ImageView imageView, final ImageDisplayCheck displayCheck) {
        Bitmap bitmap = CacheManager.INSTANCE.getThumbnail(url);

        // A cache hit is shown synchronously and never consults displayCheck.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if(resultLayout != null)
                resultLayout.addView(imageView, layoutParams);

            return;
        }

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap thumbnail) {

                // The thumbnail is cached even when displayCheck then declines to show it, so a
                // later request for the same URL hits the cache.
                CacheManager.INSTANCE.putThumbnail(url, thumbnail);

                // A null check means always display; only onLoadingComplete is overridden, so a
                // failed load leaves the view untouched.
                if (displayCheck == null || displayCheck.shouldDisplay()) {
                    imageView.setImageBitmap(thumbnail);
                    if(resultLayout != null)
                        resultLayout.addView(imageView, layoutParams);
                }
            }
        });
    }

    public static void loadImageView(final String url, final ImageView imageView) {
        loadImageWithCallback(null, null, url, imageView, null);
    }

    public static void loadTwitterProfileImage(final long userId, final Activity activity, final ImageView imageView) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {

                boolean isFound = false;

                ConsumerKeys consumerKeys = new ConsumerKeys();

                Twitter twitter = new TwitterFactory().getInstance();
                // The client is authorised with the app's consumer keys plus the access token
                // stored for the connected Twitter account.
                twitter.setOAuthConsumer(consumerKeys.consumerKey, consumerKeys.consumerSecret);

                String token = SocialNetworkManager.INSTANCE.getTwitter().getToken();
                String tokenSecret = SocialNetworkManager.INSTANCE.getTwitter().getTokenSecret();
                try {
                    twitter.setOAuthAccessToken(new AccessToken(token, tokenSecret));

                    User user = twitter.showUser(userId);

                    final String profileImageURL = user.getProfileImageURL();

                    // Views may only be touched on the UI thread, so both the follow-up load and
                    // the clearing below are posted there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadImageView(profileImageURL, imageView);
                        }
                    });

                    isFound = true;
                } catch (Exception ex) {
                    // ignored, the image is cleared below
                }


                // Any exception from the access token setup or the user lookup, such as a network
                // error or an unknown id, ends here and the image is cleared.
                if (!isFound) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(null);
                        }
                    });
                }

                return null;
            }
        }.execute();
    }
}
