/*
 * Concrete MergeDao that adds nothing; it works on the shared TMerge table.
 */
package com.zenvitor.language.android.data_access_layer.tables.internal;

import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;

public class FolderMergeDao extends MergeDao {
	public FolderMergeDao(DatabaseProvider databaseProvider) {
		super(databaseProvider);
	}
}
