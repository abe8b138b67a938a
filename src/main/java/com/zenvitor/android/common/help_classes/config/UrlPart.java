/*
 * Runtime-retained field marker read by UrlTemplate and UrlBuilder. UrlTemplate appends suffix to
 * the path, and UrlBuilder builds the URL from path, queryKey and queryValue; each defaults to "",
 * which adds nothing or is skipped.
 */
package com.zenvitor.android.common.help_classes.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface UrlPart {
    String suffix() default "";
    String path() default "";
    String queryKey() default "";
    String queryValue() default "";
}
