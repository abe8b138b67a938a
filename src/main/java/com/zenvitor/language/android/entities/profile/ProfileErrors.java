/*
 * Maps an integer result code to display text and tells whether a code means success. Code 0 is
 * the only success. Code 1 resolves a localized string resource, codes 2 through 7 return fixed
 * uppercase literals, and 0 or any unknown code yields an empty string.
 */
package com.zenvitor.language.android.entities.profile;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class ProfileErrors {

	public static String getErrorMessage(int code) {
		String message = "";
		switch (code) {
		case 1:
			message = ProgramAccess.getString(R.string.nick_name_used);
			break;
		case 2:
			message = "PROFANITY WARNING";
			break;
		case 3:
			message = "PROFANITY ERROR";
			break;
		case 4:
			message = "NICKNAME TO SHORT";
			break;
		case 5:
			message = "NICKNAME TO LONG";
			break;
		case 6:
			message = "FORBIDDEN CHARS";
			break;
		case 7:
			message = "CUSTOM ERROR";
			break;
		case 0:
		default:
			break;
		}
		return message;
	}
	
	public static boolean isSuccess(int code) {
		switch (code) {
		case 0:
			return true;
		default:
			return false;
		}
	}

}
