/*
 * Checked exception tagged with a media error type and an optional detail. The message is the type
 * name, with the detail appended in parentheses when one is given, for example "DATA_ERROR
 * (detail)".
 */
package ch.privately.util;

public class MediaException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public MediaException(MediaErrorType errorType) {
		super(errorType.toString());
		this.errorType = errorType;
		this.detail = null;
	}
	
	public MediaException(MediaErrorType errorType, String detail) {
		super(errorType.toString() + " (" + detail + ")");
		this.errorType = errorType;
		this.detail = detail;
	}
	
	private final MediaErrorType errorType;
	private final String detail;

}
