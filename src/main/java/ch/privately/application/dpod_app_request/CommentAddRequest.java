/*
 * Sends one comment text, wrapped in the nested Comment that is created when the field is
 * initialised.
 */
package ch.privately.application.dpod_app_request;

import ch.privately.dpod.request.DPodRequest;

public class CommentAddRequest extends DPodRequest {
	public Comment comment= new Comment();
	
	
	
	public CommentAddRequest(String text) {
		comment.text= text;
	}
	
	
	
	/**
	 * Inside this class this nested type hides the package's own Comment class.
	 */
	public static class Comment {
		public String text;
	}
}
