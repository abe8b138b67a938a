/*
 * One entry of NestedTextMap: a plain string, or a nested template that is written instead
 * whenever it is set.
 */
package com.zenvitor.language.android.entities.templates;

public class TextNode {

    public String value;
    public PipeTemplateBase nested;

    public TextNode(){}

    public TextNode(String value) {
        this.value = value;
    }

}
