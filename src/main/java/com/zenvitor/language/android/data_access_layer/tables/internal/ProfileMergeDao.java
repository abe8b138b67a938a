package com.zenvitor.language.android.data_access_layer.tables.internal;

import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;

/**
 * No overrides; all of its behaviour comes from MergeDao.
 */
public class ProfileMergeDao extends MergeDao {
	public ProfileMergeDao(DatabaseProvider databaseProvider) {
		super(databaseProvider);
	}
}
