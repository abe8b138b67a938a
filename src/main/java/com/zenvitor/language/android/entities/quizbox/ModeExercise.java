/*
 * Marker interface implemented by ModeBasedExercise; it adds no members to ExerciseItem.
 */
package com.zenvitor.language.android.entities.quizbox;

public interface ModeExercise extends ExerciseItem {

	
}
