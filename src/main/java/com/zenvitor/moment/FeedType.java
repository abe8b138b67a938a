package com.zenvitor.moment;

/**
 * Feed kinds whose toString adds a prefix, so ALL prints as "feed_ALL".
 */
public enum FeedType {
	NONE,
	ALL,
	POPULAR,
	ME,
	COMMENTS,
	REPORTED,
	EXERCISES,
	QUESTIONS;

	@Override
	public String toString() {
		return String.format("feed_%s", super.toString());
	}
}
