/*
 * WordBase with two extra public int fields, priority and score2.
 */
package com.zenvitor.language.android.entities.words;

public class WordScore extends WordBase {
	public int priority;
	public int score2;
}
