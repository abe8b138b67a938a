/*
 * Resets an installation in a fixed order. It stores progress 4, deletes the database and target
 * files quietly, then sets offset and ids to -1, sets progress 2 and clears the future.
 */
package com.zenvitor.language.android.installation;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;

import org.apache.commons.io.FileUtils;

public class InstallationCleanup implements Runnable {
    private final InstallationItem installation;
    private final ProfileSession profileContext;

    public InstallationCleanup(InstallationItem installation, ProfileSession profileContext) {
        this.installation = installation;
        this.profileContext = profileContext;
    }

    @Override
    public void run() {
        try {
            installation.setProgress(4);
            // The store update runs before the files go; if it throws, the exception is logged and
            // none of the later steps run. The final values are set only on the object, not stored
            // here.
            profileContext.getRepositories().getInstallationDao().updateOne(installation);

            FileUtils.deleteQuietly(installation.getDatabaseFile());
            FileUtils.deleteQuietly(installation.getTargetFile());

            installation.setOffset(-1);
            installation.setId(-1);
            installation.getContent().setId(-1);
            installation.setProgress(2);
            installation.setFuture(null);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }
}
