/*
 * Callback adding no-op ready and file hooks; INSTANCE overrides nothing, so it ignores every
 * call.
 */
package com.zenvitor.android.common.servers.central;

import java.io.File;

public abstract class FileItem extends ResultHandler {

	public static final FileItem INSTANCE = new FileItem() {
	};

	public void onReady() {
	}

	public void onFile(File sign) {
	}
}
