package ch.privately.util;

import android.util.Log;

import com.google.common.base.Splitter;

/**
 * Logging-related utilities.
 */
public abstract class LogUtils {

	/** Converts a binary string to a hexadecimal string representation */
    public static String toHex(byte[] bytes) {
    	StringBuffer sb = new StringBuffer();
    	for (int b: bytes) {
    		// Adding 0x100 forces three hex digits, and dropping the first keeps the leading zero:
    		// 0x0A becomes "10a", then "0a".
    		sb.append( Integer.toString((b & 0xFF) + 0x100, 16).substring( 1 ) );
    	}
    	return sb.toString();
    }

    public static void logLong(String LOG_TAG, String title, String msg) {
    	int maxLines;
    	maxLines=10;
    	logLines(LOG_TAG, title, msg, maxLines);
    }

    public static void logLines(String LOG_TAG, String title, String msg, int maxLines) {
    	Log.d(LOG_TAG, title + ":");
        int i = 0;
    	int hidden_lines_count = 0;
    	// Splits the message into 100-character chunks. A maxLines of 0 or less logs all of them.
    	for (String line : Splitter.fixedLength(100).split(msg)) {
    		if ((i >= maxLines) && (maxLines > 0)) {
				++hidden_lines_count;
			} else {
				Log.d(LOG_TAG, title + " + " + line);
			}
    		++i;
    	}
    	if (hidden_lines_count > 0) {
			Log.d(LOG_TAG, title + " ... " + hidden_lines_count + " lines truncated ...");
		}
    }

    /**
     * Logs an error in the logging output.
     * Any registered error listener will receive a notification
     * including the source log message.
     * @param tag Log tag of the message
     * @param title Title of the message
     * @param exception Handled exception related or null
     */
	public static void logError(String tag, String title, Exception exception) {
    	if (exception==null) {
    		Log.e(tag, title);    		
    	} else {
    		Log.e(tag, title + "\nException:" + exception.toString());
    	}
		// The listener is notified only after the log entry is written.
		if (logListener != null) {
			logListener.onError(tag, title, exception);
		}
    }

	private static ErrorListener logListener = null;

}
