/*
 * A phrase-tree node whose children are parsed from JSON by one of two factories. Each factory
 * turns an object with a "subItems" key into a nested PhraseNode using the same factory, so a
 * whole subtree follows one rule. Any other object becomes a leaf: a PhraseItem for PHRASE_FACTORY
 * and a SmilePhrase for SECTION_FACTORY.
 */
package com.zenvitor.language.android.entities.phrase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.list.BookItem;
import com.zenvitor.android.common.list.PhraseGroup;

public class PhraseNode extends PhraseGroup {
	public static final PhraseNodeFactory PHRASE_FACTORY = new PhraseNodeFactory();
	public static final SectionNodeFactory SECTION_FACTORY = new SectionNodeFactory();

	private static class PhraseNodeFactory implements JsonWrapper.ListFactory<BookItem> {

		@Override
		public List<BookItem> create() {
			return new ArrayList<BookItem>();
		}

		@Override
		public BookItem build(String name, JSONObject source) {
			return source.has("subItems") ? new PhraseNode(source, PHRASE_FACTORY) : new PhraseItem(source);
		}
	}

	private static class SectionNodeFactory implements JsonWrapper.ListFactory<BookItem> {

		@Override
		public List<BookItem> create() {
			return new ArrayList<BookItem>();
		}

		@Override
		public BookItem build(String name, JSONObject source) {
			return source.has("subItems") ? new PhraseNode(source, SECTION_FACTORY) : new SmilePhrase(source);
		}
	}

	public PhraseNode(JSONObject source, JsonWrapper.ListFactory<BookItem> listFactory) {
		super(source, listFactory);
	}

	/**
	 * Public mutable flag, false until a caller sets it.
	 */
	public boolean expanded;
}
