/*
 * Converts dates and durations to and from display text. Fixed-pattern formatting and parsing
 * create a fresh SimpleDateFormat on each call. The relative-time methods take the current time
 * from com.zenvitor.chat.util.DateUtils2.now() and split the gap into unit counts by truncating
 * division. They then fill string resources read through ProgramAccess, and getRelativeTime and
 * getTimeAgoBetween both delegate to getTimeAgoWithThreshold.
 */
package com.zenvitor.language.android.help_classes;

import android.text.TextUtils;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import com.zenvitor.language.android.R;

public class DateUtils2 {

	/**
	 * The Z is quoted, so it is written and matched as a literal letter; no zone is set on the
	 * formatter, so the other fields use the device's default time zone.
	 */
	private static final String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	public static String formatIsoDate(Date date){
		return formatDate(date, ISO_DATE_FORMAT);
	}

	public static Date parseIsoDate(String dateString) {
		return parseDate(dateString, ISO_DATE_FORMAT);
	}

	/**
	 * For example, 3,725,000 ms gives 1 h, 2 min, 5 s and "1:02:05"; 65,000 ms gives "01:05" in
	 * short form and "1:05" otherwise, so only the short form pads minutes under an hour.
	 */
	public static String formatDuration(long milliseconds, boolean shortFormat) {
		int hours = (int) (milliseconds / 3600000);
		int minutes = (int) (milliseconds % 3600000 / 60000);
		int seconds = (int) (milliseconds % 60000 / 1000);

		if (hours > 0)
			return String.format("%s:%02d:%02d", hours, minutes, seconds);
		else
			if (shortFormat)
				return String.format("%02d:%02d", minutes, seconds);
			else
				return String.format("%s:%02d", minutes, seconds);
	}

	public static String formatDate(Date date, String dateFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

		// Any exception raised while formatting yields an empty string instead of propagating.
		try {
			return sdf.format(date);
		} catch (Exception e) {
			return "";
		}
	}

