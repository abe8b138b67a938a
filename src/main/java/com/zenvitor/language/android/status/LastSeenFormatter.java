/*
 * Formats a user's presence: the localized online string when online, otherwise the elapsed time
 * between now and last_seen as DateUtils2.getTimeAgoBetween produces it.
 */
package com.zenvitor.language.android.status;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.Date;

public class LastSeenFormatter extends StatusFormatter {

	private String formatLastSeen(Date last_seen) {
		return DateUtils2.getTimeAgoBetween(new Date(), last_seen);
	}

	private String onlineText() {
		return ProgramAccess.getContext().getString(R.string.online);
	}

	@Override
	public String format(boolean online, Date last_seen) {
		return online ? onlineText() : formatLastSeen(last_seen);
	}

}
