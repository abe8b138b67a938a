/*
 * Maps a date to a zodiac sign and a sign to its localized label and icon. fromDate reduces a Date
 * to month and day. fromMonthDay walks a fixed table of month/day ranges, including the
 * year-crossing Capricorn. getLabel and getIconRes switch on the sign and look up string and
 * drawable resources through ProgramAccess. The remaining getters forward to these two.
 */
package com.zenvitor.language.android.help_classes.zodiac;

import android.graphics.drawable.Drawable;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class Zodiac {
	
	/**
	 * Insertion order is the order fromMonthDay tests the ranges. In each month one sign ends one
	 * day before the next begins, so every month 1–12 and day 1–31 matches exactly one entry.
	 */
	private static Map<ZodiacSign, DateRange> ranges = new LinkedHashMap<ZodiacSign, DateRange>();
	static {
		ranges.put(ZodiacSign.ARIES, new DateRange(3, 21, 4, 19));
		ranges.put(ZodiacSign.TAURUS, new DateRange(4, 20, 5, 20));
		ranges.put(ZodiacSign.GEMINI, new DateRange(5, 21, 6, 20));
		ranges.put(ZodiacSign.CANCER, new DateRange(6, 21, 7, 22));
		ranges.put(ZodiacSign.LEO, new DateRange(7, 23, 8, 22));
		ranges.put(ZodiacSign.VIRGO, new DateRange(8, 23, 9, 22));
		ranges.put(ZodiacSign.LIBRA, new DateRange(9, 23, 10, 22));
		ranges.put(ZodiacSign.SCORPIO, new DateRange(10, 23, 11, 21));
		ranges.put(ZodiacSign.SAGITTARIUS, new DateRange(11, 22, 12, 21));
		ranges.put(ZodiacSign.CAPRICORN, new DateRange(12, 22, 1, 19));
		ranges.put(ZodiacSign.AQUARIUS, new DateRange(1, 20, 2, 18));
		ranges.put(ZodiacSign.PISCES, new DateRange(2, 19, 3, 20));
	}	
	
	public static String getLabel(ZodiacSign sign){
		// Switching on a null sign throws NullPointerException, and all twelve constants have
		// their own case.
		switch (sign) {
		case ARIES:
			return ProgramAccess.getString(R.string.aries);
		case GEMINI:
			return ProgramAccess.getString(R.string.gemini);
		case CANCER:
			return ProgramAccess.getString(R.string.cancer);
		case TAURUS:
			return ProgramAccess.getString(R.string.taurus);
		case LEO:
			return ProgramAccess.getString(R.string.leo);
		case VIRGO:
			return ProgramAccess.getString(R.string.virgo);
		case LIBRA:
			return ProgramAccess.getString(R.string.libra);
		case SCORPIO:
			return ProgramAccess.getString(R.string.scorpio);
		case PISCES:
			return ProgramAccess.getString(R.string.pisces);
		case AQUARIUS:
			return ProgramAccess.getString(R.string.aquarius);
		case SAGITTARIUS:
			return ProgramAccess.getString(R.string.sagittarius);
		case CAPRICORN:
			return ProgramAccess.getString(R.string.capricorn);
		default:
			return "";
		}
	}
	
	public static ZodiacSign fromDate(Date date){
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Calendar.MONTH counts from 0, hence the +1.
			return fromMonthDay(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
		}
		catch (Exception e) {
			// Any exception, such as from a null date, gives LEO instead of propagating.
			return ZodiacSign.LEO;
		}
	}

	public static ZodiacSign fromMonthDay(int month, int day){

		// Only the ranges are checked, not the real month length, so 2/30 is accepted and falls in
		// PISCES (from 2/19).
		if (month < 1 || month > 12 || day < 1 || day > 31)
			throw new IllegalArgumentException();

		// A sign matches in its start month on or after startDay, or in its end month on or before
		// endDay. Example: 3/25 hits ARIES (from 3/21), 3/10 hits PISCES (to 3/20), 1/5 hits
		// CAPRICORN (to 1/19), and 1/25 hits AQUARIUS (from 1/20).
		for (Map.Entry<ZodiacSign, DateRange> entry : ranges.entrySet()) {
			if ((entry.getValue().getStartMonth() == month) && (day >= entry.getValue().getStartDay())) {
				return entry.getKey();
			}
			if ((entry.getValue().getEndMonth() == month) && (day <= entry.getValue().getEndDay())) {
				return entry.getKey();
			}
		}
		return null;		
	}
	
	public static int getIconRes(ZodiacSign sign) {
		switch (sign) {
		case ARIES:
			return R.drawable.ic_zodiac_aries;
		case GEMINI:
			return R.drawable.ic_zodiac_gemini;
		case CANCER:
			return R.drawable.ic_zodiac_cancer;
		case TAURUS:
			return R.drawable.ic_zodiac_taurus;
		case LEO:
			return R.drawable.ic_zodiac_leo;
		case VIRGO:
			return R.drawable.ic_zodiac_virgo;
		case LIBRA:
			return R.drawable.ic_zodiac_libra;
		case SCORPIO:
			return R.drawable.ic_zodiac_scorpio;
		case PISCES:
			return R.drawable.ic_zodiac_pisces;
		case AQUARIUS:
			return R.drawable.ic_zodiac_aquarius;
		case SAGITTARIUS:
			return R.drawable.ic_zodiac_sagittarius;
		case CAPRICORN:
			return R.drawable.ic_zodiac_capricorn;
		default:
			// -1 is returned when no case applies, and getDrawable passes it on as is.
			return -1;
		}
	}

	// Other names the callers use for the label and the icon.
	public static String getName(ZodiacSign sign) {
		return getLabel(sign);
	}

	public static String getDisplayName(ZodiacSign sign) {
		return getLabel(sign);
	}

	public static String getSignName(ZodiacSign sign) {
		return getLabel(sign);
	}

	public static int getIconResId(ZodiacSign sign) {
		return getIconRes(sign);
	}

	public static int getIconResource(ZodiacSign sign) {
		return getIconRes(sign);
	}

	public static Drawable getDrawable(ZodiacSign sign) {
		// Loads the icon found by getIconRes through ProgramAccess.
		return ProgramAccess.getDrawable(getIconRes(sign));
	}

	public static Drawable getSignImage(ZodiacSign sign) {
		return getDrawable(sign);
	}

	/**
	 * The days a sign covers: from startMonth/startDay to endMonth/endDay, months 1 to 12.
	 */
	private static class DateRange {
		private final int startMonth;
		private final int startDay;
		private final int endMonth;
		private final int endDay;

		DateRange(int startMonth, int startDay, int endMonth, int endDay) {
			this.startMonth = startMonth;
			this.startDay = startDay;
			this.endMonth = endMonth;
			this.endDay = endDay;
		}

		int getStartMonth() {
			return startMonth;
		}

		int getStartDay() {
			return startDay;
		}

		int getEndMonth() {
			return endMonth;
		}

		int getEndDay() {
			return endDay;
		}
	}
}
