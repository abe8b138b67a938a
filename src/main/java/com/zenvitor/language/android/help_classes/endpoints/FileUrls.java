/*
 * Builds absolute file and payload URLs from a single base. Each method takes the @UrlPart base
 * path, replaces the URL path with a lowercased file path, and can insert a size or variant suffix
 * before the file extension. Empty input and builder exceptions both return an empty string.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import android.net.Uri;
import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.config.UrlPart;
import com.zenvitor.android.common.help_classes.config.UrlTemplate;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.servers.ServerRegistry;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

public class FileUrls extends UrlTemplate {
    /**
     * The suffix is empty. Every URL method below parses this value and swaps in its own path.
     */
    @UrlPart(suffix = "")
    private String basePath;
    private final String rawBase;

    public FileUrls(String baseUrl) {
        applyBase(this, baseUrl);
        this.rawBase = baseUrl;
    }

    public String getPathUrl(String path) {
        // A leading slash is added first; for example, "Img/A.png" becomes "/Img/A.png" and is
        // then lowercased by getLowerPathUrl.
        return getLowerPathUrl(String.format("/%s", path));
    }

    public String getBasePath() {
        return basePath;
    }

    public String getLowerPathUrl(String path) {
        return Uri.parse(getBasePath()).buildUpon()
                .path(path.toLowerCase())
                .build().toString();
    }

    /**
     * The suffix is the one of the user photos (the avatar image of the link variables).
     */
    public String getSessionFileUrl(String path) {
        String suffix = ServerRegistry.getProvider().getBeTopics().getAvatarImage().getSuffix();
        return buildFileUrl(path, suffix);
    }

    public String getPayloadUrl(int version, String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        try {
            // With version 3 and "a.json", this gives base host + "/payload-3/a.json". The path is
            // not lowercased here, and appendPath encodes the whole string as one segment, so any
            // slashes in it are escaped.
            return Uri.parse(getBasePath()).buildUpon()
                    .path(String.format("payload-%s", version))
                    .appendPath(path)
                    .build().toString();
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            return "";
        }
    }

    public String getFileUrl(String path) {
        return buildFileUrl(path, null);
    }

    // Inserts the suffix between the file's base name and its extension
    private String buildFileUrl(String path, String suffix) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (TextUtils.isEmpty(suffix)) {
            return getLowerPathUrl(path);
        }

        // Worked case: "/photos/Cat.JPG" with suffix "_s" gives dir "/photos", name "Cat" and ext
        // ".JPG". The segment becomes "cat_s.jpg", and only that segment is lowercased, not dir.
        File file = new File(path);
        String dir = file.getParent();
        String fileName = FilenameUtils.getBaseName(path);
        String ext = FilenameUtils.getExtension(path);
        // A path with no extension gets no dot, so "/p/cat" with "_s" ends in "cat_s".
        if(!StringUtils.isEmpty(ext))
            ext = "." + ext;

        try {
            return Uri.parse(getBasePath()).buildUpon()
                    .path(dir)
                    .appendPath(String.format("%s%s%s", fileName, suffix, ext).toLowerCase())
                    .build().toString();
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            return "";
        }
    }

    public boolean isRawBaseEmpty(){
        // Checks the string given to the constructor, not the basePath that applyBase produced.
        return StringUtils.isEmpty(rawBase);
    }
}
