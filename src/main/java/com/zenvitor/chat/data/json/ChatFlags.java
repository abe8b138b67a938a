package com.zenvitor.chat.data.json;

import com.zenvitor.android.common.help_classes.BitFlags;

/**
 * Each constant carries one power-of-two bit, so values can be combined without overlap; NONE
 * carries no bits.
 */
public class ChatFlags extends BitFlags<ChatFlags> {
	public static final ChatFlags NONE = new ChatFlags(0);
	public static final ChatFlags ONE = new ChatFlags(1);
	public static final ChatFlags TWO = new ChatFlags(2);
	public static final ChatFlags FOUR = new ChatFlags(4);
	public static final ChatFlags EIGHT = new ChatFlags(8);
	public static final ChatFlags SIXTEEN = new ChatFlags(16);
	public static final ChatFlags THIRTY_TWO = new ChatFlags(32);
	public static final ChatFlags SIXTY_FOUR = new ChatFlags(64);
	public static final ChatFlags ONE_TWENTY_EIGHT =  new ChatFlags(128);
	// separate instance holding the same value as ONE
	public static final ChatFlags DEFAULT = new ChatFlags(ONE);
	
	public ChatFlags(int code) {
		super(code);
	}

	public ChatFlags(ChatFlags value) {
		super(value);
	}

	public int getValue() {
		return getFlags();
	}
}
