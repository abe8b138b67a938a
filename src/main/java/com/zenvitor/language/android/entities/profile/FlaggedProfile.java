package com.zenvitor.language.android.entities.profile;

/**
 * A profile whose flags ProfileHelper.hasFlag reads (the HasCounter total).
 */
public interface FlaggedProfile extends HasCounter {
}
