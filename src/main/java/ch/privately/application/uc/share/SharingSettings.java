/*
 * Offers a fixed set of three content lifetimes and proxies reads and writes of the shared
 * SharingParameters. Each save method updates one field on that singleton and then persists it
 * through save(context), while the getters return whatever it currently holds; restoreParameters
 * reloads it from storage.
 */
package ch.privately.application.uc.share;

import android.content.Context;

import ch.privately.application.R;
import ch.privately.application.data.ContentLifetime;
import ch.privately.application.data.SharingParameters;
import ch.privately.application.envelope.EnvelopeStyle;
import ch.privately.social_network.data.SocialContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings for sharing a post
 */
public enum SharingSettings {
    INSTANCE;

    /**
     * Filled once in the enum constructor; order matters because getDefaultLifetime picks an entry
     * by index.
     */
    private final List<ContentLifetime> lifetimes = new ArrayList<>();

    SharingSettings(){

        lifetimes.add(new ContentLifetime(ContentLifetime.Unit.DAY, 1, R.string.lifetime_one_day));
        lifetimes.add(new ContentLifetime(ContentLifetime.Unit.DAY, 7, R.string.lifetime_one_week));
        lifetimes.add(new ContentLifetime(ContentLifetime.Unit.DAY, 30, R.string.lifetime_one_month));
    }

    public void restoreParameters(Context context) {

        SharingParameters.getInstance().restore(context);
    }

    public ContentLifetime getLifetime() {

        return SharingParameters.getInstance().getLifetime();
    }

    public List<SocialContact> getContacts() {

        return SharingParameters.getInstance().getContacts();
    }

    public EnvelopeStyle getContentEnvelope() {

        return SharingParameters.getInstance().getContentEnvelope();
    }

    public List<ContentLifetime> getLifetimes() {
        // Returns the internal list itself, so a caller that adds or removes entries changes the
        // options for everyone and can shift the default index.
        return lifetimes;
    }

    public ContentLifetime getDefaultLifetime() {

        // Index 1 is the second entry added in the constructor, the seven-day lifetime.
        return lifetimes.get(1);
    }

    public void saveLifetime(ContentLifetime lifetime, Context context) {

        SharingParameters sharingParameters = SharingParameters.getInstance();
        sharingParameters.setLifetime(lifetime);
        sharingParameters.save(context);
    }

    public void saveContacts(List<SocialContact> socialContacts, Context context) {

        SharingParameters sharingParameters = SharingParameters.getInstance();
        sharingParameters.setContacts(socialContacts);
        sharingParameters.save(context);
    }

    public void saveContentEnvelope(EnvelopeStyle envelopeStyle, Context context) {

        SharingParameters sharingParameters = SharingParameters.getInstance();
        sharingParameters.setContentEnvelope(envelopeStyle);
        sharingParameters.save(context);
    }
}
