/*
 * Caches user profiles by login in a soft-reference cache, skipping profiles with a non-positive
 * id and keeping any entry already held for that login instead of overwriting it.
 */
package com.zenvitor.language.android.data_access_layer.cache;

import com.zenvitor.language.android.data_access_layer.databases.SoftReferenceCache;
import com.zenvitor.language.android.entities.profile.UserProfile;

public class ProfileCache extends SoftReferenceCache<String,UserProfile> {
	public void cacheProfile(UserProfile profile) {
		if (profile.getId() <= 0)
			return;
		String key = profile.getLogin();
		if (!contains(key))
			put(key, profile);
	}
}
