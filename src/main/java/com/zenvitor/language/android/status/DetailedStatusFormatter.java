/*
 * Appends the raw status to the last-seen text, as in <text> (status:0 <numeric date and time>).
 * last_seen must be non-null even when the user is online.
 */
package com.zenvitor.language.android.status;

import android.text.format.DateUtils;

import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.Date;

public class DetailedStatusFormatter extends LastSeenFormatter {

	@Override
	public String format(boolean online, Date last_seen) {
		String status = super.format(online, last_seen);
		return status + " (status:" + (online ? 1 : 0) + " " + DateUtils.formatDateTime(ProgramAccess.getContext(), last_seen.getTime(), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME) + ")";
	}

}
