package com.zenvitor.language.android.servers;

/**
 * Marker type for the values ServerCache keeps per session. It declares no methods.
 */
public interface ServerEntry {

}
