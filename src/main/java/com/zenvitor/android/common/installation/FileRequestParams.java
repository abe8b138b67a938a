package com.zenvitor.android.common.installation;

/**
 * The settings a FileRequest is made from: a DownloadSource.
 */
public interface FileRequestParams extends DownloadSource {
}
