/*
 * Holds an array of package-level Comment objects.
 */
package ch.privately.application.dpod_app_request;

import ch.privately.dpod.request.DPodRequest;

public class CommentsResponse extends DPodRequest {
	public Comment[] comments;
}
