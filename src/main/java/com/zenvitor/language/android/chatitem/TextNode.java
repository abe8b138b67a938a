/*
 * Node in a singly linked chain of text and subtext pairs, each with an optional key and a depth.
 * setNext inserts a node directly after this one and gives it a depth one greater. The plain-text
 * getters replace smile tags with their names through the smile formatter, and return an empty
 * string for null.
 */
package com.zenvitor.language.android.chatitem;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.language.android.help_classes.smiles.SmileNameFormatter;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanFactory;

public class TextNode {
	private CharSequence text = "";
	private CharSequence subtext = "";
	private TextNode next;
	private String key;
	private int depth;

	public TextNode(CharSequence text, CharSequence subtext) {
		this.text = text;
		this.subtext = subtext;
	}

	public CharSequence getText() {
		return text;
	}

	public CharSequence getSubtext() {
		return subtext;
	}

	protected boolean hasNext() {
		return next != null;
	}

	protected TextNode getNext() {
		return next;
	}

	/**
	 * The inserted node's own previous successor is dropped and replaced by this node's old
	 * successor. Only the inserted node's depth is updated, so nodes after it keep theirs.
	 */
	public void setNext(TextNode next) {
		if (this.next != null)
			next.next = this.next;
		else
			next.next = null;
		this.next = next;
		next.setDepth(getDepth() + 1);
	}

	/**
	 * A null or empty key counts as no key.
	 */
	public boolean hasKey() {
		return !TextUtils.isEmpty(key);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public String getPlainText() {
		return stripMarkup(getText());
	}

	public String getPlainSubtext() {
		return stripMarkup(getSubtext());
	}

	private static String stripMarkup(CharSequence value) {
		return value == null ? "" : SpanFormatter.replacePattern(SmileSpanFactory.SMILE_TAG_PATTERN, value.toString(), SmileNameFormatter.INSTANCE);
	}
}
