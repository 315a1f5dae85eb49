/*
 * Signs requests to the configured host with an HMAC-SHA256 token built from a social network
 * account, and performs HTTPS GET, DELETE and POST through HttpsClient. setConfig must run before
 * any connector is built, because the constructor reads the secret and every request reads the
 * host. The token is computed once in the constructor; GET and DELETE put it in the query string,
 * while POST copies it into the request object and sends that as JSON. Network failures come back
 * as DPodException or a subclass.
 */
package ch.privately.dpod.connector;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import ch.privately.config.BuildFlags;
import ch.privately.dpod.error.DPodException;
import ch.privately.dpod.error.DPodNetworkException;
import ch.privately.dpod.request.DPodRequest;
import ch.privately.dpod.request.DPodRequest.EnvelopeForFacebookUser;
import ch.privately.dpod.request.DPodRequest.EnvelopeForTwitterUser;
import ch.privately.social_network.FacebookAccount;
import ch.privately.social_network.SocialNetworkAccount;
import ch.privately.social_network.TwitterAccount;
import ch.privately.util.HttpsClient;
import ch.privately.util.LogUtils;
import ch.privately.util.NetworkException;
import ch.privately.util.NetworkUtils;
import ch.privately.util.UnauthorizedException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages connection with Dpod servers.
 * Provides POST/GET/DELETE over HTTPS
 * Signs requests based on user account (Facebook or Twitter)
 * 
 */
public class DPodConnector {

    /**
     * Static and shared by every instance; it stays null until setConfig runs.
     */
    private static DPodConfig config;
    
    private final SocialNetworkAccount account;
    private final Context context;
    /**
     * The token computed once in the constructor, or null for an invalid account; later changes to
     * the account do not update it.
     */
    private final String signature;

    
    public static void setConfig(DPodConfig config) {
        DPodConnector.config = config;
    }

        
    /**
     * The token is built here, so an account of an unsupported class fails through Assert.fail at
     * construction rather than at the first request.
     */
    public DPodConnector(Context context, SocialNetworkAccount account){
        this.context = context;
        this.account = account;
        signature = buildSignedRequest(account);
        
    }
    
    /**
     * False only when buildSignedRequest returned null, which happens for a FacebookAccount or
     * TwitterAccount that reports itself invalid.
     */
    public boolean isSigned(){
        return (signature != null);
    }

    /**
     * True while the device is online.
     */
    public boolean isConnected(){
        return NetworkUtils.isOnline(context);
    }
    
    public SocialNetworkAccount getAccount(){
        return account;
    }
    
    public String getWithParams(String query, String params) throws DPodException {
        // The query becomes the path and the token is always the first parameter; params are
        // appended raw after an ampersand, so the caller must join and encode them. Host h, query
        // q and params a=1 give h/q?signed_request=S&a=1 over https.
        String url = String.format(Locale.US, "https://%s/%s", config.getHost(), query);
        url = url + "?signed_request=" + signature;

        if (params != null) {
            url = url + "&" + params;
        }
        
        if (BuildFlags.DEBUG) {
            Log.d("DpodConnector", "GET URL:");
            Log.d("DpodConnector", url);
        }

        try {
            return HttpsClient.get(url);
        } catch (NetworkException e) {
            if (e instanceof UnauthorizedException)
                throw new DPodNetworkException(e);
            else
                throw new DPodException(e);
        }
    }

    public String get(String query) throws DPodException {
        return getWithParams(query, null);
    }

    public String delete(String query) throws DPodException {
        // Same URL as getWithParams without extra parameters; every NetworkException, including
        // UnauthorizedException, becomes a plain DPodException.
        String url = String.format(Locale.US,  "https://%s/%s", config.getHost(), query);
        url = url + "?signed_request=" + signature;

        
                
        if (BuildFlags.DEBUG) {
            Log.d("DpodConnector", "DELETE URL");
            Log.d("DpodConnector", url);
        }

        try {
            return HttpsClient.delete(url);
        } catch (NetworkException e) {
            throw new DPodException(e);
        }
    }

    
    /**
     * Posts data to Dpod server
     * Builds URL from host (config) and query
     */
    public String post(String query, DPodRequest request) throws DPodException {
        // Unlike GET and DELETE, the token travels in the JSON body, not the URL.
        String url = String.format(Locale.US,  "https://%s/%s", config.getHost(), query);

        String data = sign(request);
        if (BuildFlags.DEBUG) {
            Log.d("DpodConnector", "POST URL");
            Log.d("DpodConnector", url);
            LogUtils.logLong("DpodConnector", "post data", data);
        }

        try {
            return HttpsClient.post(url, data);
        } catch (NetworkException e) {
            throw new DPodException(e);
        }

    }

    
    private String sign(DPodRequest request) {
        // Writes the token into the caller's own request object, so it stays set after post
        // returns.
        request.setSignature(signature);
        // HTML escaping is off, so characters such as <, >, & and = are written literally instead
        // of as unicode escapes.
        String data = new GsonBuilder().disableHtmlEscaping().create().toJson(request);
        return data;
    }
    

