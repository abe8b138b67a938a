/*
 * A MomentRequest that can also take a page size.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.moment.d.a.request.MomentRequest;

public interface CountableTask extends MomentRequest {
    void setPageSize(int offset);
}
