package com.zenvitor.language.android.core;

import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfilePaths;

/**
 * Per-profile task services, built from the profile context and its file layout.
 */
public class TaskServices {
    private final ProfileContext context;
    private final ProfilePaths paths;

    public TaskServices(ProfileContext context, ProfilePaths paths) {
        this.context = context;
        this.paths = paths;
    }

    public ProfileContext getContext() {
        return context;
    }

    public ProfilePaths getPaths() {
        return paths;
    }
}
