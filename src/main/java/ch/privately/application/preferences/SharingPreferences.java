/*
 * Static accessors that keep three sharing choices in one private preferences file: content
 * lifetime, envelope style and friend list. Lifetime and friends are stored as Gson JSON, and the
 * envelope as its enum name. Each getter falls back to a default when nothing is stored. Each
 * setter commits synchronously on the calling thread.
 */
package ch.privately.application.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import ch.privately.application.data.ContentLifetime;
import ch.privately.application.envelope.EnvelopeRenderer;
import ch.privately.application.envelope.EnvelopeStyle;
import ch.privately.application.uc.share.SharingSettings;
import ch.privately.social_network.data.SocialContact;

import com.google.common.collect.Lists;
import com.google.gson.Gson;

import java.util.List;

public final class SharingPreferences {
    private static final Gson gson = new Gson();

    public static ContentLifetime getContentLifetime(Context ctx) {
        String contentLifetimeString = getPreferences(ctx).getString("contentLifetime", "");
        // An empty string marks a value never set and yields the default lifetime from
        // SharingSettings. Anything else is parsed as JSON.
        return "".equals(contentLifetimeString) ? SharingSettings.INSTANCE.getDefaultLifetime() : gson.fromJson(contentLifetimeString, ContentLifetime.class);
    }

    public static void setContentLifetime(Context ctx, ContentLifetime contentLifetime) {
        getPreferences(ctx).edit().putString("contentLifetime", gson.toJson(contentLifetime)).commit();
    }

    public static EnvelopeStyle getEnvelope(Context ctx) {
        EnvelopeStyle envelopeStyle;
        String envelopeStyleString = getPreferences(ctx).getString("envelope", "");
        try {
            // valueOf throws for the empty default and for any stored name that no longer matches
            // a constant, so both cases fall back to DEFAULT_STYLE.
            envelopeStyle = EnvelopeStyle.valueOf(envelopeStyleString);
        } catch (IllegalArgumentException e) {
            envelopeStyle = EnvelopeRenderer.DEFAULT_STYLE;
        }
        return envelopeStyle;
    }

    public static void setEnvelope(Context ctx, EnvelopeStyle s) {
        getPreferences(ctx).edit().putString("envelope", s.name()).commit();
    }

    public static List<SocialContact> getFriends(Context ctx) {
        List<SocialContact> result;
        String friendsString = getPreferences(ctx).getString("friends", "");
        if ("".equals(friendsString)) {
            // Returns a new mutable list when nothing is stored, so callers can add to it.
            result = Lists.newArrayList();
        } else {
            // The type token carries the full List<SocialContact> type, which a plain class
            // literal cannot because of erasure. Without it, elements would not be read as
            // SocialContact.
            result = gson.fromJson(friendsString, new SocialContactListToken1().getType());
        }
        return result;
    }

    public static void setFriends(Context ctx, List<SocialContact> list) {
        getPreferences(ctx).edit().putString("friends", gson.toJson(list, new SocialContactListToken2().getType())).commit();
    }

    private static SharedPreferences getPreferences(Context ctx) {
        // All three keys share this one file.
        return ctx.getSharedPreferences("sharing_preferences", Context.MODE_PRIVATE);
    }
}
