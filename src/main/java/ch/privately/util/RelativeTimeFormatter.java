package ch.privately.util;

import java.util.Date;

public final class RelativeTimeFormatter {
	/**
	 * Converts the provided timestamp to a human readable time difference to now.
	 * For time differences smaller one day, the time difference is given in hours,
	 * otherwise as days. 
	 */
	public static String formatRelative(Date dateTime) {
		final c.a.a.b_2 now = c.a.a.b_2.a();
    	final c.a.a.b_2 ts = new c.a.a.b_2(dateTime);
    	final c.a.a.k diff = new c.a.a.k(now, ts).a(c.a.a.k.a(30L));
    	final long days = diff.a();
    	final long hours = diff.b();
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
