/*
 * Orders comments by ascending created_at, so older comments sort before newer ones, e.g. 100
 * before 250. ApiClient uses it to sort fetched comments.
 */
package ch.privately.application.api;

import ch.privately.application.dpod_app_request.Comment;

import java.util.Comparator;

class CommentComparator implements Comparator<Comment> {

    @Override
    public int compare(Comment c1, Comment c2) {
        return compareByCreatedAt(c1, c2);
    }

    public int compareByCreatedAt(Comment c1, Comment c2) {
        return c1.created_at - c2.created_at;
    }
}
