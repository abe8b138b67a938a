/*
 * Shortens a token made only of optional runs of at least three newlines, four tabs and four
 * spaces, in that order, to a fixed shorter run; any other token yields null.
 */
package com.zenvitor.language.android.help_classes.smiles;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.spans.ParseResult;
import com.zenvitor.android.common.help_classes.spans.TagParser;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WhitespaceTokenHandler implements TagParser {

	/**
	 * Each group may be absent, so the empty string also matches and yields a ParseResult with
	 * empty text.
	 */
	public static final Pattern whitespacePattern = Pattern
            .compile("(\n{3,})*(\t{4,})*( {4,})*");

    @Override
	public ParseResult parse(String token) {
		Matcher matcher = whitespacePattern.matcher(token);
		if (matcher.matches()) {
			try {
				String newlineGroup = matcher.group(1);
				String tabGroup = matcher.group(2);
				String spaceGroup = matcher.group(3);

				String replaceText = "";
				// Newlines take precedence over tabs and tabs over spaces; for example,
				// "\n\n\n\t\t\t\t" becomes two newlines.
				if (!TextUtils.isEmpty(newlineGroup)){
	                replaceText = "\n\n";
	            }else if (!TextUtils.isEmpty(tabGroup)){
	                replaceText = "\t\t\t";
	            }else if (!TextUtils.isEmpty(spaceGroup)){
	                replaceText = "   ";
				}
				return new ParseResult(replaceText, null);
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		}
		return null;
	}

    @Override
	public int getPriority() {
		return 0;
	}	
}
