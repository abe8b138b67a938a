/*
 * A section node in the phrase tree built from a caption, an optional drawable resource id and a
 * child list, rather than from JSON. It passes an empty JSONObject to PhraseNode and returns the
 * caption as both its code and its text.
 */
package com.zenvitor.language.android.entities.phrase;

import android.graphics.Bitmap;

import com.zenvitor.language.android.help_classes.ImageLoaderHelper;

import java.util.List;

import org.json.JSONObject;

import com.zenvitor.android.common.list.BookItem;

public class IconSectionNode extends PhraseNode {
	public IconSectionNode(String caption, List<BookItem> items) {
		this(caption, 0, items);
	}

	public IconSectionNode(String caption, int resId, List<BookItem> items) {
		super(new JSONObject(), PHRASE_FACTORY);
		this.resourceId = resId;
		this.text = caption;
		this.subItems = items;
	}

	@Override
    public Bitmap getImage() {
		// Only a positive resource id loads a bitmap. The two-argument constructor passes 0, so it
		// always yields null.
		if (resourceId > 0)
			return ImageLoaderHelper.loadResourceBitmap(resourceId);
		return null;
	}

	@Override
    public String getCode() {
		return text;
	}

	@Override
    public String getText() {
		return text;
	}

	private final int resourceId;
	private String text;
}
