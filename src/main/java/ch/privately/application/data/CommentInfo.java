/*
 * Wraps a request-layer Comment with accessors that read and write its text and its owner Member,
 * and turns arrays or possibly null lists into lists of these wrappers. The copying constructor
 * and updateFrom both take uuid, text and creation time from the source and build a new Member
 * from its owner.
 */
package ch.privately.application.data;

import ch.privately.application.dpod_app_request.Comment;
import ch.privately.application.dpod_app_request.Member;
import ch.privately.social_network.SocialNetworkAccount;
import ch.privately.social_network.data.SocialNetwork;

import java.util.ArrayList;
import java.util.List;

public class CommentInfo extends Comment {

	/**
	 * Returns a new list with one wrapper per element, in array order; a null array gives an empty
	 * list, never null.
	 */
	public static List<CommentInfo> makeListFrom(Comment[] array) {
		List<CommentInfo> commentList = new ArrayList<CommentInfo>();
		if (array != null) {
			for (Comment comment : array) {
				commentList.add(new CommentInfo(comment));
			}
		}
		return commentList;
	}

	/**
	 * Hands back the same list instance when non-null, so edits to the result change the caller's
	 * list; only null is replaced by a fresh empty list.
	 */
	public static List<CommentInfo> makeListFrom(List<CommentInfo> commentList) {

		return commentList == null ? CommentInfo.makeEmptyList() : commentList;
	}

	public static List<CommentInfo> makeEmptyList() {
		return new ArrayList<CommentInfo>();
	}

	public CommentInfo()
	{
	}

	public CommentInfo(Comment in)
	{
		uuid = in.uuid;
		text = in.text;
		created_at = in.created_at;
		owner = new Member(in.owner);
	}
	
	/**
	 * Overwrites the same four fields as the copying constructor, so an existing instance can be
	 * refreshed in place.
	 */
	public void updateFrom(Comment in)
	{
		uuid = in.uuid;
		text = in.text;
		created_at = in.created_at;
		owner = new Member(in.owner);
	}

	/**
	 * Only owner and text are set; uuid and created_at keep their defaults.
	 */
	public CommentInfo(SocialNetworkAccount account, String text) {
		this.owner = new Member(account);
		this.text = text;
	}

	public SocialNetwork getNetwork() {
		return owner.getNetwork();
	}

	public String getComment() {
		return text;
	}

	public void setComment(String comment) {
		this.text = comment;
	}

	public String getContactName() {
		return owner.name;
	}

	public void setContactName(String contactName) {
		owner.name = contactName;
	}

	public String getContactId() {
		return owner.getId();
	}
}
