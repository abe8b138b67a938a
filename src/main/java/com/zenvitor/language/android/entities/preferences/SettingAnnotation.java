package com.zenvitor.language.android.entities.preferences;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Binds a settings accessor to the key it is stored under.
@Retention(value=RetentionPolicy.RUNTIME)
@Target(value=ElementType.METHOD)
public @interface SettingAnnotation {
	/**
	 * RUNTIME retention lets reflection read these values. Void.class is used for plain values and
	 * a group interface for nested groups.
	 */
	public abstract String key();
	public abstract boolean mutable();
	public abstract boolean persistent();
	@SuppressWarnings("rawtypes")
	public abstract Class valueClass();
}
