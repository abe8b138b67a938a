/*
 * Item that pairs an icon ImageRef and a label with a Sources.Source, returned as its state.
 */
package com.zenvitor.chat.callbacks.items;

import com.zenvitor.android.common.media.image.ImageRef;
import com.zenvitor.chat.data.json.Sources;

public interface IconItem extends BaseItem {
    Sources.Source getState();

    ImageRef getIcon();

    String getLabel();
}
