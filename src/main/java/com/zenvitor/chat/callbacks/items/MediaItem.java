/*
 * Item that describes media by URL, format, width, duration, position and channel.
 */
package com.zenvitor.chat.callbacks.items;

public interface MediaItem extends BaseItem {

    int getWidth();

    String getUrl();

    int getDuration();

    int getPosition();

    String getFormat();

    int getChannel();
}
