/*
 * Adds no members, so implementations meet exactly the ExerciseItem contract.
 */
package com.zenvitor.language.android.entities.preferences;

import com.zenvitor.language.android.entities.quizbox.ExerciseItem;

public interface ExtendedSettings extends ExerciseItem {

}
