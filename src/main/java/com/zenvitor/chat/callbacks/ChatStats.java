/*
 * Read-only statistics contract that gives Translation rows keyed by string for a given
 * generation, plus height, position and total counters.
 */
package com.zenvitor.chat.callbacks;

import com.zenvitor.android.common.list.Translation;

import java.util.Map;

public interface ChatStats {

	Map<String, Translation> getRows(int gen);

	int getGeneration();

	int getHeight();

	int getPosition();

	int getTotal();
}
