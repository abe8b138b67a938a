/*
 * Callback that receives the FeedAction chosen in a feed section.
 */
package com.zenvitor.language.android.controllers.feed;

import com.zenvitor.language.android.controllers.MomentsItemMarker;

public interface FeedActionListener extends MomentsItemMarker {
    void onAction(FeedAction action);
}
