package com.zenvitor.language.android.servers.chat;

import com.zenvitor.language.android.loaders.messages.MessageBatch;

/**
 * Every callback is an empty default, so a subclass overrides only the events it handles.
 */
public abstract class ChatEventAdapter<T> {

  public void onMessagesLoaded(MessageBatch i_Items) {
    //to be override
  }

  public void onFlagChanged(boolean i_bFlag) {
    //to be override
  }

  public void onItemReceived(T i_Item) {
    //to be override
  }

}
