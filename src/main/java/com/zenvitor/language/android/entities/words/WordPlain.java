/*
 * WordBase with no added members.
 */
package com.zenvitor.language.android.entities.words;

public class WordPlain extends WordBase {

}
