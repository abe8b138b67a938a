/*
 * Base for moment presenters. It keeps the profile session and a WeakHolder container through
 * which the view is attached, read and detached. Subclasses reach their view only through getView
 * and null-check its result before use.
 */
package com.zenvitor.language.android.moments.items;

import com.zenvitor.language.android.chatitem.WeakHolder;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public class BasePresenter<V extends WeakHolder<T>, T extends MomentView> {
    private V container;
    private final ProfileSession profile;

    BasePresenter(ProfileSession profile, V container) {
        this.container = container;
        this.profile = profile;
    }

    public void attachView(T view) {
        container.set(view);
    }

    public void detachView(T view) {
        container.clear(view);
    }

    T getView() {
        return container.get();
    }

    V getContainer() {
        return container;
    }

    public ProfileSession getProfile() {
        return profile;
    }
}
