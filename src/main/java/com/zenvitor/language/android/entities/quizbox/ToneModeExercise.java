package com.zenvitor.language.android.entities.quizbox;

/**
 * Tone-based mode exercises; ShuffleToneExercise implements it.
 */
public interface ToneModeExercise extends ModeExercise {
}
