/*
 * Single-method contract that receives an integer position.
 */
package com.zenvitor.chat.callbacks;

public interface IndexSetter {

	void setIndex(int position);
}
