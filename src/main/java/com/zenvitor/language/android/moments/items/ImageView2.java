/*
 * View for image moments that also holds a chat avatar and reports its width and height, which are
 * used to size the image load.
 */
package com.zenvitor.language.android.moments.items;

import com.zenvitor.language.android.servers.chat.ChatAvatarHolder;

public interface ImageView2 extends MomentView, ChatAvatarHolder {
    int getWidth();
    int getHeight();
}
