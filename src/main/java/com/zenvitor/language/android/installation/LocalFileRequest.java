/*
 * Serves a download from a file in the cache directory instead of the network. The file name is
 * the last path segment of the URL-decoded remote name. streamTo opens that file, skips to the
 * source's start position, hands the stream and the remaining length to the handler, and closes
 * the stream afterwards.
 */
package com.zenvitor.language.android.installation;

import com.zenvitor.android.common.installation.DownloadSource;
import com.zenvitor.android.common.installation.FileRequest;
import com.zenvitor.android.common.net.response.ResponseHandler;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.StoragePaths;

import org.apache.commons.io.FilenameUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class LocalFileRequest implements FileRequest {
    private final DownloadSource request;
    private File file;

    public LocalFileRequest(DownloadSource request) {
        this.request = request;

        // If decoding fails the name is null and the file stays null, so isFilePresent returns
        // false.
        String fileName = fileNameOf(request);
        if (fileName != null)
            file = new File(StoragePaths.getCacheDirectory(), fileName);
    }

    private static String fileNameOf(DownloadSource request) {
        try {
            return FilenameUtils.getName(URLDecoder.decode(request.getRemoteName(), "utf-8"));
        } catch (UnsupportedEncodingException ex) {
            AppLogger.logThrowable(ex);
        }
        return null;
    }

    public boolean isFilePresent() {
        return file != null && file.exists();
    }

    @Override
    public void streamTo(ResponseHandler callback) throws IOException {
        BufferedInputStream instream = null;
        try {
            instream = new BufferedInputStream(new FileInputStream(file));
            // A 1000-byte file resumed at position 400 reports 600 bytes to the handler.
            int pos = request.getStartPosition();
            if (pos > 0) {
                instream.skip(pos);
            }
            // Passes the bytes left after skipping, cast to int.
            callback.onResponse(instream, (int)(file.length() - (pos > 0 ? pos : 0)));
        }
        finally {
            // Errors on close are ignored, so they cannot replace the handler's result or an
            // exception thrown earlier.
            if (instream != null) {
                try {
                    instream.close();
                }
                catch (Exception ex) {
                    //do nothing  
                }
            }
        }
    }
}
