/*
 * Marker interface that places exercise entities under the Provider contract, adding no members.
 */
package com.zenvitor.language.android.entities.quizbox;

import com.zenvitor.language.android.entities.preferences.Provider;

public interface ExerciseItem extends Provider {

}
