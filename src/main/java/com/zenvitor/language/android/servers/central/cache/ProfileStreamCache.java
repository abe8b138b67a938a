/*
 * Writes a downloaded stream to a file as StreamWriter does, then creates a thumbnail of it for
 * the profile using the Size helper.
 */
package com.zenvitor.language.android.servers.central.cache;

import com.zenvitor.android.common.servers.central.download.StreamWriter;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.Size;
import com.zenvitor.language.android.help_classes.messages.ImageThumbnailer;

import java.io.File;
import java.io.InputStream;

public class ProfileStreamCache extends StreamWriter {

    private final Size helper;
    private final ProfileSession profile;

    public ProfileStreamCache(ProfileSession profile, Size helper) {
        this.helper = helper;
        this.profile = profile;
    }

    public Size getHelper() {
        return helper;
    }

    @Override
    public boolean save(InputStream ist, File file) {
        // The thumbnail step runs only after a successful write, and its outcome does not change
        // the returned value: callers see the result of the write alone.
        boolean isSaved = super.save(ist, file);
        if (isSaved)
            ImageThumbnailer.createThumbnail(profile, file, getHelper());
        return isSaved;
    }
}
