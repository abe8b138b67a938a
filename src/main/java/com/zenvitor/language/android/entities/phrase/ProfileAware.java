/*
 * A phrasebook host that can also supply its profile session; PhraseItem.renderPhraseText casts
 * its parent to this.
 */
package com.zenvitor.language.android.entities.phrase;

import com.zenvitor.android.common.list.PhraseBookHost;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public interface ProfileAware extends PhraseBookHost {
	ProfileSession getProfile();
}
