/*
 * Checked exception for a failed image load, carrying an ImageErrorType and optional detail text.
 * toErrorType turns an image-loader FailReason into an error type, and getMessageResId turns the
 * carried type into a string resource for the user. Picture.loadAsync builds one from toErrorType
 * when a load fails.
 */
package ch.privately.application.image;

import ch.privately.application.R;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class ImageLoadException extends Exception {

	private static final long serialVersionUID = 1L;
	
	private final ImageErrorType errorType;
	private final String detail;
	
	public ImageLoadException(ImageErrorType errorType) {
		super(errorType.toString());
		this.errorType = errorType;
		this.detail = null;
	}

	/**
	 * The message is the type name followed by the detail in parentheses: MEMORY_ERROR with detail
	 * "x" gives "MEMORY_ERROR (x)", and a null detail prints as "null".
	 */
	public ImageLoadException(ImageErrorType errorType, String detail) {
		super(errorType.toString() + " (" + detail + ")");
		this.errorType = errorType;
		this.detail = detail;
	}
	
	/**
	 * failReason must be non-null, since getType is called on it first; UNKNOWN and any fail type
	 * not listed both end in OTHER_ERROR.
	 */
	public static ImageErrorType toErrorType(FailReason failReason) {
		FailReason.FailType failType = failReason.getType();
		switch (failType) {
		case DECODING_ERROR:
			return ImageErrorType.CANNOT_LOAD_DATA;
		case IO_ERROR:
			return ImageErrorType.UNSUPPORTED_URI;
		case NETWORK_DENIED:
			return ImageErrorType.REMOTE_DOWNLOAD_ERROR;
		case OUT_OF_MEMORY:
			return ImageErrorType.MEMORY_ERROR;
		case UNKNOWN:
			return ImageErrorType.OTHER_ERROR;
		default:
			return ImageErrorType.OTHER_ERROR;
		}
	}

	/**
	 * All eleven error types have their own case, so default is reached only by a constant that is
	 * not listed, and the enum as shown has none.
	 */
	public int getMessageResId() {
		switch (errorType) {
		case CANNOT_LOAD_DATA:
			return R.string.imageerror_cannot_load_data_message;
		case DATA_ERROR:
			return R.string.imageerror_data_message;
		case LOCAL_STORAGE_ERROR:
			return R.string.imageerror_local_storage_message;
		case MEMORY_ERROR:
			return R.string.imageerror_memory_message;
		case MISSING_URI:
			return R.string.imageerror_missing_uri_message;
		case MULTIPLE_NOT_SUPPORTED:
			return R.string.imageerror_multiple_not_supported_message;
		case OTHER_ERROR:
			return R.string.imageerror_other_message;
		case REMOTE_DOWNLOAD_ERROR:
			return R.string.imageerror_remote_download_message;
		case UNKNOWN_INTENT_ACTION:
			return R.string.imageerror_unknown_intent_action_message;
		case UNSUPPORTED_REMOTE_STORAGE:
			return R.string.imageerror_unsupported_remote_storage_message;
		case UNSUPPORTED_URI:
			return R.string.imageerror_unsupported_uri_message;
		default:
			return R.string.imageerror_other_message;
		}
	}

	/**
	 * The same resource as OTHER_ERROR, for callers that have no exception instance to ask.
	 */
	public static int getDefaultMessageResId() {
		return R.string.imageerror_other_message;
	}

}
