package ch.privately.util;

/**
 * Reasons for MediaException. DATA_ERROR is thrown when both scaling attempts fail.
 */
public enum MediaErrorType {

	/**
	 * Unsupported URI scheme
	 */
	UNSUPPORTED_URI,

	/**
	 * Local storage access failed
	 */
	LOCAL_STORAGE_ERROR,

	/**
	 * Fetching remote content failed
	 */
	REMOTE_DOWNLOAD_ERROR,
	
	/**
	 * Implementation limitation: media too large 
	 */
	MEMORY_ERROR,
	
	/**
	 * Processing of source data failed
	 */
	DATA_ERROR	
}
