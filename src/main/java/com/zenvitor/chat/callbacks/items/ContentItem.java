/*
 * Item that adds a subtitle, button groups returned by getMeta, and an image reference to
 * BaseItem.
 */
package com.zenvitor.chat.callbacks.items;

import com.zenvitor.android.common.media.image.ImageRef;
import com.zenvitor.chat.message.ButtonGroups;

public interface ContentItem extends BaseItem {

    String getSubtitle();

    ButtonGroups getMeta();

    ImageRef getImage();
}
