/*
 * Fills @UrlPart fields by reflection with URLs built from a server URL, a shared path and the
 * annotation's own path, optionally adding a query parameter. Only fields declared on the target's
 * runtime class are visited, not inherited ones. A reflection failure is logged and ends the pass,
 * leaving later fields unset.
 */
package com.zenvitor.android.common.help_classes.config;

import android.net.Uri;

import com.zenvitor.android.common.logging.AppLog;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public abstract class UrlBuilder {

    protected <T extends UrlBuilder> void buildUrl(T to, String serverUrl, String path) {
        final Field[] fields = to.getClass().getDeclaredFields();
        try {
            for (Field field : fields) {
                // setAccessible allows private fields to be written. A field whose type cannot
                // hold a String makes set throw, which the catch below logs.
                field.setAccessible(true);
                final Annotation[] annotations = field.getDeclaredAnnotations();
                for (Annotation annotation : annotations) {
                    if (annotation instanceof UrlPart) {
                        final UrlPart urlPart = (UrlPart) annotation;
                        field.set(to, Uri.parse(serverUrl).buildUpon()
                                .appendEncodedPath(path)
                                .appendEncodedPath(urlPart.path())
                                .toString());
                    }
                }
            }
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    protected <T extends UrlBuilder> void buildUrlWithQuery(T to, String serverUrl, String path) {
        final Field[] fields = to.getClass().getDeclaredFields();
        try {
            for (Field field : fields) {
                field.setAccessible(true);
                final Annotation[] annotations = field.getDeclaredAnnotations();
                for (Annotation annotation : annotations) {
                    if (annotation instanceof UrlPart) {
                        final UrlPart urlPart = (UrlPart) annotation;
                        final Uri.Builder builder = Uri.parse(serverUrl).buildUpon()
                                                            .appendEncodedPath(path);
                        // An empty annotation path adds no segment. A non-empty queryKey adds
                        // key=queryValue, encoded by appendQueryParameter, e.g. "lang" and "en"
                        // give ".../api/users?lang=en".
                        if (isNotEmpty(urlPart.path()))
                            builder.appendEncodedPath(urlPart.path());
                        if (isNotEmpty(urlPart.queryKey()))
                            builder.appendQueryParameter(urlPart.queryKey(), urlPart.queryValue());
                        field.set(to, builder.toString());
                    }
                }
            }
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    private static boolean isNotEmpty(String value){
        // Annotation element values cannot be null, so compareTo needs no null check; it returns
        // zero only for "".
        return value.compareTo("") != 0;
    }
}
