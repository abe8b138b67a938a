/*
 * Describes a content item's title, texts, audio tag, level, installation, timestamp, flags, path
 * and order, on top of Identifiable. Implementations need no setId of their own, because the
 * default forwards it.
 */
package com.zenvitor.android.common.content.text;

import com.zenvitor.android.common.dao.Identifiable;
import com.zenvitor.android.common.installation.Installation;

public interface ContentItem extends Identifiable {
	String getTitle();
	void setVersion(int version);
	String getSubtitle();
	String getDescription();
	int getCount();
	String getAudioTag();
	String getContent();
	int getLevel();
	Installation getInstallation();
	long getTimestamp();
	int getFlags();
	String getPath();
	int getOrder();

	/** The id is what setVersion writes. */
	default void setId(int id) {
		setVersion(id);
	}
}
