/*
 * User link parser that turns every tag into empty text with no span, so the tags vanish; its
 * parent is given a null listener.
 */
package com.zenvitor.language.android.help_classes.smiles;

import com.zenvitor.android.common.help_classes.spans.ParseResult;
import com.zenvitor.android.common.help_classes.spans.TagParser;

public class NullLinkSpanFactory extends UserLinkSpanFactory implements TagParser {
	public NullLinkSpanFactory() {
		super(null);
	}

	@Override
	public ParseResult parse(String tag) {
		return new ParseResult("", null);
	}
}
