/*
 * Package-level wrapper over UserProfileCache in which each method only forwards to the
 * superclass. The protected overrides make the inherited cache lookups callable from classes in
 * this package.
 */
package com.zenvitor.language.android.entities.profile;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.language.android.data_access_layer.tables.UserProfileCache;
import com.zenvitor.language.android.entities.profile.expiry.CacheEntry;
import com.zenvitor.language.android.entities.profile.expiry.Level;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

class ProfileDataAccess extends UserProfileCache {

    ProfileDataAccess(ProfileContext profile) {
        super(profile);
    }

    UserProfile findUserProfile(String profileId) {
        return super.findProfile(profileId);
    }

    /**
     * A DBaseException from the underlying save reaches the caller unchanged.
     */
    void saveUserProfile(UserProfile userProfile) throws DBaseException {
        super.save(userProfile);
    }

    UserProfile getUserProfileForAccount(ProfileInfo userInfo) {
        // Saved through saveEntity; conversion uses the inherited TO_ENTITY mapper.
        return saveEntity(userInfo, TO_ENTITY);
    }

    /**
     * These overrides only re-declare the members in this class; all behaviour is the
     * superclass's.
     */
    @Override
    protected CacheEntry getCacheEntry(String profileId, Level level) {
        return super.getCacheEntry(profileId, level);
    }

    @Override
    protected Map<String, CacheEntry> findCacheEntries(Set<String> profileIds, Level level) {
        return super.findCacheEntries(profileIds, level);
    }

    @Override
    protected void cacheProxies(Collection<UProfileProxy> profiles) {
        super.cacheProxies(profiles);
    }
}
