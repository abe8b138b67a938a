package com.zenvitor.language.android.controllers;

import com.zenvitor.language.android.chatitem.LocationHolder;
import com.zenvitor.language.android.chatitem.MomentChatItem;
import com.zenvitor.language.android.moments.items.MomentHeader;

/**
 * Detail row for a MomentHeader that is also a moments.MomentChatItem. It receives a MomentsViewTypeFactory
 * through setFactory.
 */
public interface MomentsDetailView extends ItemView<MomentHeader>, com.zenvitor.language.android.controllers.moments.MomentChatItem {
    void onItemClick(MomentChatItem item, LocationHolder location);
    void setFactory(MomentsViewTypeFactory factory);

    void onReset();
}
