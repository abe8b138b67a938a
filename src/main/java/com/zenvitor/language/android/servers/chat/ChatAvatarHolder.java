/*
 * Exposes one ImageView through getAvatarView for code that fills in an avatar.
 */
package com.zenvitor.language.android.servers.chat;

import android.widget.ImageView;

public interface ChatAvatarHolder {

  ImageView getAvatarView();
}
