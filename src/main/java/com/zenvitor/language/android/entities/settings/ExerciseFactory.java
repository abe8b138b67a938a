/*
 * Builds the exercise object for an ExerciseType from a listener and its stored string. It picks
 * one of four exercise classes and returns the result as a Provider.
 */
package com.zenvitor.language.android.entities.settings;

import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.ChatEnums.ExerciseType;
import com.zenvitor.language.android.entities.preferences.Provider;
import com.zenvitor.language.android.entities.quizbox.ChoiceExercise;
import com.zenvitor.language.android.entities.quizbox.ExerciseBase;
import com.zenvitor.language.android.entities.quizbox.PinyinExercise;
import com.zenvitor.language.android.entities.quizbox.QuizBoxEntity;
import com.zenvitor.language.android.entities.quizbox.ShuffleToneExercise;

public class ExerciseFactory {
	public static Provider create(Dispatcher listener, String value, ExerciseType type) {
		ExerciseBase data;
		switch(type) {
			case PINYIN:
				data = PinyinExercise.create(listener, value);
				break;
			case CHINESE_INTONATION:
				data = ShuffleToneExercise.create(listener, value);
				break;
			case QUIZ:
				data = QuizBoxEntity.create(listener, value);
				break;
			case CHOICE:
				data = ChoiceExercise.create(listener, value);
				break;
			// Any other exercise type yields null, so callers must handle a missing result. A null
			// type throws NullPointerException at the switch.
			default:
				data = null;
		}
		return data;
	}	
}
