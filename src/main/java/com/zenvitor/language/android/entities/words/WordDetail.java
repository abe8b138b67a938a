/*
 * WordBase with an extra detail string, which the copy constructor also copies.
 */
package com.zenvitor.language.android.entities.words;

public class WordDetail extends WordBase {
	public String detail;
	
	public WordDetail(WordDetail wordDetail) {
		super(wordDetail);
		detail = wordDetail.detail;
	}

	public WordDetail() {
	}
}
