/*
 * Screens text against a word list read from a string-array resource and cached behind a
 * SoftReference. checkWords reports whole-word matches first and only then falls back to plain
 * substring matches. containsAppName is separate: it tests a fixed case-insensitive pattern.
 */
package com.zenvitor.android.common.help_classes;

import android.text.TextUtils;

import com.zenvitor.android.common.R;

import java.lang.ref.SoftReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WordFilter {
	
	public static enum CheckResult{
		OK,
		WORDS_EXISTS,
		PART_OF_TEXT
	}
	
	private static SoftReference<String[]> cachedWords = new SoftReference<String[]>(null);
	
	public static boolean containsAppName(String value){
		// The pattern is compiled on every call, and find succeeds on a match anywhere in the
		// value.
		Pattern p = Pattern.compile("(example *chat|sample *chat|LP|HP|中国群)", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(value);
		return m.find();
	}
	
	public static CheckResult checkWords(String value) {
		CheckResult checkResult = CheckResult.OK;
		
		if (TextUtils.isEmpty(value))
			return checkResult;
		
		// Input is trimmed and lowercased, so list words match only if they are lowercase too;
		// blank input returns OK.
		value = value.trim().toLowerCase();
		if (TextUtils.isEmpty(value))
			return checkResult;
		
		String[] words = loadWords();
		Pattern p;
	    Matcher m;
		for (String word : words) {
			// Each word is wrapped in word boundaries with literal asterisks escaped, so "bad"
			// matches "a bad day" but not "badge".
			p = Pattern.compile(String.format("\\b(%s)\\b", escapeAsterisk(word)));
			m = p.matcher(value);
			boolean exists = m.find(); 
			if (exists) {
				checkResult = CheckResult.WORDS_EXISTS;
				break;
			}
		}
		
		// Runs only when no whole-word hit was found. A word inside a longer word, such as "bad"
		// in "badge", gives PART_OF_TEXT.
		if (checkResult == CheckResult.OK)
			for (String word : words){
				if (value.contains(word)) {
					checkResult = CheckResult.PART_OF_TEXT;
					break;
				}
			}
		return checkResult;
	}
	
	private static String escapeAsterisk(String val){
		return val.replace("*", "\\*");
	}
	
	private static String[] loadWords() {
		String[] words = cachedWords.get();
		
		// When the array was never loaded or the garbage collector cleared it, it is read from
		// resources again and recached.
		if (words == null) {
			words = AppUtils.getStringArray(R.array.transition_effect_names);
			cachedWords = new SoftReference<String[]>(words);
		}
		return words;
	}
}
