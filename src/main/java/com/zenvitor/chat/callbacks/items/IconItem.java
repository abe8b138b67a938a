package com.zenvitor.chat.callbacks.items;

import com.zenvitor.android.common.json.image.ImageRef;
import com.zenvitor.chat.data.json.Sources;

public interface IconItem extends BaseItem {
    Sources.Source getState();

    ImageRef getIcon();

    String getLabel();
}
