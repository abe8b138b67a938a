/*
 * Holds a FeedAction with a title and subtitle for display as a fixed entry.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.controllers.feed.FeedAction;
import com.zenvitor.language.android.adapters.StableItem;

/**
 * Fixed feed entry pointing at a controller (a moments feed item: FeedSection and
 * EmptyHeaderHolder hold it as one).
 */
public class ChatLinkItem implements StableItem, com.zenvitor.language.android.moments.items.MomentItem {

    private final FeedAction controller;
    private String title;
    private String subtitle;

    public ChatLinkItem(FeedAction controller, String title, String subtitle) {
        this.controller = controller;
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public FeedAction getController() {
        return controller;
    }

    @Override
    public long getStableId() {
        return 1;
    }

    @Override
    public int getSortOrder() {
        return 2;
    }
}
