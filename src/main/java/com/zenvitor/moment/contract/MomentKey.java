/*
 * Joins JSON conversion with Keyed, for keys that can be serialized.
 */
package com.zenvitor.moment.contract;

import com.zenvitor.android.common.json.JsonUtils;

public interface MomentKey extends JsonUtils.JsonConvertible, Keyed {

}
