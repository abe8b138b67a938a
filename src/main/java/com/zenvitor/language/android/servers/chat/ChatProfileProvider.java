/*
 * Adds one accessor to PhraseBookHost. Implementations decide where the session comes from.
 */
package com.zenvitor.language.android.servers.chat;

import com.zenvitor.android.common.list.PhraseBookHost;
import com.zenvitor.language.android.entities.profile.ProfileSession;

/**
 * Supplies the ProfileSession through getProfileSession.
 */
public interface ChatProfileProvider extends PhraseBookHost {

  ProfileSession getProfileSession();
}
