/*
 * Creates one chat notifier per profile at construction, using the app context from ProgramAccess,
 * and returns it on every getNotifier call; profile updates go to a ProfileUpdater made alongside
 * it.
 */
package com.zenvitor.language.android.core;

import com.zenvitor.language.android.chat.notify.ChatNotifier;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.ProfileUpdater;

public class ProfileNotifierSource implements NotifierSource {
    private final ChatNotifier notifier;
    private final ProfileUpdater profileUpdater;

    public ProfileNotifierSource(ProfileContext profile) {
        notifier = new ChatNotifier(ProgramAccess.getContext(), profile);
        profileUpdater = new ProfileUpdater();
    }

    @Override
    public ChatNotifier getNotifier() {
        return notifier;
    }

    public void updateProfile(final String repositoryId) {
        // The repository id is passed on unchanged.
        profileUpdater.updateProfile(repositoryId);
    }
}
