package com.zenvitor.android.common.installation;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One part of an installation file, as the file's scheme lists it: the name of the file the part
 * is written to, its size in bytes, and whether it belongs to the content's database folder
 * ("database": true) or to its files folder. Parts follow each other in the file in scheme order.
 */
public class InstallationScheme {
	public static final JsonWrapper.ListFactory<InstallationScheme> CREATOR = new JsonWrapper.ListFactory<InstallationScheme>() {
		@Override
		public List<InstallationScheme> create() {
			return new ArrayList<InstallationScheme>();
		}

		@Override
		public InstallationScheme build(String key, JSONObject object) {
			return new InstallationScheme(object.optString("name", ""), object.optInt("size", 0), object.optBoolean("database", false));
		}
	};

	private final String name;
	private final int size;
	private final boolean database;

	public InstallationScheme(String name, int size, boolean database) {
		this.name = name;
		this.size = size;
		this.database = database;
	}

	public String getName() {
		return name;
	}

	public int getSize() {
		return size;
	}

	public boolean isDatabase() {
		return database;
	}
}
