/*
 * Marker interface that adds nothing to Identifiable and only groups relation types.
 */
package com.zenvitor.language.android.entities.relations;

import com.zenvitor.android.common.dao.Identifiable;

public interface RelationItem extends Identifiable {}
