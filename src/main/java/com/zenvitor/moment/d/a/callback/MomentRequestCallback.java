/*
 * Extends MomentRequest and redeclares setCount with the same signature, adding nothing.
 */
package com.zenvitor.moment.d.a.callback;

import com.zenvitor.moment.d.a.request.MomentRequest;

public interface MomentRequestCallback extends MomentRequest {
    @Override
    void setCount(int count);
}
