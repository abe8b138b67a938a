/*
 * Holds one FeedFilter, which may be null; setFilter returns the same holder so calls can be
 * chained.
 */
package com.zenvitor.language.android.help_classes;

import com.zenvitor.moment.FeedFilter;

public class MomentFilterHolder {
	private FeedFilter filter;

	public FeedFilter getFilter() {
		return filter;
	}

	public MomentFilterHolder setFilter(FeedFilter filter) {
		this.filter = filter;
		return this;
	}
}
