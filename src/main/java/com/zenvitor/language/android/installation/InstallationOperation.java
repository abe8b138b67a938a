/*
 * Base for installation operations. It keeps an id, a callback typed to this class and the profile
 * session; subclasses read the first two through protected fields and the profile through
 * getProfile.
 */
package com.zenvitor.language.android.installation;

import com.zenvitor.android.common.installation.OperationCallback;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public abstract class InstallationOperation {
    protected final int id;
    protected final OperationCallback<InstallationOperation> callback;
    private final ProfileSession profile;

    protected InstallationOperation(int id, OperationCallback<InstallationOperation> callback, ProfileSession profile) {

        this.id = id;
        this.callback = callback;
        this.profile = profile;
    }
    
    public ProfileSession getProfile() {
		return profile;
    }
}
