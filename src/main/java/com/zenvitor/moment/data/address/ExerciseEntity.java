/*
 * A MomentRequest that also takes an int difficulty option through setDifficulty.
 */
package com.zenvitor.moment.data.address;

import com.zenvitor.moment.d.a.request.MomentRequest;

public interface ExerciseEntity extends MomentRequest {

    void setDifficulty(int option);
}
