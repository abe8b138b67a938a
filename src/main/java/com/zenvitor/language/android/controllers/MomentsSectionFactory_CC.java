/*
 * Static helpers for MomentsSectionFactory. defaultGetViewType casts a StableItem to MomentItem,
 * which throws if the cast fails, and calls the typed getViewType. defaultCreateView delegates to
 * createSection.
 */
package com.zenvitor.language.android.controllers;

import android.view.ViewGroup;

import com.zenvitor.language.android.adapters.StableItem;
import com.zenvitor.language.android.moments.items.MomentItem;

public final class MomentsSectionFactory_CC {
	 public static int defaultGetViewType(MomentsSectionFactory _this, StableItem model) {
        return _this.getViewType((MomentItem) model);
    }
    public static ItemView defaultCreateView(MomentsSectionFactory _this, ViewGroup parent, int viewType) {
        return _this.createSection(parent, viewType);
    }
}
