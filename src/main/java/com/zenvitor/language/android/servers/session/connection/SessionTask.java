/*
 * Base for session tasks: it keeps its SessionTaskBase owner and reaches the ProfileSession
 * through owner, holder and getSession, passing the task name to ApiTask.
 */
package com.zenvitor.language.android.servers.session.connection;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.api_client.ApiTask;

public abstract class SessionTask<T extends SessionTaskBase, V, F> extends ApiTask<V, F> {
    private final T owner;

    public SessionTask(String name, T owner) {
        super(name);
        this.owner = owner;
    }

    protected T getOwner() {
        return owner;
    }

    protected SessionContext getHolder() {
        return getOwner().getHolder();
    }

    protected ProfileSession getAccount() {
        return getHolder().getSession();
    }
}
