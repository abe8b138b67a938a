/*
 * Annotation on types, retained at runtime so reflection can read it, carrying two required flags:
 * lowercase and required.
 */
package com.zenvitor.android.common.help_classes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Options {

	boolean lowercase();
	
	boolean required(); 
}
