/*
 * Concrete MergeDao with no added behaviour, working on the same TMerge table.
 */
package com.zenvitor.language.android.data_access_layer.tables.internal;

import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;

public class GameMergeDao extends MergeDao {
	public GameMergeDao(DatabaseProvider databaseProvider) {
		super(databaseProvider);
	}
}
