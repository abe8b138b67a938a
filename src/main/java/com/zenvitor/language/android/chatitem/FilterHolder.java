/*
 * Positioned item carrying a FeedCard; withProfileFilter returns a new holder with the same code
 * and the filter, while copy returns one with no filter.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.text.PositionedItem;
import com.zenvitor.language.android.help_classes.feed.FeedCard;

public class FilterHolder extends PositionedItem {

	private FeedCard profileFilter;
	
	public FilterHolder(int position) {
		super(position);
	}

	public FeedCard getProfileFilter() {
		return profileFilter;
	}

	public FilterHolder withProfileFilter(FeedCard filter) {
		FilterHolder item = copy();
		item.profileFilter = filter;
		return item;
	}

	public FilterHolder copy() {
		return new FilterHolder(getCode());
	}
}
