package ch.privately.application.uc.share;

/**
 * The type of a sharing action
 */
public enum ShareType {

    /**
     * Returned by ShareState when no post is in progress.
     */
    NOTHING,
    PHOTO_SHARING
}