	public static Date parseDate(String dateString, String dateFormat) {

		// Null or empty input and text the pattern cannot parse both return null.
		if (!TextUtils.isEmpty(dateString)) {
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			try {
				return sdf.parse(dateString);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * TimeUnit saturates at Long.MAX_VALUE or Long.MIN_VALUE instead of overflowing.
	 */
	public static long millisToNanos(long value) {
		return TimeUnit.MILLISECONDS.toNanos(value);
	}

	public static long nanosToMillis(long value) {
		return TimeUnit.NANOSECONDS.toMillis(value);
	}

	/**
	 * Counts whole years from date1 to date2, taking one off when date2's month and day fall
	 * before date1's; time of day is ignored. Month 6 day 15 against month 6 day 14 twenty years
	 * later gives 20 − 1 = 19.
	 */
	public static int getYearsBetween(Date date1, Date date2) {
		// initialize calendars
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);

		// check for months and days
		int ageInYears = cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR);
		if (cal1.get(Calendar.MONTH) > cal2.get(Calendar.MONTH)
				|| (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
				&& cal1.get(Calendar.DATE) > cal2.get(Calendar.DATE)))
			ageInYears--;

		return ageInYears;
	}

	public static String getTimeAgo(Date datePassed) {

		if (datePassed == null)
			return "";

		Date now = com.zenvitor.chat.util.DateUtils2.now();

		long timeInMillis = now.getTime() - datePassed.getTime();
		// A year is counted as 365 days (31,536,000,000 ms).
		long ageInYears = timeInMillis / 31536000000L;
		String resultString = "";

		if (ageInYears > 0)
			resultString = String.format(ProgramAccess.getString((ageInYears > 1)
                    ? R.string.years
                    : R.string.year),
                    ageInYears);
		else {
			long ageInDays = timeInMillis / 86400000L;
			// From 14 days up to a year the result is in whole weeks; below that, a date on the
			// same calendar day shows its clock time instead of a relative count.
			if (ageInDays >= 14) {
				long ageInWeeks = timeInMillis / 604800000L;
				if (ageInWeeks < 2)
					ageInWeeks = 2;

				resultString = String.format(ProgramAccess.getString(R.string.weeks), ageInWeeks);
			} else if (com.zenvitor.chat.util.DateUtils2.isSameDay(now, datePassed)) {
				resultString = com.zenvitor.chat.util.DateUtils2.getInstance().formatTime(datePassed);
			} else {
				// Hours are rounded, not truncated, so 23.6 h gives 24 and falls to the day
				// branch, where the truncated day count 0 is lifted to 1.
				long ageInHours = Math.round(timeInMillis / 3.6E06);

				if (ageInHours < 24) {
					if (ageInHours == 0)
						ageInHours = 1;

					resultString = String.format(ProgramAccess.getString((ageInHours > 1)
                            ? R.string.hours
                            : R.string.hour), ageInHours);
				} else {
					if (ageInDays == 0)
						ageInDays = 1;

					resultString = String.format(ProgramAccess.getString((ageInDays > 1)
                            ? R.string.days
                            : R.string.day), ageInDays);
				}
			}
		}

		return resultString;
	}

	public static String getTimeAgoBetween(Date eventDate, Date now){
		return getTimeAgoWithThreshold(eventDate, now, 2);
	}

	/**
	 * Subtracts now from eventDate and reports only the largest non-zero unit, with a month as
	 * 2,628,000,000 ms. For example, 45 days gives months = 1 and the month_ago string, while 10
	 * days gives months 0 and weeks 1. A zero or negative gap leaves every unit below 1 and ends
	 * in the minutes branches.
	 */
	public static String getTimeAgoWithThreshold(Date eventDate, Date now, int minutesThreshold){

		long timeRemaining = eventDate.getTime() - now.getTime();

		long years = timeRemaining / 31536000000L;
		long months = (long)(timeRemaining / 2.628E09);
		long weeks = timeRemaining / 604800000L;
		long days = timeRemaining / 86400000L;
		long hours = timeRemaining / 3600000L;
		long minutes = timeRemaining / 60000L;

		String result = "";

		// Counts are passed as String values under Locale.ENGLISH, so a resource placeholder needs
		// to accept a string (%s), not %d.
		if(years > 0){
			if(years == 1)
				result = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.year_ago), String.valueOf(1));
			else
				result = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.years_ago), String.valueOf(years));
		}else
		if(months > 0){
			if(months == 1)
				result = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.month_ago), String.valueOf(1));
			else
				result = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.months_ago), String.valueOf(months));
		}else
		if(weeks > 0){
			//display weeks
			if(weeks == 1)
				result = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.week_ago), String.valueOf(1));
			else
				result = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.weeks_ago), String.valueOf(weeks));
		}else
		if(days > 0) {
			//display days
			if(days == 1)
				result = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.day_ago), String.valueOf(1));
			else
				result = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.days_ago), String.valueOf(days));
		}else
		if(hours > 0){
			//display hours
			if(hours == 1)
				result = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.hour_ago), String.valueOf(1));
			else
				result = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.hours_ago), String.valueOf(hours));
		}else
		if(minutes < minutesThreshold){
			// Below minutesThreshold minutes, the single-minute string is filled with the real
			// count.
			result = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.minute_ago), String.valueOf(minutes));
		}else{
			result = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.minutes_ago), String.valueOf(minutes));
		}

		return result;
	}

	/**
	 * Uses the same unit cut-offs as getTimeAgoWithThreshold but with the plain unit strings; a
	 * date before now returns times_up, while a date equal to now yields the single-minute string.
	 */
	public static String getTimeLeft(Date datePassed) {

		if (datePassed == null)
			return "";

		Date now = com.zenvitor.chat.util.DateUtils2.now();

		if(datePassed.before(now))
			return ProgramAccess.getString(R.string.times_up);

		long timeRemaining = datePassed.getTime() - now.getTime();


		long years = timeRemaining / 31536000000L;
		long months = (long)(timeRemaining / 2.628E09);
		long weeks = timeRemaining / 604800000L;
		long days = timeRemaining / 86400000L;
		long hours = timeRemaining / 3600000L;
		long minutes = timeRemaining / 60000L;

		String result = "";

		if(years > 0){
			if(years == 1)
				result = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.year), String.valueOf(1));
			else
				result = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.years), String.valueOf(years));
		}else
		if(months > 0){
			if(months == 1)
				result = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.month), String.valueOf(1));
			else
				result = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.months), String.valueOf(months));
		}else
		if(weeks > 0){
			//display weeks
			if(weeks == 1)
				result = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.week), String.valueOf(1));
			else
				result = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.weeks), String.valueOf(weeks));
		}else
		if(days > 0){
			//display days
			int currentHours = (int)(hours % 24);
			// Leftover hours are appended: 26 h gives days 1 and 26 % 24 = 2, so the day string is
			// followed by a space and the hours string with 2; whole multiples of 24 append
			// nothing.
			String minutesString = "";
			if(currentHours > 0){
				if(currentHours == 1)
					minutesString = " " + String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.hour), String.valueOf(1));
				else
					minutesString = " " + String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.hours), String.valueOf(currentHours));

			}
			if(days == 1)
				result = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.day), String.valueOf(1)) + minutesString;
			else
				result = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.days), String.valueOf(days)) + minutesString;
		}else
		if(hours > 0){
			//display hours
			if(hours == 1)
				result = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.hour), String.valueOf(1));
			else
				result = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.hours), String.valueOf(hours));
		}else{
			// Under two minutes, including under one, the single-minute string is shown with 1.
			if(minutes > 1)
				result = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.minutes), String.valueOf(minutes));
			else
				result = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.minute), String.valueOf(1));
		}

		return result;
	}

	public static String getTimeAgoShort(Date datePassed){
		return getRelativeTime(datePassed, 2);
	}

	/**
	 * Anything under a minute old, and any future date, returns the lowercased now string.
	 * Otherwise the arguments go to getTimeAgoWithThreshold as (now, date), so the gap it computes
	 * is now − date and positive for past dates.
	 */
	public static String getRelativeTime(Date date, int minutesThreshold) {

		if (date == null)
			return "";

		Date now = com.zenvitor.chat.util.DateUtils2.now();

		long timeInMillis = now.getTime() - date.getTime();
		long timeInMinutes = timeInMillis / 60000L;

		if (timeInMinutes < 1)
			return ProgramAccess.getString(R.string.now).toLowerCase();

		return getTimeAgoWithThreshold(now, date, minutesThreshold);
	}

	public static boolean is24HourFormat() {
		return android.text.format.DateFormat.is24HourFormat(ProgramAccess.getContext());
	}

	public static String formatUtcTime(Date date){
		return formatTime(date, TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Uses the default locale's SHORT time style, rendered in the given zone rather than the
	 * device zone.
	 */
	public static String formatTime(Date date, TimeZone tz){
		java.text.DateFormat df = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, Locale.getDefault());
		df.setTimeZone(tz);
		return df.format(date);
	}

	public static String formatElapsed(long elapsed){
		// Positional arguments let one argument list serve both patterns; under an hour the hours
		// value is skipped. So 65,000 ms gives "01:05" and 3,725,000 ms gives "01:02:05", and
		// Locale.US keeps the digits independent of the device locale.
		String format = "%2$02d:%3$02d";
		if(elapsed >= 3600000L)
			format = "%1$02d:%2$02d:%3$02d";
		return String.format(Locale.US, format, elapsed / 3600000L, elapsed % 3600000L / 60000L, elapsed % 60000L / 1000L);
	}
}
