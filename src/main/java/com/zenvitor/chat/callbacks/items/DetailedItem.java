package com.zenvitor.chat.callbacks.items;

import com.zenvitor.android.common.media.image.ImageRef;

public interface DetailedItem extends BaseItem {

    int getWidth();

    int getHeight();

    String getName();

    ImageRef getAvatar();

    String getHeader();

    String getSubheader();

    ImageRef getBanner();

    String getCaption();

    int getRank();

    int getCount();
}
