/*
 * Wraps the server's board, image, comment and current-user endpoints on top of the get, post,
 * delete and getWithParams calls inherited from DPodConnector. Each method builds a relative path,
 * sends the request and parses the raw reply with Gson. It then throws DPodMessageException,
 * carrying the raw response, when a part that callers depend on is absent. The loader, deleter and
 * counter classes in this package extend it so that they can reuse these calls from background
 * tasks or queued jobs.
 */
package ch.privately.application.api;

import android.content.Context;

import com.google.gson.Gson;

import ch.privately.application.dpod_app_request.BoardRequest;
import ch.privately.application.dpod_app_request.BoardResponse;
import ch.privately.application.dpod_app_request.Comment;
import ch.privately.application.dpod_app_request.CommentAddRequest;
import ch.privately.application.dpod_app_request.CommentResponse;
import ch.privately.application.dpod_app_request.CommentsResponse;
import ch.privately.application.dpod_app_request.ImageRequest;
import ch.privately.application.dpod_app_request.ImageResponse;
import ch.privately.application.dpod_app_request.ImagesResponse;
import ch.privately.application.dpod_app_request.MeRequest;
import ch.privately.application.dpod_app_request.MeResponse;
import ch.privately.application.sharing.SocialNetworkManager;
import ch.privately.dpod.connector.DPodConnector;
import ch.privately.dpod.error.DPodException;
import ch.privately.dpod.error.DPodMessageException;
import ch.privately.social_network.data.SocialNetwork;

import java.util.Arrays;
import java.util.Comparator;

public class ApiClient extends DPodConnector {

    private final SocialNetwork socialNetwork;


    /**
     * Shared by every instance and used by getImageComments to sort comments by ascending
     * created_at, so the oldest comment comes first.
     */
    static private Comparator<Comment> commentComparator = new CommentComparator();


    public ApiClient(Context context, SocialNetwork socialNetwork) {
        // The connector is bound to the account that SocialNetworkManager holds for the given
        // network, so every request from this client is made under that account.
        super(context, SocialNetworkManager.INSTANCE.getAccount(socialNetwork));
        this.socialNetwork = socialNetwork;
    }


    /**
     * POSTs to "boards" and parses the reply without an isJson check, so a non-JSON body goes
     * straight to Gson. On success, callers can rely on board and board.uuid both being non-null.
     */
    public BoardResponse createBoard(BoardRequest request) throws DPodException {
        final String response = post("boards", request);
        final Gson gson = new Gson();
        BoardResponse boardResponse = gson.fromJson(response, BoardResponse.class);
        // Gson returns null for an empty or whitespace-only body, which is reported here instead
        // of surfacing as a NullPointerException further down.
        if (boardResponse == null) {
            throw new DPodMessageException("BoardResponse is null: " + response);
        }
        if (boardResponse.board == null) {
            throw new DPodMessageException("BoardResponse.board is null: " + response);
        }
        if (boardResponse.board.uuid == null) {
            throw new DPodMessageException("BoardResponse.board.uuid is null: " + response);
        }
        return boardResponse;
    }


    /**
     * The board id is appended to the path as given, e.g. "abc" becomes "boards/abc". It performs
     * the same three null checks as createBoard.
     */
    public BoardResponse getBoard(String board) throws DPodException {
        final String response = get("boards/" + board);
        final Gson gson = new Gson();
        BoardResponse boardResponse = gson.fromJson(response, BoardResponse.class);
        if (boardResponse == null) {
            throw new DPodMessageException("BoardResponse is null: " + response);
        }
        if (boardResponse.board == null) {
            throw new DPodMessageException("BoardResponse.board is null: " + response);
        }
        if (boardResponse.board.uuid == null) {
            throw new DPodMessageException("BoardResponse.board.uuid is null: " + response);
        }
        return boardResponse;
    }


    /**
     * Returns only the new image's uuid. The image object is checked for null, but the uuid itself
     * is not, so a reply without one yields null.
     */
    public String uploadImage(ImageRequest request, String boardId) throws DPodException {
        final String response = post("boards/" + boardId + "/images", request);
        if (!isJson(response)) {
            throw new DPodMessageException("Post Image response error: " + response);
        }
        final Gson gson = new Gson();
        final ImageResponse imageResponse = gson.fromJson(response, ImageResponse.class);
        if (imageResponse == null) {
            throw new DPodMessageException("Post Image response JSON error: " + response);
        }
        if (imageResponse.image == null) {
            throw new DPodMessageException("Post Image response error: image is null:"+response);
        }
        return imageResponse.image.uuid;

    }


