/*
 * A MomentRequest that takes an int choice through setChoice.
 */
package com.zenvitor.moment.data.address;

import com.zenvitor.moment.d.a.request.MomentRequest;

public interface PollEntity extends MomentRequest {

    void setChoice(int option);
}
