/*
 * A timestamped status entry that can be written as JSON and takes a new uid and status.
 */
package com.zenvitor.moment.contract;

import com.zenvitor.android.common.json.JsonUtils;

public interface MomentStatus extends JsonUtils.JsonConvertible, Timestamped {
    void setUid(String uid);
    void setStatus(int status);
}
