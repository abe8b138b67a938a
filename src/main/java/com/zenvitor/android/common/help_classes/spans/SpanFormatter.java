package com.zenvitor.android.common.help_classes.spans;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Applies a pattern to text. Each match is handed whole to a handler: a TagParser replaces it with
 * its text and styles that text with its span, a SpanProvider styles the match as it is, and a
 * TagStripper replaces it with plain text. A SpannableStringBuilder passed in is changed in place
 * and returned; any other text is copied into a new one.
 */
public class SpanFormatter {

	private static SpannableStringBuilder toBuilder(CharSequence text) {
		if (text instanceof SpannableStringBuilder)
			return (SpannableStringBuilder) text;
		return new SpannableStringBuilder(text != null ? text : "");
	}

	/** Match ranges of the current text, last first, so replacing one keeps the others valid. */
	private static List<int[]> findReversed(CharSequence text, Pattern pattern) {
		List<int[]> ranges = new ArrayList<>();
		Matcher matcher = pattern.matcher(text.toString());
		while (matcher.find()) {
			if (matcher.end() > matcher.start())
				ranges.add(0, new int[]{matcher.start(), matcher.end()});
		}
		return ranges;
	}

	/**
	 * Replaces each match with the parser's text and sets its span over that text; a null result
	 * leaves the match as it is.
	 */
	public static SpannableStringBuilder format(CharSequence text, Pattern pattern, TagParser parser) {
		SpannableStringBuilder builder = toBuilder(text);
		for (int[] range : findReversed(builder, pattern)) {
			ParseResult result = parser.parse(builder.subSequence(range[0], range[1]).toString());
			if (result == null || result.text == null)
				continue;
			builder.replace(range[0], range[1], result.text);
			int end = range[0] + result.text.length();
			if (result.span != null && end > range[0])
				builder.setSpan(result.span, range[0], end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/** Sets the provider's span over each match; a null span leaves that match unstyled. */
	public static SpannableStringBuilder format(CharSequence text, Pattern pattern, SpanProvider provider) {
		SpannableStringBuilder builder = toBuilder(text);
		for (int[] range : findReversed(builder, pattern)) {
			Object span = provider.createSpan(builder.subSequence(range[0], range[1]).toString());
			if (span != null)
				builder.setSpan(span, range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/** Replaces each match with what the stripper makes of it; null text gives "". */
	public static String format(Pattern pattern, String text, TagStripper stripper) {
		if (text == null)
			return "";
		Matcher matcher = pattern.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String replacement = stripper.strip(matcher.group());
			matcher.appendReplacement(result, Matcher.quoteReplacement(replacement != null ? replacement : ""));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	public static SpannableStringBuilder apply(CharSequence text, Pattern pattern, TagParser parser) {
		return format(text, pattern, parser);
	}

	public static SpannableStringBuilder apply(CharSequence text, Pattern pattern, SpanProvider provider) {
		return format(text, pattern, provider);
	}

	public static String apply(Pattern pattern, String text, TagStripper stripper) {
		return format(pattern, text, stripper);
	}

	public static SpannableStringBuilder applySpans(CharSequence text, Pattern pattern, TagParser parser) {
		return format(text, pattern, parser);
	}

	public static SpannableStringBuilder applySpans(CharSequence text, Pattern pattern, SpanProvider provider) {
		return format(text, pattern, provider);
	}

	public static SpannableStringBuilder applyPattern(CharSequence text, Pattern pattern, TagParser parser) {
		return format(text, pattern, parser);
	}

	public static SpannableStringBuilder applyPattern(CharSequence text, Pattern pattern, SpanProvider provider) {
		return format(text, pattern, provider);
	}

	public static SpannableStringBuilder replaceTags(CharSequence text, Pattern pattern, TagParser parser) {
		return format(text, pattern, parser);
	}

	public static SpannableStringBuilder replaceTags(CharSequence text, Pattern pattern, SpanProvider provider) {
		return format(text, pattern, provider);
	}

	public static String replaceTags(Pattern pattern, String text, TagStripper stripper) {
		return format(pattern, text, stripper);
	}

	public static String convert(Pattern pattern, String text, TagStripper stripper) {
		return format(pattern, text, stripper);
	}

	public static String replaceAll(Pattern pattern, String text, TagStripper stripper) {
		return format(pattern, text, stripper);
	}

	public static String replacePattern(Pattern pattern, String text, TagStripper stripper) {
		return format(pattern, text, stripper);
	}

	/** Number of matches; null text has none. */
	public static int count(CharSequence text, Pattern pattern) {
		if (text == null)
			return 0;
		int count = 0;
		Matcher matcher = pattern.matcher(text);
		while (matcher.find())
			count++;
		return count;
	}

	public static int countMatches(CharSequence text, Pattern pattern) {
		return count(text, pattern);
	}

	public static boolean containsMatch(CharSequence text, Pattern pattern) {
		return text != null && pattern.matcher(text).find();
	}
}
