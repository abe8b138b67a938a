/*
 * Gives access to a profile's user profile cache and its pieces DAO.
 */
package com.zenvitor.language.android.entities.profile;

import com.zenvitor.language.android.data_access_layer.tables.PiecesDao;
import com.zenvitor.language.android.data_access_layer.tables.UserProfileCache;

public interface ProfileDataSource {
    UserProfileCache getUserProfileCache();

    PiecesDao getPiecesDao();
}