    /**
     * Builds "signed_request" string.
     */
    private String buildSignedRequest(SocialNetworkAccount account) {
        // Serializes the account into a JSON envelope, Base64-encodes it without padding or line
        // breaks, signs that Base64 text with HMAC-SHA256 under the configured secret, and returns
        // the URL-safe signature, a dot and the encoded envelope. An invalid account returns null
        // before any signing.
        String envelope = null;
        if (account instanceof FacebookAccount) {
            FacebookAccount facebookAccount = (FacebookAccount)account;
            if (! facebookAccount.isValid()) {
                return null;
            }

            envelope = buildFacebookEnvelope(facebookAccount.getStoredUserId(), facebookAccount.getAccessToken());
        } else if (account instanceof TwitterAccount) {
            TwitterAccount twitterAccount = (TwitterAccount)account;
            if (! twitterAccount.isValid()) {
                return null;
            }
            envelope = buildTwitterEnvelope(twitterAccount.getUserIdString(), twitterAccount.getToken(), twitterAccount.getTokenSecret());
        }
        else {
            envelope = null;
            Assert.fail();
        }
        
        if (BuildFlags.DEBUG) {
            Log.d("DpodConnector", "Envelope str: " + envelope);
        }

        // The MAC below is computed over this Base64 text, not the raw JSON, so the signed bytes
        // are exactly what follows the dot in the token.
        String envelopeB64 = Base64.encodeToString(envelope.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
        if (BuildFlags.DEBUG) {
            Log.d("DpodConnector", "Envelope b64: " + envelopeB64);
        }

        byte[] signature = null;
        String key = config.getSecret();
        try {
            // If the MAC cannot be created, the exception is only printed and signature stays
            // null.
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
            mac.init(secret);

            signature = mac.doFinal(envelopeB64.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            // ignore, should not happen
        }

        if (BuildFlags.DEBUG) {
            Log.d("DpodConnector", "Signature hex: " + LogUtils.toHex(signature));
        }

        // NO_WRAP | URL_SAFE | NO_PADDING
        int flags = 2 | 8 | 1;
        // HMAC-SHA256 gives 32 bytes, which encode to 43 characters without padding: 256 bits
        // divided by 6 rounds up to 43.
        String signatureB64 = Base64.encodeToString(signature, flags);
        if (BuildFlags.DEBUG) {
            Log.d("DpodConnector", "Signature b64: " + signatureB64);
        }

        // Neither Base64 alphabet used here contains a dot, so the first dot always marks the
        // split.
        String signedRequestStr = signatureB64 + "." + envelopeB64;
        if (BuildFlags.DEBUG) {
            Log.d("DpodConnector", "signed_request str: " + signedRequestStr);
        }

        return signedRequestStr;
    }

    /**
     * True only for non-null text that parses as a JSON object; an array such as [1] makes the
     * JSONObject constructor throw, so it returns false.
     */
    protected boolean isJson(String data) {

        if(data != null) {
            try {
                new JSONObject(data);
            } catch(JSONException ex) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    
    /**
     * Both values must be non-null or the junit assertion throws; default Gson is used here, which
     * keeps HTML escaping on, unlike sign.
     */
    public static String buildFacebookEnvelope(String userId, String accessToken) {
        Assert.assertNotNull(userId);
        Assert.assertNotNull(accessToken);
        
        EnvelopeForFacebookUser envelopeForFacebookUser = new EnvelopeForFacebookUser(userId, accessToken);
        Gson gson = new Gson();
        return gson.toJson(envelopeForFacebookUser);
    }

    /**
     * Same pattern as the Facebook envelope, with all three values required to be non-null.
     */
    public static String buildTwitterEnvelope(String userId, String token, String tokenSecret) {
        Assert.assertNotNull(userId);
        Assert.assertNotNull(token);
        Assert.assertNotNull(tokenSecret);

        EnvelopeForTwitterUser envelopeForTwitterUser = new EnvelopeForTwitterUser(userId, token, tokenSecret);
        Gson gson = new Gson();
        return gson.toJson(envelopeForTwitterUser);
    }
}
