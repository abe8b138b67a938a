/*
 * Turns a numeric VoIP error code into a localised message through ProgramAccess, and falls back
 * to the generic error string for any code it does not list.
 */
package com.zenvitor.language.android.help_classes;

import com.zenvitor.language.android.R;

public class VoipErrorMessages {
	
	/**
	 * Codes 1, 2, 3, 5, 6 and 7 have their own text; 4, 0, negatives and any other value reach the
	 * default below, so 4 yields the generic error message.
	 */
	public static String getErrorMessage(int errCode) {
		switch (errCode) {
			case 1:
				return ProgramAccess.getStringById(R.string.temporrary_error_please_try_again_later);
			case 2: 
				return ProgramAccess.getStringById(R.string.voip_error_daily_limit);
			case 3: 
				return ProgramAccess.getStringById(R.string.voip_error_monthly_limit);
			case 5:
				return ProgramAccess.getStringById(R.string.voip_error_region_not_supported);
			case 6:
				return ProgramAccess.getStringById(R.string.voip_error_plan_doesnt_support);
			case 7:
				return ProgramAccess.getStringById(R.string.voip_error_pal_not_available);
		}
		return getDefaultErrorMessage();
	}
	
	public static String getDefaultErrorMessage() {
		return ProgramAccess.getStringById(R.string.error);
	}
}
