/*
 * Combines Identifiable and JsonUtils.JsonConvertible and declares no members of its own.
 */
package com.zenvitor.android.common.list;

import com.zenvitor.android.common.dao.Identifiable;
import com.zenvitor.android.common.json.JsonUtils;

public interface PhraseBookItem extends Identifiable, JsonUtils.JsonConvertible {
}
