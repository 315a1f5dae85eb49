/*
 * Holds the choices for a share: target contacts, content lifetime and envelope style. It also
 * moves them to and from SharingPreferences. getInstance returns one shared object, and the public
 * constructor still allows separate ones. The constructor calls reset, so a new object starts with
 * an empty contact list, the lifetime from SharingSettings and the renderer's default style.
 * restore then overwrites all three from stored preferences, and save writes them back.
 */
package ch.privately.application.data;

import android.content.Context;

import ch.privately.application.envelope.EnvelopeRenderer;
import ch.privately.application.envelope.EnvelopeStyle;
import ch.privately.application.preferences.SharingPreferences;
import ch.privately.application.uc.share.SharingSettings;
import ch.privately.social_network.data.SocialContact;

import java.util.ArrayList;
import java.util.List;

public class SharingParameters {

	private List<SocialContact> contacts;
	private ContentLifetime lifetime;
	private EnvelopeStyle contentEnvelope;

	/**
	 * Built eagerly when the class loads, so SharingSettings.INSTANCE and
	 * EnvelopeRenderer.DEFAULT_STYLE must already be usable the first time this class is touched.
	 */
	private static SharingParameters commonInstance = new SharingParameters();
	
	public static SharingParameters getInstance() {
		return commonInstance;
	}
	
	public SharingParameters() {
		reset();
	}
	
	/**
	 * Assigns a new list rather than clearing the old one, so lists handed out earlier by
	 * getContacts keep their contents.
	 */
	public void reset() {
		this.contacts = new ArrayList<SocialContact>();
		setLifetime(SharingSettings.INSTANCE.getDefaultLifetime());
		setContentEnvelope(EnvelopeRenderer.DEFAULT_STYLE);
	}
	
	public void restore(Context context) {
		setLifetime(SharingPreferences.getContentLifetime(context));
		setContentEnvelope(SharingPreferences.getEnvelope(context));
		// A null friends result becomes an empty list through setContacts; lifetime and envelope
		// are stored as returned, null included.
		setContacts(SharingPreferences.getFriends(context));
	}

	public void save(Context context) {
		SharingPreferences.setContentLifetime(context, getLifetime());
		SharingPreferences.setEnvelope(context, getContentEnvelope());
		SharingPreferences.setFriends(context, getContacts());
	}

	/**
	 * Returns the live list; getContactsCopy gives a snapshot that later edits will not change.
	 */
	public List<SocialContact> getContacts() {
		return contacts;
	}

	public List<SocialContact> getContactsCopy() {
		return new ArrayList<SocialContact>(contacts);
	}

	public void setContacts(List<SocialContact> contacts) {
		this.contacts = contacts == null ? new ArrayList<SocialContact>() : contacts;
	}

	public ContentLifetime getLifetime() {
		return lifetime;
	}

	public void setLifetime(ContentLifetime lifetime) {
		this.lifetime = lifetime;
	}

	public EnvelopeStyle getContentEnvelope() {
		return contentEnvelope;
	}

	public void setContentEnvelope(EnvelopeStyle envelope) {
		this.contentEnvelope = envelope;
	}
	
}
