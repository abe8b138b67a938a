/*
 * Marks settings types as Identifiable and adds no members of its own.
 */
package com.zenvitor.language.android.entities.preferences;

import com.zenvitor.android.common.dao.Identifiable;

public interface BaseSettings extends Identifiable {
}
