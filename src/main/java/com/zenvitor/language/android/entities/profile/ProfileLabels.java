package com.zenvitor.language.android.entities.profile;

/**
 * Support info on the user's document check (private base "docInfo"), as SupportInfo reads it.
 */
public interface ProfileLabels {
    /** The support message about the user's document check ("docMsg"). */
    String getDocMsg();

    /** The support user to contact ("supportUserID"). */
    String getSupportUserId();
}
