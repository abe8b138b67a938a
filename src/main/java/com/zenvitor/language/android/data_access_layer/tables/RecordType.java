package com.zenvitor.language.android.data_access_layer.tables;

/**
 * Kinds of the word records an installation stores. A kind's id is what a record keeps as its label.
 */
public final class RecordType {

	public enum Kind {
		WORD("word");

		public final String id;

		Kind(String id) {
			this.id = id;
		}
	}

	private RecordType() {
	}
}
