/*
 * Streams a file for a DownloadSource over HTTP to a ResponseHandler. The URL is built from the
 * profile's server configuration and the source's remote name. When the source reports a start
 * position above zero, the request carries token and range headers so that only the rest of the
 * file is asked for. An UnknownHostException is rethrown as the nested IOException subclass after
 * the base error handling has run.
 */
package com.zenvitor.language.android.installation;

import com.zenvitor.android.common.installation.DownloadSource;
import com.zenvitor.android.common.installation.FileRequest;
import com.zenvitor.android.common.net.request.HttpRequest;
import com.zenvitor.android.common.net.response.ResponseHandler;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.io.IOException;
import java.net.UnknownHostException;

public class FileRequestRemote extends ServiceBase implements FileRequest {

    private final DownloadSource installation;

    public FileRequestRemote(DownloadSource installation, ProfileSession profile) {
        super(profile);
        this.installation = installation;
    }

    @Override
    public void streamTo(ResponseHandler callback) throws Exception {
        HttpRequest res = new HttpRequest(getProfile().getServerConfig().getFileUrl(installation.getRemoteName()), callback, 0) {
            @Override
            protected void onError(Exception ex) throws IOException {
                super.onError(ex);
                // The base onError always runs first; only an unknown host is turned into the
                // nested exception, so any other error ends after the base handling.
                if (ex instanceof UnknownHostException)
                    throw new FileRequestRemoteException(ex);
            }
        };

        // Resume a partial download from the current position
        int pos = installation.getStartPosition();
		if (pos > 0) {
			res.addHeader("FileToken", installation.getToken());
			// The range is open-ended, so a start position of 1024 sends "bytes=1024-" and asks
			// for everything from that byte on.
			res.addHeader("Range", "bytes=" + pos + "-");
			res.addHeader("x-ms-version", "2011-08-18");
		}
        res.execute();
    }

	public static class FileRequestRemoteException extends IOException {
        private final Exception cause;

        public FileRequestRemoteException(Exception cause) {
            this.cause = cause;
        }
    }
}
