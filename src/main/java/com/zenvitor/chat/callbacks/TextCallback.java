/*
 * Abstract callback whose onText does nothing by default, so subclasses override it only when they
 * need the text.
 */
package com.zenvitor.chat.callbacks;

public abstract class TextCallback {

    public void onText(String text){}
}
