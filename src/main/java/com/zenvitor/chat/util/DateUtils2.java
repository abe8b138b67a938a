/*
 * Date helpers in two layers. Static, synchronized methods format and parse stamps with fixed
 * patterns, and each instance keeps caches of weekday, medium and long date formats per language
 * plus a calendar for clock times. A static server offset in seconds, set by setTimeOffset, is
 * added when formatTime shows a time and subtracted by now and nowMillis. formatStamp and
 * parseStamp share one UTC pattern, so a stamp written by one reads back through the other.
 */
package com.zenvitor.chat.util;

import com.zenvitor.android.common.help_classes.AppUtils;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.logging.AppLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class DateUtils2 extends com.zenvitor.android.common.help_classes.DateUtils2 {

    /**
     * Formats built by createFormat use UTC and US symbols.
     */
    public static final SimpleDateFormat fileStampFormat = createFormat("yyyy-MM-dd-HH-mm-ss-SSS");
    public static final SimpleDateFormat timeFormat = createFormat("HH:mm:ss.SSS");
    private static final SimpleDateFormat defaultFormat = createDefaultFormat();
    /**
     * Same pattern as defaultFormat but left in the device's default zone, so formatFullStamp and
     * formatStamp differ by the zone offset for the same Date.
     */
    private static final SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    static {
        // Static parts run in source order: this block runs before the instance field below is
        // initialized, and that initializer then assigns its own object, so after class loading
        // instance holds that later object until init is called again.
        init();
    }

    public static SimpleDateFormat createDefaultFormat() {
        String string = "yyyy-MM-dd HH:mm:ss.SSS";
        return createFormat(string);
    }

    public static SimpleDateFormat createFormat(String content) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(content, Locale.US);
        SimpleTimeZone simpleTimeZone = new SimpleTimeZone(0, "UTC");
        simpleDateFormat.setTimeZone(simpleTimeZone);
        return simpleDateFormat;
    }

    private static DateUtils2 instance = new DateUtils2();
    /**
     * Reused by formatTime, which resets its time on every call.
     */
    private final Calendar calendar;
    /**
     * Caches keyed by the locale string; each format is made on first request and reused after
     * that.
     */
    private final Map<String, DateFormat> weekdayFormats = new HashMap<String, DateFormat>();
    private final Map<String, DateFormat> longDateFormats = new HashMap<String, DateFormat>();
    private final Map<String, DateFormat> mediumDateFormats = new HashMap<String, DateFormat>();


    public static synchronized void init() {
        setInstance(new DateUtils2());
    }

    public static DateUtils2 getInstance() {
        return instance;
    }


    public DateUtils2() {
        calendar = Calendar.getInstance();
    }

    /**
     * Returns weekday in specified language
     *
     * @param date   Date
     * @param locale Language
     * @return Formatted weekday
     */
    public String formatWeekday(Date date, String locale) {
        return getWeekdayFormat(locale).format(date);
    }

    public DateFormat getWeekdayFormat(String locale) {
        DateFormat df = weekdayFormats.get(locale);

        if (df == null) {
            // The string is used as a language code, and "EEEE" gives the full weekday name in
            // that language.
            df = new SimpleDateFormat("EEEE", new Locale(locale));
            weekdayFormats.put(locale, df);
        }

        return df;
    }

    public String formatMediumDate(Date date, String locale) {
        return getMediumDateFormat(locale).format(date);
    }

    public DateFormat getMediumDateFormat(String locale) {
        DateFormat df = mediumDateFormats.get(locale);

        if (df == null) {
            df = DateFormat.getDateInstance(DateFormat.MEDIUM, new Locale(locale));
            mediumDateFormats.put(locale, df);
        }

        return df;
    }

    private static void setInstance(DateUtils2 instance) {
        DateUtils2.instance = instance;
    }

    public String formatLongDate(Date date, String locale) {
        return getLongDateFormat(locale).format(date);
    }

    public DateFormat getLongDateFormat(String locale) {
        DateFormat df = longDateFormats.get(locale);

        if (df == null) {
            df = DateFormat.getDateInstance(DateFormat.LONG, new Locale(locale));
            longDateFormats.put(locale, df);
        }
        return df;
    }




    //region TIME
    private static volatile int offsetSeconds = 0;
    public static void setTimeOffset(int offset) {
        // An offset beyond one hour either way is only logged, then stored anyway.
        if (Math.abs(offset) > 60*60)
            AppLog.logDebug(String.format("BAD OFFSET - %d", offset));
        offsetSeconds = offset;
    }

    public String formatTime(Date date) {
        calendar.setTime(date);
        // Adds the offset to the shown time: with offset 120, 12:00 shows as 12:02.
        calendar.add(Calendar.SECOND, offsetSeconds);
        return formatClockTime(calendar, TimeZone.getDefault());
    }

    public static String formatClockTime(Calendar value, TimeZone timeZone){
        String result;
        // Follows the device's 24-hour setting: 13:05 shows as "13:05", or as "1:05 PM" in 12-hour
        // mode, where the suffix comes from HOUR_OF_DAY in the calendar's own zone.
        if (android.text.format.DateFormat.is24HourFormat(AppUtils.getAppContext())) {
            SimpleDateFormat simpleFormat = new SimpleDateFormat("HH:mm");
            simpleFormat.setTimeZone(timeZone);
            result = simpleFormat.format(value.getTime());
        } else {
            int hour = value.get(Calendar.HOUR_OF_DAY);

            SimpleDateFormat simpleFormat = new SimpleDateFormat("h:mm");
            simpleFormat.setTimeZone(timeZone);
            String timeFormatted = simpleFormat.format(value.getTime());
            result = String.format("%s %s", timeFormatted, (hour >= 12) ? "PM" : "AM");
        }
        return result;
    }

    public static Date now(){
        return new Date(nowMillis());
    }

    public static long nowMillis(){
        // Subtracts the offset, the opposite of formatTime: offset 60 gives a time one minute
        // behind the device clock.
        return System.currentTimeMillis() - offsetSeconds * 1000;
    }
    //endregion

    //region Encoding
    public static synchronized String nowStamp() {
        return formatStamp(new Date());
    }

    public static synchronized String formatStamp(Date value) {
        return defaultFormat.format(value);
    }

    public static synchronized String formatTimeOnly(Date date) {
        return timeFormat.format(date);
    }

    public static synchronized Date parseStamp(String date) throws ParseException {
        // Empty input gives the current device time rather than an error; other text must match
        // the UTC stamp pattern, or ParseException is thrown.
        if (StringUtils.isEmpty(date))
            return new Date();
        return defaultFormat.parse(date);
    }

    public static synchronized String formatFullStamp(Date date) {
        return fullFormat.format(date);
    }
    //endregion

    /**
     * delay in millis by timestamp
     */
    public static long getDelayMillis(Date timestamp, int offsetMillis) {
        // Gives the milliseconds left until timestamp plus offsetMillis, or -1 when that moment is
        // not after now: a timestamp 5 s ahead with offset 1000 gives about 6000.
        Calendar calendarTo = Calendar.getInstance();
        calendarTo.setTime(timestamp);
        calendarTo.add(Calendar.MILLISECOND, offsetMillis);

        Calendar calendarNow = Calendar.getInstance();
        long delayMillis = -1;
        if (calendarTo.after(calendarNow))
            delayMillis = calendarTo.getTimeInMillis() - calendarNow.getTimeInMillis();
        return delayMillis;
    }


    public static boolean isSameDay(Date date1, Date date2) {
        // Either date being null throws IllegalArgumentException instead of returning false.
        if( date1 != null && date2 != null ) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);
            return isSameDay(cal1, cal2);
        } else {
            throw new IllegalArgumentException("The date must not be null");
        }
    }

    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if( cal1 != null && cal2 != null ) {
            // Calendar fields 0, 1 and 6 are ERA, YEAR and DAY_OF_YEAR, so both calendars must
            // fall on the same day, each in its own zone.
            return cal1.get(0) == cal2.get(0) && cal1.get(1) == cal2.get(1) && cal1.get(6) == cal2.get(6);
        } else {
            throw new IllegalArgumentException("The date must not be null");
        }
    }

    public static String formatFull(Date date) {
        return formatFullStamp(date);
    }

    /** A time in ms as a stamp that parseStamp reads back. */
    public static String formatMillis(long millis) {
        return formatStamp(new Date(millis));
    }

    /** The time of day, as formatTime. */
    public String format(Date date) {
        return formatTime(date);
    }
}
