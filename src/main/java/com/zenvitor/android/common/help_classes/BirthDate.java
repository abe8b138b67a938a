package com.zenvitor.android.common.help_classes;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A calendar day without time. The month is zero-based, as in Calendar and DatePicker. Its text
 * form for storage is "yyyy-MM-dd" with a one-based month.
 */
public class BirthDate {
	private final int year;
	private final int month;
	private final int day;
	/** A time of day set on it (a due date); 0:00 unless setTime is called. */
	private int hour;
	private int minute;

	public BirthDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/** The day preset in pickers: 1 January 1990. */
	public static BirthDate getDefault() {
		return new BirthDate(1990, 0, 1);
	}

	public static BirthDate fromDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return new BirthDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	/** "yyyy-MM-dd", with " HH:mm" after it when a time is set; a null date gives "". */
	public static String format(BirthDate date) {
		if (date == null)
			return "";
		String text = String.format(Locale.US, "%04d-%02d-%02d", date.year, date.month + 1, date.day);
		if (date.hour != 0 || date.minute != 0)
			text += String.format(Locale.US, " %02d:%02d", date.hour, date.minute);
		return text;
	}

	/**
	 * Reads "yyyy-MM-dd" from the start of the text, so a full time stamp works too; empty or
	 * malformed text gives null.
	 */
	public static BirthDate parse(String text) {
		if (StringUtils.isEmpty(text) || text.length() < 10)
			return null;
		try {
			int year = Integer.parseInt(text.substring(0, 4));
			int month = Integer.parseInt(text.substring(5, 7));
			int day = Integer.parseInt(text.substring(8, 10));
			if (text.charAt(4) != '-' || text.charAt(7) != '-' || month < 1 || month > 12 || day < 1 || day > 31)
				return null;
			BirthDate date = new BirthDate(year, month - 1, day);
			if (text.length() >= 16 && text.charAt(13) == ':')
				date.setTime(Integer.parseInt(text.substring(11, 13)), Integer.parseInt(text.substring(14, 16)));
			return date;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/** Sets the time of day (24-hour clock) the date stands for. */
	public void setTime(int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
	}

	/** The day at its time (midnight unless setTime was called) in the default time zone. */
	public Date toDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day, hour, minute);
		return calendar.getTime();
	}

	/** The day in the default locale's medium date format, for display. */
	public String getDisplayText() {
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(toDate());
	}

	@Override
	public String toString() {
		return getDisplayText();
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof BirthDate))
			return false;
		BirthDate date = (BirthDate) other;
		return year == date.year && month == date.month && day == date.day;
	}

	@Override
	public int hashCode() {
		return (year * 12 + month) * 31 + day;
	}
}
