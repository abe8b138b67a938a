/*
 * Lets a filter-settings object test a FeedFilter and hand back its own settings.
 */
package com.zenvitor.moment.contract;

import com.zenvitor.moment.FeedFilter;
import com.zenvitor.moment.model.MomentMeta;

public interface MomentFilter {
    boolean matches(FeedFilter filter);
    MomentMeta getFilterSettings();
}
