/*
 * Defines chat flags as single-bit values from 1 to 128 on top of BitFlags, plus text-kind names
 * that point at those same instances. getValue and getDefault expose the raw int. contains and
 * isAnyOf test flags through the inherited hasAnyFlagOf.
 */
package com.zenvitor.chat.data.json;

import com.zenvitor.android.common.help_classes.BitFlags;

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

	// The text kinds TextTypeDetector sets.
	public static final ChatFlags ONE_SMILE = TWO;
	/**
	 * EMOTICONS is the very object ONE_SMILE is (TWO, value 2), so a reference comparison cannot
	 * tell the two names apart; FOUR and EIGHT likewise each carry two names.
	 */
	public static final ChatFlags EMOTICONS = TWO;
	public static final ChatFlags ONLY_SMILES = FOUR;
	public static final ChatFlags EMOJI = FOUR;
	public static final ChatFlags WITH_SMILES = EIGHT;
	public static final ChatFlags SMILES = EIGHT;
	public static final ChatFlags COLORS = SIXTEEN;
	public static final ChatFlags LINKS = THIRTY_TWO;
	public static final ChatFlags EMAILS = SIXTY_FOUR;

	/**
	 * Gives the int held by DEFAULT rather than an instance.
	 */
	public static int getDefault() {
		return DEFAULT.getValue();
	}

	/** Never detected (no txt_attr): every text pass applies. */
	public boolean isAuto() {
		return isEmpty();
	}

	public boolean contains(ChatFlags flag) {
		return hasAnyFlagOf(flag);
	}

	/**
	 * Returns true at the first flag that hasAnyFlagOf accepts, so later arguments are not
	 * checked; with no arguments it returns false.
	 */
	public boolean isAnyOf(ChatFlags... flags) {
		for (ChatFlags flag : flags)
			if (hasAnyFlagOf(flag))
				return true;
		return false;
	}
}
