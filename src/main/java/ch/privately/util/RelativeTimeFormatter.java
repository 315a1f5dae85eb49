package ch.privately.util;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class RelativeTimeFormatter {
	/**
	 * Converts the provided timestamp to a human readable time difference to now.
	 * For time differences smaller one day, the time difference is given in hours,
	 * otherwise as days. 
	 */
	public static String formatRelative(Date dateTime) {
		final DateTime now = DateTime.now();
    	final DateTime ts = new DateTime(dateTime);
    	final Duration diff = new Duration(now, ts).plus(Duration.standardMinutes(30L));
    	final long days = diff.getStandardDays();
    	final long hours = diff.getStandardHours();
    	final long absDays = Math.abs(days);
    	// Only the threshold uses the absolute value. The printed count keeps its sign, so days of
    	// -3 gives "-3d".
    	if (absDays >= 1) {
        	return String.format("%dd",days);			
    	} else {
    		return String.format("%dh",hours);			    		
    	}
	}
}
