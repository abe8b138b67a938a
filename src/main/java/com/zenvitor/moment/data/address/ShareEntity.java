/*
 * Marker type for a MomentRequest that adds no methods of its own.
 */
package com.zenvitor.moment.data.address;

import com.zenvitor.moment.d.a.request.MomentRequest;

public interface ShareEntity extends MomentRequest {

}
