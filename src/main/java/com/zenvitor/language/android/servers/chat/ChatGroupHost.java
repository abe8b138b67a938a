/*
 * Extends ChatBaseHost with isGroup, which returns a CallDispatcher, and onGroupAction, which
 * takes an action, two ids and a host.
 */
package com.zenvitor.language.android.servers.chat;

import com.zenvitor.language.android.servers.chat.calls.CallDispatcher;

public interface ChatGroupHost extends ChatBaseHost {

    CallDispatcher isGroup();

    void onGroupAction(int i_nAction, int i_nParentId, int i_nId, ChatBaseHost host);
}
