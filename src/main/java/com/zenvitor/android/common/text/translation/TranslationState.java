/*
 * Two-state enable flag with integer codes 0 and 1, marked with Options. fromCode maps a code back
 * to its constant and throws for any other value.
 */
package com.zenvitor.android.common.text.translation;

import com.zenvitor.android.common.help_classes.Options;

@Options(required = true, lowercase = false)
public enum TranslationState {
	ENABLE(0),
	DISABLE(1);
	
	public final int code;
	TranslationState(int value) {
		code = value;
	}
	
	public static TranslationState fromCode(int value) {
		TranslationState res = null;
		// Linear scan over the constants. Example: 1 gives DISABLE, and 2 matches nothing, so it
		// throws IllegalArgumentException.
		for (TranslationState state : values()){
			if (state.code == value){
				res = state;
				break;
			}
		}
		if (res == null)
			throw new IllegalArgumentException("EVocabTranslationState - fromInt");
		return res;
	}
}
