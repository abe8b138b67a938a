/*
 * Parses timestamps in the pattern yyyy-MM-dd HH:mm:ss.SSS as UTC times, using one shared
 * SimpleDateFormat.
 */
package com.zenvitor.moment;

import com.zenvitor.android.common.help_classes.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

public class MomentDateUtils {
	private static final SimpleDateFormat isoFormat = createFormat();

	public static Date parseDate(String val) throws ParseException {
		// Null or empty input returns the current time instead of failing. Text that does not
		// parse throws ParseException.
		if (StringUtils.isEmpty(val)) {
			return new Date();
		} else {
			return isoFormat.parse(val);
		}
	}


	public static SimpleDateFormat createFormat() {
		// Locale.US keeps digit parsing independent of the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		// the first argument is the raw offset in milliseconds; UTC has none
		sdf.setTimeZone(new SimpleTimeZone(0, "UTC"));
		return sdf;
	}
}
