/*
 * A MomentRequest that also takes a position, a timestamp and a comment target, which CommentsTask
 * sets on its worker request.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.moment.d.a.request.MomentRequest;

public interface SettableTask extends MomentRequest {
    void setPosition(int position);
    void setTimestamp(long timestamp);
    void setCommentTarget(String commentTarget);
}
