/*
 * Plain holder of public int fields exposed through WordStats; setId writes id, which no getter
 * here returns.
 */
package com.zenvitor.language.android.entities.words;

public class WordCounts implements WordStats {

	public int id;
	public int start;
	public int end;
	public int offset;
	public int weight;

	@Override
	public int getStart() {
		return start;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public int getEnd() {
		return end;
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public int getWeight() {
		return weight;
	}
}