    /**
     * For since > 0 the path becomes "images/since/<since>", e.g. since = 42 gives
     * "images/since/42". For 0 or a negative value the full "images" listing is requested. eq is
     * handed to getWithParams with the request.
     */
    public ImagesResponse getImages(String eq, int since) throws DPodException {
        String url = "images";
        if (since > 0) {
            url = url + "/since/" + since;
        }
        final String response = getWithParams(url, eq);
        if (!isJson(response)) {
            throw new DPodMessageException("Get Images response error: " + response);
        }
        final Gson gson = new Gson();
        final ImagesResponse imagesResponse = gson.fromJson(response, ImagesResponse.class);
        if (imagesResponse == null) {
            throw new DPodMessageException("ImagesResponse is null: " + response);
        }
        if (imagesResponse.images == null) {
            // An absent array is replaced with an empty one, so callers such as ImagesFetchTask
            // can pass it on and iterate without a null check.
            imagesResponse.images = new ImagesResponse.Image[0];
        }
        return imagesResponse;
    }


    public ImageResponse getImage(String id) throws DPodException {
        final String response = get("images/" + id);
        if (!isJson(response)) {
            throw new DPodMessageException("Get Images response error: " + response);
        }
        final Gson gson = new Gson();
        final ImageResponse imageResponse = gson.fromJson(response, ImageResponse.class);
        if (imageResponse == null) {
            throw new DPodMessageException("ImageResponse is null: " + response);
        }
        // BitmapLoader decodes image.data with the key of image.usage_rule.
        if (imageResponse.image == null || imageResponse.image.usage_rule == null) {
            throw new DPodMessageException("Get Image response error: image or usage rule is null: " + response);
        }
        return imageResponse;
    }


    /**
     * The response is never returned with null comments: they are either sorted oldest first or
     * replaced by an empty array.
     */
    public CommentsResponse getImageComments(String image) throws DPodException {
        final String response = get("images/" + image + "/comments");
        if (!isJson(response)) {
            throw new DPodMessageException("Get Comments response error: " + response);
        }
        final Gson gson = new Gson();
        final CommentsResponse commentsResponse = gson.fromJson(response,
                CommentsResponse.class);
        if (commentsResponse == null) {
            throw new DPodMessageException("CommentsResponse is null: " + response);
        }
        if (commentsResponse.comments == null) {
            commentsResponse.comments = new Comment[0];
        } else {
            // Sorts the array in place with the shared comparator, so CommentsLoader builds its
            // list in created_at order.
            Arrays.sort(commentsResponse.comments, commentComparator);
        }
        return commentsResponse;
    }


    /**
     * Returns the created comment only when both it and its uuid are present in the reply.
     */
    public Comment addComment(CommentAddRequest commentAddRequest, String image) throws DPodException {
        final String response = post("images/" + image + "/comments", commentAddRequest);
        if (!isJson(response)) {
            throw new DPodMessageException("Post comment response error: " + response);
        }
        final Gson gson = new Gson();
        final CommentResponse commentResponse = gson.fromJson(response, CommentResponse.class);
        if (commentResponse == null) {
            throw new DPodMessageException("Post comment response JSON error: " + response);
        }
        if (commentResponse.comment == null) {
            throw new DPodMessageException("Post comment response error: comment is null:" + response);
        }
        if (commentResponse.comment.uuid == null) {
            throw new DPodMessageException("Post comment response error: comment uuid is null:" + response);
        }
        return commentResponse.comment;
    }


    /**
     * The user object is guaranteed non-null on return, which UnreadCounter relies on when it
     * reads images_not_downloaded.
     */
    public MeResponse getMe() throws DPodException {
        final String response = get("users/me");
        if (!isJson(response)) {
            throw new DPodMessageException("Get me response error: " + response);
        }
        final Gson gson = new Gson();
        final MeResponse meResponse = gson.fromJson(response, MeResponse.class);
        if (meResponse == null) {
            throw new DPodMessageException("MeResponse is null: " + response);
        }
        if (meResponse.user == null) {
            throw new DPodMessageException("MeResponse.user is null: " + response);
        }
        return meResponse;
    }


    /**
     * The JSON body is not parsed, so the result is either true or an exception, never false.
     */
    public boolean updateMe(MeRequest meRequest) throws DPodException {
        final String response = post("users/me", meRequest);
        if (!isJson(response)) {
            throw new DPodMessageException("Get me response error: " + response);
        }
        return true;
    }


    /**
     * Like deleteComment, this only checks that the reply is JSON, so it returns true or throws.
     */
    public boolean deleteImage(String image) throws DPodException {
        final String response = delete("images/" + image);
        if (!isJson(response)) {
            throw new DPodMessageException("DeleteImage response error: " + response);
        }
        return true;
    }


    public boolean deleteComment(String image, String comment) throws DPodException {
        final String response = delete("images/" + image + "/comments/" + comment);
        if (!isJson(response)) {
            throw new DPodMessageException("DeleteComment response error: " + response);
        }
        return true;
    }
}
