/*
 * Empty marker interface; PlayerStateCallback receives one alongside the playing flag.
 */
package com.zenvitor.android.common.audio;

public interface PlayerTag {
}
