/*
 * Gathers what an outgoing post needs: recipients, message text, an id, and a picture that is
 * either ready or still loading behind a future. getPicture prefers the ready picture. Otherwise
 * it blocks the calling thread on the future until loading finishes.
 */
package ch.privately.application.data;

import ch.privately.application.image.Picture;
import ch.privately.social_network.data.SocialContact;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class OutgoingPost {

	/**
	 * Zero until setId is called.
	 */
	private long id;
	/**
	 * Starts empty; setRecipients stores the caller's list itself and getRecipients returns that
	 * same instance, so changes through either reference are shared.
	 */
	private List<SocialContact> recipients = new ArrayList<SocialContact>();
	@SuppressWarnings("unused")
	private SocialContact sender = null;
	private Picture picture = null;
	private String messageText = null;

    /**
     * Consulted by getPicture only while picture is null.
     */
    private ListenableFuture<Picture> futureImage = null;

	public OutgoingPost() { }
	
	public void addPicture(Picture picture) {
		this.picture = picture;
	}

    public void addFuturePicture(ListenableFuture<Picture> futureImage) {
		this.futureImage = futureImage;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public String getMessageText() {
		return this.messageText;
	}
	
	public List<SocialContact> getRecipients() {
		return this.recipients;
	}

	public void setRecipients(List<SocialContact> recipients) {
		this.recipients = recipients;
	}

	/**
	 * The picture given to addPicture or setPicture, else the one read from the future given to
	 * addFuturePicture. An interrupt or a failed load yields null, and with neither given this
	 * throws NullPointerException.
	 */
	public Picture getPicture() {
        if (this.picture != null) {
            return this.picture;
        }
        try {
            // For a future from Picture.loadAsync, a failed load arrives here as an
            // ExecutionException wrapping an ImageLoadException.
            return this.futureImage.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // for callers further up the stack.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
	}

    public ListenableFuture<Picture> getFuturePicture() {
        return this.futureImage;
    }

	public void setPicture(Picture picture) {
		this.picture = picture;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
