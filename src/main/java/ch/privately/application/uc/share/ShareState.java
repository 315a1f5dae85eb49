/*
 * Reports what kind of sharing is in progress, judged from OutgoingPostManager's current post, can
 * clear that post, and holds an active flag set by callers.
 */
package ch.privately.application.uc.share;

import ch.privately.application.data.OutgoingPost;
import ch.privately.application.sharing.OutgoingPostManager;

/**
 * The state of the current sharing action
 */
public enum ShareState {

    INSTANCE;

    private boolean active = false;

    public void setActive(boolean active) {

        this.active = active;
    }

    public ShareType getShareType() {

        OutgoingPost currentPost = OutgoingPostManager.INSTANCE.getCurrentPost();

        // No current post means nothing is being shared.
        if (currentPost == null) {
            return ShareType.NOTHING;
        }

        if (currentPost instanceof OutgoingPost)
            return ShareType.PHOTO_SHARING;

        return ShareType.NOTHING;
    }

    public void clearPost() {

        OutgoingPostManager.INSTANCE.clearCurrentPost();
    }
}
