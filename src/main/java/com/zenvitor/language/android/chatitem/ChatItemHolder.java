/*
 * Base for chat cell models that pairs a chat message with its profile session. It holds the bound
 * view target only through a WeakReference, so the model never keeps a view alive; subclasses read
 * it with getTarget and must handle null.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.servers.chat.ChatMessageItem;

import java.lang.ref.WeakReference;

public abstract class ChatItemHolder<T> {

    private final ChatMessageItem message;

	private final ProfileSession profile;

    private WeakReference<T> boundTarget;

    ChatItemHolder(ProfileSession profile, ChatMessageItem message) {
        // Starting with an empty reference lets getTarget return null instead of throwing before
        // setTarget is called.
        boundTarget = new WeakReference<T>(null);
        this.message = message;
		this.profile = profile;
    }

    public void setTarget(T target){
        boundTarget = new WeakReference<T>(target);
    }

    public int getIndex() { return message.getTypeId(); }

    protected T getTarget() {
        return boundTarget.get();
    }

    public ChatMessageItem getMessage() {
        return message;
    }

    public boolean isComplete() {
        return (getMessage().hasGroupEntry());
    }

    /**
     * The profile must also be a ProfileContext, or this cast throws ClassCastException.
     */
    String getProfileName() {
        return LanguageHelper.resolveLanguage((ProfileContext) getProfile());
    }

	public ProfileSession getProfile() {
		return profile;
	}
}
