/*
 * Builds US-locale, UTC SimpleDateFormat instances and turns date strings into epoch milliseconds.
 * parseTimestamp uses the default millisecond pattern and throws on bad input. parseMillis uses a
 * caller-supplied formatter and never throws.
 */
package com.zenvitor.android.common.help_classes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.SimpleTimeZone;

public class DateUtils2 {

	public static SimpleDateFormat createDefaultFormat() {
		return DateUtils2.createUtcFormat("yyyy-MM-dd HH:mm:ss.SSS");
	}

	public static SimpleDateFormat createUtcFormat(String format) {
		SimpleDateFormat dateFormat =  new SimpleDateFormat(format, Locale.US);
		dateFormat.setTimeZone(new SimpleTimeZone(SimpleTimeZone.UTC_TIME, "UTC"));
		return dateFormat;
	}

	public static long parseTimestamp(String date) throws ParseException {
		final SimpleDateFormat sdf = DateUtils2.createDefaultFormat();
		return sdf.parse(date).getTime();
	}

	public static long parseMillis(SimpleDateFormat sdf, String value) {
		try {
			return sdf.parse(value).getTime();
		} catch (Exception ignored) {
			// Any failure, including a null Date from parse, yields the current time, so a bad
			// value reads as "now" instead of failing.
			return System.currentTimeMillis();
		}
	}

}
