/*
 * Picks which remote resource Post.fetch loads for a post.
 */
package ch.privately.application.feed;

enum FetchType {
    IMAGE, RECIPIENTS, COMMENTS
}
