package com.zenvitor.chat.conversation;

/**
 * Wraps a bit mask. The static FLAG_ values are single bits, and the FLAGS_ values are
 * combinations of them.
 */
public class Flags {

	public static int FLAG_0 = 0;
	public static int FLAG_1 = 1;  
	public static int FLAG_2 = 2;  
	public static int FLAG_4 = 4; 
	public static int FLAG_8 = 8; 
	public static int FLAG_16 = 16;
	public static int FLAG_32 = 32;
	public static int FLAG_64 = 64;
	public static int FLAG_128 = 128;
	public static int FLAG_256 = 256;
	public static int FLAG_512 = 512;
	public static int FLAG_1024 = 1024;
	public static int FLAG_2048 = 2048;
	public static int FLAG_4096 = 4096;
	public static int FLAG_8192 = 8192;
	public static int FLAG_16384 = 16384;
	public static int FLAG_32768 = 32768;
	public static int FLAG_65536 = 65536;
	public static int FLAG_131072 = 131072;
	public static int FLAG_262144 = 262144;
	public static int FLAG_524288 = 524288;
	public static int FLAG_1048576 = 1048576;
	public static int FLAG_2097152 = 2097152;
	public static int FLAG_4194304 = 4194304;
	public static int FLAG_8388608 = 8388608;
	
	/**
	 * One bit above the highest named flag, 16777216. isValid treats any bits value at or above it
	 * as invalid.
	 */
	public static int FLAG_LIMIT = (FLAG_8388608 << 1);
	
	/**
	 * Computed once at class load, so reassigning a FLAG_ field later does not change these
	 * combinations.
	 */
	public static int FLAGS_16_1 = FLAG_16 | FLAG_1;
    public static int FLAGS_1_2 = FLAG_1 | FLAG_2;
    public static int FLAGS_16_1_2 = FLAG_16 | FLAG_1 | FLAG_2;
    public static int FLAGS_16_1_4096 = FLAG_16 | FLAG_1 | FLAG_4096;
    public static int FLAGS_16_1_2_4096 = FLAG_16 | FLAG_1 | FLAG_2 | FLAG_4096;
    public static int FLAGS_16_1_8 = FLAG_16 | FLAG_1 | FLAG_8;
    public static int FLAGS_131072_2048 = FLAG_131072 | FLAG_2048;
    
    public static int FLAGS_BUNDLE_I = FLAG_8 | FLAG_64 | FLAG_128
            | FLAG_256 | FLAG_512 | FLAG_8192 | FLAG_16384;

    public final int bits;

    public Flags(int bits) {
        this.bits = bits;
    }

    public boolean includes(int flags){
        // True when every bit of flags is also set here. For example, bits 19 (16|2|1) includes
        // FLAGS_1_2 (3). Passing 0 is always true.
        return (bits & flags) == flags;
    }

    /** True when at least one bit of flags is also set here; 0 never matches. */
    public boolean hasAnyFlag(int flags){
        return (bits & flags) != 0;
    }

    public boolean isIncludedIn(int flags){
        // The reverse test: every bit set here must also be set in flags.
        return (flags & bits) == bits;
    }

    public boolean isValid(){
        return bits < FLAG_LIMIT;
    }

    /** True when every bit set here is also set in flags, as isIncludedIn. */
    public boolean contains(int flags){
        return isIncludedIn(flags);
    }

    /*
     * Names for the type bits of a message's rank (ChatEntry.getRank(), ConversationItem.getFlags()).
     * ChatCell.createCell picks the cell by the same bits, and each cell's getType() returns its bit.
     */
    public static int FLAG_MESSAGE_TEXT = FLAG_1;            // TextItem2, tagged text
    public static int ACTIVE = FLAG_1;
    public static int SELECTABLE = FLAG_1;
    public static int AUDIO_REPLY = FLAG_2;                  // AudioCell
    public static int MESSAGE_AUDIO = FLAG_2;
    public static int OPTION = FLAG_2;
    public static int TYPE_FILE = FLAG_4;                    // PictureMessageItem
    public static int TRANSLATED = FLAG_16;
    public static int TRANSLATION = FLAG_16;
    public static int PHRASE = FLAGS_16_1;                   // TranslatableTextCell
    public static int LONG_CLICKABLE = FLAGS_16_1;
    public static int NOTICE = FLAG_256;                     // a record (ChatMessage2) of kind 0
    public static int READ_MARK = FLAG_512;                  // read receipts, as ChatManager.readMarks
    public static int MESSAGE_TRANSLATION_AUDIO = FLAG_4096;
    public static int SYSTEM = FLAG_8192;                    // SystemBlockNoticeCell
    public static int BLOCKED = FLAG_8192;
    public static int UNBLOCK = FLAG_8192;
    public static int TYPE_GAME_INVITE = FLAG_16384;         // GameInviteChatItem
    public static int FLAG_PENDING = FLAG_16384;
    public static int TYPE_GAME_INFO = FLAG_32768;           // GameInfoChatItem; its order is the step type
    public static int STATUS_FLAG = FLAG_16384;               // a game's status: its invite (StepSession groups steps under it)
    public static int STEP_STATUS_FLAG = FLAG_32768;
    public static int STEP_VISIBLE = FLAG_32768;
    public static int STEP_RESULT = FLAG_32768;
    public static int SCORE_FLAG = FLAG_32768;
    public static int FLAG_QUESTION = FLAG_32768;
    public static int FLAG_FETCH = FLAG_32768;
    public static int MESSAGE_HAS_PRODUCT = FLAG_65536;      // built with meta (link cards)
    public static int FLAG_MESSAGE_IS_STICKER = FLAG_131072; // StickerItem
    public static int STICKER = FLAG_131072;
    public static int TYPE_CALL = FLAG_262144;               // CallChatItem
    public static int CALL = FLAG_262144;
    public static int TYPE_MEDIA = FLAG_1048576;             // VideoMessage
    public static int VIDEO = FLAG_1048576;
    public static int LESSON = FLAG_4194304;                 // LessonInviteItem
    public static int EDITED = FLAG_4194304;
    public static int WALLET = FLAG_8388608;                 // WalletMessage

    /*
     * Server-side kinds that no builder in this library sets (FLAGS_BUNDLE_I holds 8, 64 and 128);
     * loaders skip or attach the entries that carry them.
     */
    public static int DELETED = FLAG_8;                      // attached to the previous entry
    public static int ATTACHED = FLAG_8;
    public static int HISTORY_START = FLAG_32;
    public static int HIDDEN = FLAG_64;
    public static int PENDING = FLAG_64;
    public static int STATUS_CHANGE = FLAG_128;
    public static int PROFILE = FLAG_16384;                  // a game's invite (createProfileMessage), where a game room's first load reads from
    public static int COMPATIBILITY = FLAG_2097152;

}
