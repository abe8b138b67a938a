package com.zenvitor.language.android.controllers.moments;

/**
 * Empty interface on MomentChatItem that MomentAudioControl and MomentPausable extend.
 */
public interface MomentItem extends MomentChatItem {
}
