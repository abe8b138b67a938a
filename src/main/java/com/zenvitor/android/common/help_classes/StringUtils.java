/*
 * Groups string helpers: joining mapped list items, regex and emptiness checks, null-tolerant
 * lowercasing and equality, UTC date formatting and conversion, colouring format arguments in a
 * Spannable, and a 64-bit polynomial hash. Date methods build a fresh UTC formatter per call with
 * the same millisecond pattern that DateUtils2 uses by default.
 */
package com.zenvitor.android.common.help_classes;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.logging.AppLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * The separator goes before every item but the first, so ["a","b"] with "," gives "a,b". An
	 * empty list gives an empty builder, which callers can keep appending to.
	 */
	public static <T> StringBuilder join(List<T> src, Mapper<T, String> stringMapper, String separator) {
		StringBuilder ids = new StringBuilder();
		boolean first = true;
		for (T item : src) {
			if (first)
				first = false;
			else
				ids.append(separator);
			ids.append(stringMapper.map(item));
		}
		return ids;
	}

	public static boolean matches(String pattern, String source) {
		return Pattern.matches(pattern, source);
	}

	public static String formatMegabytes(long sizeInBytes) {
		// Integer division by 1048576 truncates, and 0 is reported as 1, so 500000 bytes gives "1"
		// and 3500000 gives "3".
		long megabytes = sizeInBytes / 1048576L;
		return String.valueOf(megabytes == 0 ? 1 : megabytes);
	}

	public static boolean isEmpty(CharSequence str) {
		return TextUtils.isEmpty(str);
	}

	public static boolean isEmptyOrDefault(String str) {
		// Also treats the JsonUtils.EMPTY_JSON text as empty.
		return isEmpty(str) || JsonUtils.EMPTY_JSON.equals(str);
	}

	public static boolean isEmptyOrDefault(CharSequence text) {
		return isEmptyOrDefault(text != null ? text.toString() : null);
	}

	public static String toLower(String source) {
		if (source != null)
			return source.toLowerCase();
		return source;
	}

	/**
	 * Null and "" count as the same empty value, so (null, "") is true and ("a", null) is false.
	 * Only when both are non-empty does equals decide.
	 */
	public static boolean equalsOrBothEmpty(String first, String second) {
		final boolean firstEmpty = TextUtils.isEmpty(first);
		final boolean secondEmpty = TextUtils.isEmpty(second);
		if (firstEmpty != secondEmpty)
			return false;
		if (firstEmpty)
			return true;
		return first.equals(second);
	}

	public static String formatDate(Date date) {
		return createUtcFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
	}

	private static SimpleDateFormat createUtcFormat(String format) {
		SimpleDateFormat dateFormat =  new SimpleDateFormat(format, Locale.US);
		dateFormat.setTimeZone(new SimpleTimeZone(SimpleTimeZone.UTC_TIME, "UTC"));
		return dateFormat;
	}

	public static String convertDateFormat(String date, String outFormat) {
		// Null, empty and unparsable input all give "", the last after logging.
		if (isEmpty(date))
			return "";

		Date parsed;
		try {
			parsed = createUtcFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(date);
		}
		catch (Exception e) {
			AppLog.logError(e);
			return "";
		}
		return createUtcFormat(outFormat).format(parsed);
	}
	
	public static SpannableStringBuilder highlightArgs(String text, String ... arguments){
		String styledText = String.format(text, arguments);
		SpannableStringBuilder ssb = new SpannableStringBuilder(styledText);
		// Each span covers the first occurrence of the argument in the formatted text, coloured
		// opaque black. If the same text appears earlier in the template, the span lands there.
		for (String argument : arguments) {
			ssb.setSpan(new ForegroundColorSpan(0xFF000000), styledText.indexOf(argument), 
				styledText.indexOf(argument) + argument.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}

	public static long hashString(String value) {
		// Starts from a fixed 64-bit seed and folds in each char as h = 31*h + c, letting the long
		// wrap on overflow. For "a" the result is 31*1125899906842597 + 97.
		long h = 1125899906842597L;
		int len = value.length();
		for (int i = 0; i < len; i++) {
			h = 31*h + value.charAt(i);
		}
		return h;
	}
}
