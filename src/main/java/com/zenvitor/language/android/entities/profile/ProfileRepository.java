/*
 * Creates a profile's data-access objects once in its constructor and returns the same instances
 * on every call. These are a ProfileDataAccess over the profile context and three DAOs over the
 * shared stores.
 */
package com.zenvitor.language.android.entities.profile;

import com.zenvitor.language.android.data_access_layer.tables.CacheStore;
import com.zenvitor.language.android.data_access_layer.tables.CommandDao;
import com.zenvitor.language.android.data_access_layer.tables.PiecesDao;
import com.zenvitor.language.android.data_access_layer.tables.UserProfileCache;

public class ProfileRepository implements ProfileDataSource {

    private final ProfileDataAccess dataAccess;
    private final CommandDao commandDao;
    private final CacheStore cacheStore;
    private final PiecesDao piecesDao;

    /**
     * Package-private, so only code in this package builds a repository.
     */
    ProfileRepository(ProfileContext profileContext, ProfileStores stores) {
        dataAccess = new ProfileDataAccess(profileContext);
        commandDao = new CommandDao(stores);
        cacheStore = new CacheStore(stores);
        piecesDao = new PiecesDao(stores);
    }

    /**
     * Returns the same ProfileDataAccess as getDataAccess, seen through the UserProfileCache type.
     */
    @Override
    public UserProfileCache getUserProfileCache() {
        return dataAccess;
    }

    ProfileDataAccess getDataAccess() {
        return dataAccess;
    }


    public CommandDao getCommandDao() {
        return commandDao;
    }

    /**
     * The shared cache of downloaded lists and proxies (TWeb in the cache database).
     */
    public CacheStore getCacheItems() {
        return cacheStore;
    }

    @Override
    public PiecesDao getPiecesDao() {
        return piecesDao;
    }
}
