/*
 * Lets a caller veto showing an image whose asynchronous load has finished.
 */
package ch.privately.application.ui.image;

public interface ImageDisplayCheck {

    public boolean shouldDisplay();
}
