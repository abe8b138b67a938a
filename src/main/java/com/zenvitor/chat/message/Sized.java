/*
 * Declares width, height and depth getters for three-dimensional sizes.
 */
package com.zenvitor.chat.message;

public interface Sized
{
    int getWidth();
    int getHeight();
    int getDepth();
}
