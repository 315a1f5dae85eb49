/*
 * Kinds of image-loading failure, carried by ImageLoadException and mapped there to message
 * strings.
 */
package ch.privately.application.image;

public enum ImageErrorType {

	UNSUPPORTED_URI,
	UNKNOWN_INTENT_ACTION,
	MISSING_URI,
	MULTIPLE_NOT_SUPPORTED,
	CANNOT_LOAD_DATA,
	LOCAL_STORAGE_ERROR,
	MEMORY_ERROR,
	DATA_ERROR,
	UNSUPPORTED_REMOTE_STORAGE,
	REMOTE_DOWNLOAD_ERROR,
	OTHER_ERROR
	
}
