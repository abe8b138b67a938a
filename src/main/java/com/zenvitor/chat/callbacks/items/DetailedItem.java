/*
 * Item with width, height, name, header, subheader, caption, rank and count, plus avatar and
 * banner given as LocalizedText.
 */
package com.zenvitor.chat.callbacks.items;

import com.zenvitor.android.common.json.model.LocalizedText;

public interface DetailedItem extends BaseItem {

    int getWidth();

    int getHeight();

    String getName();

    LocalizedText getAvatar();

    String getHeader();

    String getSubheader();

    LocalizedText getBanner();

    String getCaption();

    int getRank();

    int getCount();
}
