/*
 * Uploads a pending local file, possibly made of several parts, to the profile's upload endpoint
 * as a multipart request. startUpload and startUploadWithListener gather credentials from the
 * profile and call upload. upload drops parts missing on disk and maps the numeric media type to a
 * media kind, after which the response is checked for errors. A successful upload marks the
 * PendingFile complete and returns it, while every failure path logs and returns null. Subclasses
 * fix the remote folder through relativePath and may override getRemoteName.
 */
package com.zenvitor.language.android.servers.central.cache;

import com.zenvitor.android.common.audio.ProgressCallback;
import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.files.PendingFile;
import com.zenvitor.language.android.rest.request.MultipartUploadRequest2;
import com.zenvitor.language.android.rest.response.UrlDataResponse;
import com.zenvitor.language.android.servers.central.media.MediaRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RemoteUploader {

    private int mediaType;
    private String subPath;
    private PendingFile pendingFile;

    /**
     * Wraps the media request in a PendingFile under the same relative path that is later sent as
     * the upload's sub path.
     */
    RemoteUploader(MediaRequest media, String relativePath) {
        this(new PendingFile(media, relativePath), relativePath);
    }

    public RemoteUploader(PendingFile pendingFile, String relativePath) {
        // The media type is copied once here; upload uses this copy, not the PendingFile's current
        // type.
        this.mediaType = pendingFile.getMediaType();
        this.subPath = relativePath;
        this.pendingFile = pendingFile;
    }


    private int getMediaType() {
        return mediaType;
    }

    public String getName() {
        return pendingFile != null ? pendingFile.getName() : null;
    }

    /**
     * Local path of the file to upload (MessageStore stores it in the upload record).
     */
    public String getPath() {
        // Returns the same value as getName(): the pending file's name, or null when there is no
        // pending file.
        return pendingFile != null ? pendingFile.getName() : null;
    }

    /**
     * Defaults to the upload path of the profile's endpoint factory; a subclass can override it to
     * target another endpoint.
     */
    protected String getRemoteName(ProfileSession profile) {
        return profile.getEndpointConfig().getEndpointFactory().getUploadPath();
    }

    private PendingFile getTransfer() {
        return pendingFile;
    }

    protected UrlDataResponse upload(ProfileSession profile, String remoteName, String authorization, String sessionToken, String userId, int uploadType, ProgressCallback  pp) {
        List<File> files = new ArrayList<>();
        String mediaKind = null;
        // Codes 2 and 3 both map to audio, and any code outside 1 to 5 is sent as image. The raw
        // code is also sent as the file type code.
        switch (getMediaType()) {
            case 1:
                mediaKind = "image";
                break;
            case 2:
                mediaKind = "audio";
                break;
            case 3:
                mediaKind = "audio";
                break;
            case 4:
                mediaKind = "video";
                break;
            case 5:
                mediaKind = "application";
                break;
            default:
                mediaKind = "image";

        }
        // Only parts that exist on disk are sent; if none do, no request is made and null is
        // returned.
        for (String path : getTransfer().getNames()) {
            File file = new File(path);
            if (file.exists())
                files.add(file);
        }
        if (files.size() > 0) {
            MultipartUploadRequest2 request =
                    new MultipartUploadRequest2(profile, getTransfer().getSourceName(), remoteName, files, subPath, mediaKind, pp)
                            .setBundleId(AppInfo.ActivityHelper.getBundleId())
                            .setAuthorization(authorization)
                            .setSessionToken(sessionToken)
                            .setEndpointId(profile.getConfig().getEndpointId())
                            .setUserId(userId)
                            .setApiType(uploadType)
                            .setFileTypeCode(getMediaType());
            // A failed execute is logged and reported as a null response.
            try {
                return (UrlDataResponse) request.execute();
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }
        return null;
    }
    public PendingFile startUpload(ProfileSession profile, int uploadType) {
        return startUploadWithListener(null, profile, uploadType);
    }
    public PendingFile startUploadWithListener(ProgressCallback  list, ProfileSession profile, int uploadType) {
        String remotePath = null;
        String authorization = null;
        String sessionToken = null;
        String userId = null;

        // If any lookup throws, the values not yet read stay null, and the emptiness check below
        // rejects the upload.
        try {
            remotePath = getRemoteName(profile);
            authorization = profile.getCredentials().getAuthorization();
            sessionToken = profile.getToken();
            userId = profile.getUserId();
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }

        // All four values must be non-empty. Otherwise the problem is logged and null is returned
        // without contacting the server.
        if (StringUtils.isEmpty((CharSequence) remotePath)
                || StringUtils.isEmpty((CharSequence) authorization)
                || StringUtils.isEmpty((CharSequence) userId)
                || StringUtils.isEmpty((CharSequence) sessionToken)) {
            AppLogger.logMessage("Bad start of remote uploading");
        } else {
            try {
                UrlDataResponse response = upload(profile, remotePath, authorization, sessionToken, userId, uploadType, list);
                // A null response means nothing was sent or the request failed.
                if (response == null)
                    return null;
                List<UploadResult> err = parseErrors(response);
                // An "err" key in the body makes the upload fail even when the response reports
                // success.
                if (response.isSuccessful() && err == null) {
                    PendingFile res = null;
                    PendingFile tx = getTransfer();
                    // When the body's string form is non-null, the file is marked COMPLETE and
                    // returned. Otherwise it is marked WAIT and null is returned, the same value a
                    // failure gives.
                    if (response.getJson().toString() != null) {
                        tx.setStatus(PendingFile.Status.COMPLETE);
                        res = tx;
                    } else {
                        tx.setStatus(PendingFile.Status.WAIT);
                    }
                    return res;
                } else {
                    // Logs the first reported error entry, or a generic message when the body had
                    // no "err" key.
                    AppLogger.logDebugMessage(err != null ? err.get(0).toString() : "Fail uploading file. See in response core");
                }
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }

        }
        return null;
    }

    private List<UploadResult> parseErrors(UrlDataResponse response) {
        // Errors are read from the "files" entry through UploadResult only when an "err" key is
        // present; null means no errors were reported.
        JSONObject json = response.getJson();
        if (json.has("err"))
            return new UploadResult(json).getFiles();
        return null;
    }
}
