/*
 * Static helpers for MomentsViewTypeFactory. defaultGetViewType casts a StableItem to
 * MomentHeader, which throws if the cast fails, and calls the typed getViewType. defaultCreateView
 * delegates to createDetail.
 */
package com.zenvitor.language.android.controllers;

import android.view.ViewGroup;

import com.zenvitor.language.android.adapters.StableItem;
import com.zenvitor.language.android.moments.items.MomentHeader;

public final class MomentsViewTypeFactory_CC {
	 public static int defaultGetViewType(MomentsViewTypeFactory _this, StableItem model) {
        return _this.getViewType((MomentHeader) model);
    }
    public static ItemView defaultCreateView(MomentsViewTypeFactory _this, ViewGroup parent, int viewType) {
        return _this.createDetail(parent, viewType);
    }

}
