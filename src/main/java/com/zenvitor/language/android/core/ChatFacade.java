/*
 * Supplies the chat callbacks for one profile: the loader registry serves as list update listener,
 * the lesson manager as item callbacks and the call message bridge as list callbacks. All three
 * are null until clear runs, and each clear replaces them with new instances, so references taken
 * earlier go stale.
 */
package com.zenvitor.language.android.core;

import com.zenvitor.chat.callbacks.ChatCallbacks;
import com.zenvitor.chat.callbacks.ChatListener;
import com.zenvitor.chat.callbacks.ListUpdateListener;
import com.zenvitor.chat.callbacks.items.ItemListener;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.calls.CallMessageBridge;
import com.zenvitor.language.android.servers.chat.lesson.LessonManager;
import com.zenvitor.language.android.servers.chat.ongoing.ChatLoaderRegistry;

public class ChatFacade extends ServiceBase implements ChatCallbacks {
    private LessonManager lessonManager;
    private ChatLoaderRegistry loaderRegistry;
    private CallMessageBridge messageBridge;

    public ChatFacade(ProfileSession profile) {
        super(profile);
    }

    @Override
    public ListUpdateListener getListener() {
        return getLoaderRegistry();
    }

    @Override
    public ItemListener getItemCallbacks() {
        return getLessonManager();
    }

    @Override
    public ChatListener getListCallbacks() {
        return getMessageBridge();
    }

    @Override
    public void clear() {
        // Recreated in this order from the same profile; the bridge also takes the app context
        // from ProgramAccess.
        loaderRegistry = new ChatLoaderRegistry(getProfile());
        lessonManager = new LessonManager(getProfile());
        messageBridge = new CallMessageBridge(ProgramAccess.getContext(), getProfile());
    }

    public LessonManager getLessonManager() {
        return lessonManager;
    }

    public ChatLoaderRegistry getLoaderRegistry() {
        return loaderRegistry;
    }

    public CallMessageBridge getMessageBridge() {
        return messageBridge;
    }

    public void stopLesson() {
        // Needs clear to have run at least once, since lessonManager is otherwise null.
        lessonManager.clear();
    }
}
