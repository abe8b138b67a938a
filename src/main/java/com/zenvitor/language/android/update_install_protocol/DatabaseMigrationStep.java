/*
 * Migrates the last signed-in user to protocol version 3. It reads the user's profile from the
 * database in the folder built with index -1, and moves that folder's entries, except names
 * containing local.db, into the version-3 folder named after the profile's user id. It then writes
 * the profile into that folder's default database and deletes the old folder and any other sibling
 * folders holding a local.db file. A nested ProfileSession supplies the root folder name for each
 * database open, and an unexpected failure is rethrown as PatchException.
 */
package com.zenvitor.language.android.update_install_protocol;

import com.zenvitor.android.common.database.DatabaseHelper;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.ProgramController;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;
import com.zenvitor.language.android.data_access_layer.databases.LocalDatabaseManager;
import com.zenvitor.language.android.data_access_layer.cache.ChatItemCache;
import com.zenvitor.language.android.data_access_layer.cache.ChatMessageCache;
import com.zenvitor.language.android.data_access_layer.cache.ChatRoomCache;
import com.zenvitor.language.android.data_access_layer.cache.ProfileCache;
import com.zenvitor.language.android.data_access_layer.tables.UserProfileCache;
import com.zenvitor.language.android.entities.profile.EntityCache;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfilePaths;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseMigrationStep implements PatchStep {
    private final static AtomicInteger applied = new AtomicInteger(0);

    @Override
    public void apply(Object data) throws PatchException {
        // One attempt per process: the flag is never reset, so after a PatchException a retry in
        // the same process returns at once without doing anything, and the caller then records
        // version 3.
        if(!applied.compareAndSet(0, 1))
            return;

        try {
            AppConfig appConfig = AppConfig.getInstance();
            String lastUserId = appConfig.getLastUserId();
            if(StringUtils.isEmpty(lastUserId))
                return;

            // Index -1 gives the folder name used both to open the old database and as the folder
            // whose entries are moved.
            ProfileSession oSession = new ProfileSession(lastUserId, -1);
            String rootFolder = oSession.getRootFolder();
            UserProfileCache oCache = new UserProfileCache(null);
            DatabaseHelper oldDatabase = new LocalDatabaseManager(oSession).openNamed(rootFolder);
            final ProfileDetails p;
            // The old database is closed in finally, so it is released even when loading the
            // profile throws.
            try {
                p = oCache.loadProfileWithHandler(lastUserId, oldDatabase);
            } finally {
                oldDatabase.close();
            }
            // With no stored profile, nothing is moved or written and apply returns normally.
            if(p != null) {

                ProgramController program = ProgramAccess.getProgramController();
                File userFolder = program.getDatabasePath(rootFolder);
                // The new folder is built from the profile's user id rather than lastUserId.
                final File newUserFolder = program.getDatabasePath(ProfilePaths.buildFolderName(p.getUserId(), getVersion()));

                if(userFolder.exists()) {
                    File[] files = userFolder.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            // Directories are filtered by name too, so a subfolder whose name
                            // contains local.db stays behind.
                            return !pathname.getName().contains("local.db");
                        }
                    });
                    for(File f: files){
                        // moveToDirectory takes both files and folders and creates the new folder
                        // when it is missing.
                        FileUtils.moveToDirectory(f, newUserFolder, true);
                    }

                    try{
                        File dir = userFolder.getParentFile();
                        // Sibling folders that hold a database, except the new folder, are passed
                        // to FileUtils.forceDelete. A failure here is only logged.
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
                    //process central endpoint parameter
                    appConfig.setCentralEndpoint(appConfig.getCentralEndpoint());
                }
                catch(Exception ex){
                    // If writing back the current value throws, the endpoint is set to an empty
                    // string and the migration goes on.
                    appConfig.setCentralEndpoint("");
                    AppLogger.logThrowable(ex);
                }

                ProfileSession newSession = new ProfileSession(p.getUserId(), getVersion());
                oCache = new UserProfileCache(null);
                // The profile read earlier is written to the new session's default database once
                // the files have been moved.
                oCache.saveProfileWithHandler(p, new LocalDatabaseManager(newSession).openDefault());
                newSession.closeDatabase(-2);

                try {
                    FileUtils.forceDelete(userFolder);
                } catch (Exception ex) {
                    AppLogger.logThrowable(ex);
                }
            }
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            // Any other failure becomes PatchException, which stops the patch run before version 3
            // is recorded.
            throw new PatchException();
        }
    }

    /**
     * Looks at direct children only, matching their names by substring.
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
        return 3;
    }

    /**
     * Minimal session for the migration: the root folder name comes from the account name and
     * index, and every other cache or folder getter returns null.
     */
    private static class ProfileSession extends EntityCache implements DatabaseProvider {
        public ProfileSession(String accountName, int accountIndex) {
            this.accountName = accountName;
            this.accountIndex = accountIndex;
        }

        @Override
        public String getRootFolder(){
            return ProfilePaths.buildFolderName(accountName, accountIndex);
        }

        @Override
        public String getUserFolder() {
           return null;
        }

        @Override
        public String getCacheFolder() {
            return null;
        }

        @Override
        public ProfileCache getCacheStore() {
            return null;
        }

        @Override
        public ChatItemCache getChatItemCache() {
            return null;
        }

        @Override
        public ChatMessageCache getCacheHandle() {
            return null;
        }

        @Override
        public ChatRoomCache getChatRoomCache() {
            return null;
        }

        private final String accountName;
        private final int accountIndex;
    }
}
