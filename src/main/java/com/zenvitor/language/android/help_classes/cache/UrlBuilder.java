/*
 * Joins a path onto a base URL with Android's Uri builder.
 */
package com.zenvitor.language.android.help_classes.cache;

import android.net.Uri;

import com.zenvitor.android.common.help_classes.StringUtils;

class UrlBuilder {
    static String buildUrl(final String url, String postFix) {

        if (StringUtils.isEmpty(postFix)) {
            return null;
        }

        Uri uri = Uri.parse(url);
        uri.getPath();
        Uri.Builder builder = uri.buildUpon();
        // One leading slash is dropped and the path is lowercased, then appended without further
        // encoding. Example: base path /a and "/Lang/EN" give /a/lang/en, while an empty path
        // gives null.
        String appendix = postFix.charAt(0) == '/' ? postFix.substring(1, postFix.length()) : postFix;
        appendix = appendix.toLowerCase();
        builder = builder.appendEncodedPath(appendix);
        uri = builder.build();
        return uri.toString();
    }

}
