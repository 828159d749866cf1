package com.eg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dates as the manager shows them. The manager's clock may differ from this host's: timeDiff
 * holds the manager's time less this host's, in milliseconds, as the agent measured it when it
 * synchronised with the manager.
 */
public class EgDateInfo {
	public static long timeDiff = 0;

	public static long getTimeDiff() {
		return timeDiff;
	}

	public static TimeZone getRealTimeZone() {
		return TimeZone.getDefault();
	}

	/** The manager's current time, in milliseconds. */
	public long egetUTCDate() {
		// Example: with the manager 2000 ms ahead, timeDiff is 2000, and this gives the local time
		// plus 2 s.
		return System.currentTimeMillis() + timeDiff;
	}

	/** A time as "dd/MM/yyyy HH:mm:ss". */
	public String egetDate(long time) {
		// SimpleDateFormat keeps state while it formats, so each call makes its own. It formats in
		// the default time zone.
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(time));
	}

	public String egetDate(Date date) {
		return egetDate(date.getTime());
	}

	/** The manager's current time as "dd/MM/yyyy HH:mm:ss". */
	public String egetDate() {
		return egetDate(egetUTCDate());
	}

	/** The manager's current time as "MM/dd/yyyy HH:mm:ss". */
	public String egetDateUS() {
		return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(egetUTCDate()));
	}
}
