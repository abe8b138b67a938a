/*
 * Supplies four separate label strings through fixed accessors.
 */
package com.zenvitor.chat.callbacks;

public interface LabelSource {
	String getFirst();
	String getSecond();
	String getThird();
	String getFourth();
}
