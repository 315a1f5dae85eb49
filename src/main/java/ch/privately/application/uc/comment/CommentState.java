package ch.privately.application.uc.comment;

/**
 * Enum of possible states for the comment screen.
 */
enum CommentState {
    /**
     * The screen is visible.
     */
    VISIBLE,

    /**
     * The comment has been uploaded with success and the screen has been hidden.
     */
    INVISIBLE,

    /**
     * Neither CommentCallback nor CommentClearTask sets this state.
     */
    WAITING
}
