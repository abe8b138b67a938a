/*
 * Sets each @UrlPart field of a target by plain string concatenation: the path, an optional API
 * version segment, then the annotation's suffix. Only fields declared on the target's runtime
 * class are visited. An exception is logged and ends the pass.
 */
package com.zenvitor.android.common.help_classes.config;

import com.zenvitor.android.common.logging.AppLog;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Locale;

public abstract class UrlTemplate {

    protected <T extends UrlTemplate> void applyBase(T to, String path) {
        applyFieldPath(to, path, "");
    }

    protected <T extends UrlTemplate> void applyVersion(T to, String path, int apiVersion) {
        applyFieldPath(to, path, String.format(Locale.US, "/v%d", apiVersion));
    }

    private <T extends UrlTemplate> void applyFieldPath(T to, String path, String suffix) {
        final Field[] fields = to.getClass().getDeclaredFields();
        try {
            for (Field field : fields) {
                field.setAccessible(true);
                final Annotation[] annotations = field.getDeclaredAnnotations();
                for (Annotation annotation : annotations) {
                    if (annotation instanceof UrlPart) {
                        // No separator is inserted, so path and suffix must carry their own
                        // slashes: "a" with suffix "b" gives "ab".
                        field.set(to, path + suffix + ((UrlPart) annotation).suffix());
                    }
                }
            }
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    /**
     * Same concatenation, but the target is a UrlBuilder, with its fields found the same way.
     */
    protected <T extends UrlBuilder> void applyUrlPartPath(T to, String path, String suffix) {
        final Field[] fields = to.getClass().getDeclaredFields();
        try {
            for (Field field : fields) {
                field.setAccessible(true);
                final Annotation[] annotations = field.getDeclaredAnnotations();
                for (Annotation annotation : annotations) {
                    if (annotation instanceof UrlPart) {
                        field.set(to, path + suffix + ((UrlPart) annotation).suffix());
                    }
                }
            }
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

}
