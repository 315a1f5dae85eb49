/*
 * Holds one comment of the package-level Comment type.
 */
package ch.privately.application.dpod_app_request;

import ch.privately.dpod.request.DPodRequest;

public class CommentResponse extends DPodRequest {
	public Comment comment;
}
