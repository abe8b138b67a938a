/*
 * Base for presence formatters. create returns a new detailed formatter when the local
 * detailed-status setting is on, and a plain last-seen formatter otherwise.
 */
package com.zenvitor.language.android.status;

import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

import java.util.Date;

public abstract class StatusFormatter {
	public static StatusFormatter create() {

		StatusFormatter formatter;
		if (AppConfig.getInstance().getLocalSettings().isDetailedStatus())
			formatter = new DetailedStatusFormatter();
		else
			formatter = new LastSeenFormatter();
		return formatter;
	}

	public abstract String format(boolean online, Date last_seen);
}
