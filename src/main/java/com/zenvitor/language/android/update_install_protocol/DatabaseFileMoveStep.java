/*
 * Moves the last signed-in user's data from the version-3 profile folder into the version-4
 * folder, leaving behind files whose names contain local.db. After the move it deletes sibling
 * folders that still hold a local.db file, except the new folder, and then deletes the old folder.
 * Every failure is logged and swallowed, so apply returns normally and the caller records version
 * 4 even when files stayed behind.
 */
package com.zenvitor.language.android.update_install_protocol;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.ProgramController;
import com.zenvitor.language.android.entities.profile.ProfilePaths;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.atomic.AtomicInteger;

class DatabaseFileMoveStep implements PatchStep {
    private final static AtomicInteger applied = new AtomicInteger(0);

    @Override
    public void apply(Object data) throws PatchException {
        // Runs at most once per process: the first call flips the flag to 1, and later calls
        // return at once, even if the first call stopped early.
        if(!applied.compareAndSet(0, 1))
            return;

        try {
            AppConfig appConfig = AppConfig.getInstance();
            String lastUserId = appConfig.getLastUserId();
            if(StringUtils.isEmpty(lastUserId))
                return;

            // The old folder name is built with the previous protocol version, 3, and the new one
            // with 4, both from the same user id.
            final String userId = ProfilePaths.buildFolderName(lastUserId, getVersion() - 1);

            ProgramController program = ProgramAccess.getProgramController();
            final File userFolder = program.getDatabasePath(userId);
            final File newUserFolder = program.getDatabasePath(ProfilePaths.buildFolderName(lastUserId, getVersion()));

            if(userFolder.exists()) {
                File[] files = userFolder.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        // Subdirectories are always moved, even when their name contains local.db;
                        // only plain files with that text in the name stay.
                        if(pathname.isDirectory())
                            return true;
                        return !pathname.getName().contains("local.db");
                    }
                });
                for(File f: files){
                    if(f.isDirectory()) {
                        try {
                            // A failure on one directory is logged and stops the move, so the old folder is kept.
                            FileUtils.moveDirectoryToDirectory(f, newUserFolder, true);
                        } catch (Exception ex) {
                            AppLogger.logThrowable(ex);
                            throw ex;
                        }
                    } else {
                        // The true flag creates the new folder when it does not exist yet.
                        FileUtils.moveFileToDirectory(f, newUserFolder, true);
                    }
                }

                try{
                    File dir = userFolder.getParentFile();
                    File[] conflictedFolders = dir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            return pathname.isDirectory() && hasFileContaining(pathname, "local.db") && !pathname.getName().equals(newUserFolder.getName());
                        }
                    });
                    for(File dirDelete: conflictedFolders){
                        FileUtils.forceDelete(dirDelete);
                    }
                } catch (Exception ex) {
                    AppLogger.logThrowable(ex);
                }
            }

            try {
                // Runs whether or not the old folder existed; any error here is only logged.
                FileUtils.forceDelete(userFolder);
            } catch (Exception ex) {
                AppLogger.logThrowable(ex);
            }

        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
    }

    /**
     * Checks only the folder's direct children by name, with no recursion; a non-directory gives
     * false.
     */
    private static boolean hasFileContaining(File folder, String substring){
        if(!folder.isDirectory())
            return false;

        File[] files = folder.listFiles();
        for(File file: files)
        {
            if(file.getName().contains(substring))
                return true;
        }
        return false;
    }

    @Override
    public int getVersion() {
        return 4;
    }
}
