/*
 * A single shared type for the user row holders that show a UserProfileItem.
 */
package com.zenvitor.language.android.controllers.users;

import com.zenvitor.language.android.chatitem.users.UserProfileItem;
import com.zenvitor.language.android.controllers.ItemView;

public interface UserItemView extends ItemView<UserProfileItem> {
}
