/*
 * Holds the file-service upload and commit endpoints, based on the files endpoint from
 * EndpointConfig. It also offers static helpers that build relative, lowercased media paths
 * without any base.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import android.net.Uri;

import com.zenvitor.android.common.help_classes.config.UrlPart;
import com.zenvitor.android.common.help_classes.config.UrlTemplate;

public class MediaEndpoints extends UrlTemplate {
    @UrlPart(suffix = "/api/v1/Upload")
    private String uploadPath;
    @UrlPart(suffix = "/api/v1/Commit")
    private String commitPath;

    public MediaEndpoints(EndpointConfig endpointConfig) {
        String baseUrl = endpointConfig.getFilesEndpoint();
        applyBase(this, baseUrl);
    }

    public String getUploadPath() {
        return uploadPath;
    }

    public String getCommitPath() {
        return commitPath;
    }

    public static String getUserMediaUrl(String name){
        // Parsing an empty string leaves no scheme or host, so the result is relative: "A.png"
        // gives "usermedia/a.png". A null name throws at toLowerCase.
        return Uri.parse("").buildUpon()
                .path("usermedia")
                .appendPath(name.toLowerCase())
                .build().toString();
    }

    public static String getChatMediaUrl(String name){
        return Uri.parse("").buildUpon()
                .path("chatmedia")
                .appendPath(name.toLowerCase())
                .build().toString();
    }

    public static String getEncodedPathUrl(String path){
        // encodedPath keeps the text as given apart from lowercasing, so characters are not
        // escaped the way path() would escape them.
        return Uri.parse("").buildUpon()
                .encodedPath(path.toLowerCase())
                .build().toString();
    }
}
