/*
 * Reads expiry and date state from a ProgressTracker. The numeric expiry is the tracker's start
 * time, and the date comes from the selected label of its nested tracker, parsed once and cached.
 * isExpired compares that date with now and latches true once the date has passed.
 */
package com.zenvitor.language.android.chatitem;

import android.text.TextUtils;

import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.moment.contract.info.ProgressTracker;

import java.util.Date;

public class ExpiryChecker {

	private final ProgressTracker moment;
	private Date date;
	private boolean expired;
	
	public ExpiryChecker(ProgressTracker moment) {
		this.moment = moment;
	}
	
	public boolean hasExpiry() {
		return getExpiryMillis() > 0;
	}
	
	public long getExpiryMillis() {
		return moment.getStartTime();
	}

	public void setExpiryMillis(long expiry) {
		moment.setDuration(expiry);
	}
	
	public boolean hasDate() {
		return date != null || !TextUtils.isEmpty(moment.getTracker().getSelectedLabel());
	}
	
	public boolean isExpired() {
		// Once true, the flag is never reset, so later calls skip parsing and the clock; a false
		// result is recomputed on each call.
		if (expired)
			return expired;
		Date date = getDate();
		return date != null && (expired = date.before(com.zenvitor.chat.util.DateUtils2.now()));
	}
	
	// The exercise screens' names: the contest runs until the date, and the expiry millis hold
	// the winner comment's id (see MomentCommentItem.isExpired).

	public boolean isContest() {
		return hasDate();
	}

	public boolean isFinished() {
		return isExpired();
	}

	public boolean hasWinner() {
		return hasExpiry();
	}

	public void setWinnerId(long commentId) {
		setExpiryMillis(commentId);
	}

	public Date getDate() {
		// A null, empty or unparsable label returns null and is not cached, so it is read again on
		// the next call.
		if (date != null)
			return date;
		String dateStr = moment.getTracker().getSelectedLabel();
		if (TextUtils.isEmpty(dateStr))
			return null;
		try {
			return date = com.zenvitor.chat.util.DateUtils2.parseStamp(dateStr);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
			return null;
		}
	}
	
	public String getFormattedDate() {
		if (!hasDate()) {
			return null;	
		}
		try {
			return DateUtils2.getTimeLeft(getDate());
		} catch (Exception e) {
			AppLogger.logThrowable(e);
			return null;
		}
	}
}
