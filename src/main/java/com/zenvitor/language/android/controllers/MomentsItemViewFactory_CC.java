/*
 * Static helpers for MomentsItemViewFactory. defaultGetViewType casts a StableItem to
 * ComparableItem, which throws if the cast fails, and calls the typed getViewType.
 * defaultCreateView delegates to createDetail.
 */
package com.zenvitor.language.android.controllers;

import android.view.ViewGroup;

import com.zenvitor.language.android.adapters.StableItem;
import com.zenvitor.language.android.moments.items.ComparableItem;

public final class MomentsItemViewFactory_CC {
	 public static int defaultGetViewType(MomentsItemViewFactory _this, StableItem model) {
        return _this.getViewType((ComparableItem) model);
    }
    public static ItemView defaultCreateView(MomentsItemViewFactory _this, ViewGroup parent, int viewType) {
        return _this.createDetail(parent, viewType);
    }
}
