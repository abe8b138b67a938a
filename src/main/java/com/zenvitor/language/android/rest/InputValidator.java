package com.zenvitor.language.android.rest;

import com.zenvitor.android.common.help_classes.StringUtils;

public class InputValidator {
	
	// 0: no match, 1: e-mail, 2: digits only, 3: letters, digits and dashes
	public static int detectType(String value)
	{
		int result = 0;
		
		if (StringUtils.matches("^[-A-Za-z0-9-]+$", value))
			result = 3;
		
		// Checked after the dash pattern, so an e-mail match replaces 3.
		if (StringUtils.matches(".+@.+\\..+", value))
			result = 1;
		// Checked last, so three or more digits end as 2 though they also matched 3; "12" stays 3.
		if (StringUtils.matches("^\\d{3,}$", value))
			result = 2;
		
		return result;
	}
	
	public static boolean isValid(String value, boolean noTrimming)
	{
		int type = detectType(value);
		if (type == 1 
			|| type == 2
			|| type == 3)
			return true;
		return false;
	}

	// An empty pattern means the e-mail pattern of detectType.
	public static boolean isEmailValid(String value, String pattern)
	{
		if (StringUtils.isEmpty(pattern))
			return detectType(value) == 1;
		return StringUtils.matches(pattern, value);
	}
}
