/*
 * List entry of kind AVATAR holding one ImageInfo, set once in the constructor and read through
 * getAvatar.
 */
package com.zenvitor.language.android.help_classes;

public class AvatarItem extends ListItem{

    private final ImageInfo avatar;

    public AvatarItem(ImageInfo avatar){
        this.avatar = avatar;
    }

    public ImageInfo getAvatar() {
        return avatar;
    }

    @Override
    public ItemType getType() {
        return ItemType.AVATAR;
    }

}
