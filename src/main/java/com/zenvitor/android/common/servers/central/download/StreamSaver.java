/*
 * Strategy that writes a stream into a file and reports success.
 */
package com.zenvitor.android.common.servers.central.download;

import java.io.File;
import java.io.InputStream;

public interface StreamSaver {
	boolean save(InputStream stream, File file);
}
