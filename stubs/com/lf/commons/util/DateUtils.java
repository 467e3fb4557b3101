// Stand-in for the maker's com.lf.commons library, which no registry serves.
package com.lf.commons.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	// The same day at 00:00.
	public static Date dateOnly(Date date) {
		final Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
}
