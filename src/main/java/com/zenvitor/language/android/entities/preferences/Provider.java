/*
 * Exposes a single ChatEnums.ExerciseType through getSource and nothing else.
 */
package com.zenvitor.language.android.entities.preferences;

import com.zenvitor.language.android.entities.ChatEnums;

public interface Provider {
	ChatEnums.ExerciseType getSource();
}
