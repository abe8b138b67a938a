/*
 * Defines the chat and learning enumerations, many of which tie each constant to an int code, a
 * bit flag or a layout resource. Codes are either explicit or derived from ordinal(). Lookups such
 * as fromValue and fromOrdinal scan values() linearly and throw IllegalArgumentException on no
 * match, except Gender, which falls back to NONE. Bit-flag enums offer a toFlags that ORs members
 * into one int, and some also offer a fromFlags that splits an int back into an EnumSet. MediaKind
 * takes its values from MediaFlags, so the two stay in step.
 */
package com.zenvitor.language.android.entities;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.android.common.help_classes.Options;

import java.util.EnumSet;

public class ChatEnums {
    /**
     * Divides in float by 0.7, truncates toward zero and adds one: 10 gives 14.28, truncated to
     * 14, returned as 15, and 0 returns 1.
     */
    public static int scaleDimension(int d) {
        return (int) (d / 0.7f) + 1;
    }

    @Options(lowercase = false, required = true)
    public static enum InputMode {
        /**
         * The values are explicit rather than ordinals, so NONE is -1 and TEXT starts at 0, and
         * fromValue matches on these numbers.
         */
        NONE(-1), TEXT(0), AUDIO(1), PHRASE_BOOK(2), Q_AND_A(3), ADD(4);

        public final int value;

        InputMode(int v) {
            this.value = v;
        }

        /**
         * Checks every constant for an equal value, so fromValue(-1) returns NONE, while 5 or any
         * other unlisted number throws IllegalArgumentException instead of returning null.
         */
        public static InputMode fromValue(int value) {
            InputMode result = null;
            for (InputMode ec : InputMode.values()) {
                if (ec.value == value) {
                    result = ec;
                    break;
                }
            }

            if (result == null)
                throw new IllegalArgumentException("EChatInputControl - fromInt");

            return result;
        }
    }

    @Options(lowercase = false, required = true)
    public static enum ContentKind {
        NONE(0), PHRASE_BOOK(1);

        public final int value;

        ContentKind(int v) {
            this.value = v;
        }
    }

    @Options(lowercase = false, required = true)
    public static enum ChatCellLayout {
        /**
         * Each constant names the layout resource for one kind of chat cell. GAME_SYSTEM,
         * MESSAGE_SYSTEM and SYSTEM_STYLE_MESSAGE share one layout, so layoutId does not identify
         * a constant and fromOrdinal keys on the ordinal instead. Reordering or inserting
         * constants changes the ordinal of every constant after the change.
         */
        TEXT_LEFT(R.layout.control_chatcell_text_left), TEXT_RIGHT(R.layout.control_chatcell_text_right), AUDIO_LEFT(R.layout.control_chatcell_audio_left), AUDIO_RIGHT(R.layout.control_chatcell_audio_right), PICTURE_LEFT(R.layout.control_chatcell_picture_left), PICTURE_RIGHT(R.layout.control_chatcell_picutre_right), CELL_ASSEMBLY_LEFT(R.layout.control_chatcell_assembly_left), CELL_ASSEMBLY_RIGHT(R.layout.control_chatcell_assembly_right), LINE_DATE(R.layout.control_chatcell_date_line), LINE_NEW_MESSAGES(R.layout.chat_separatorl_new_messages), TRANSLATION_LEFT(R.layout.control_chatcell_translation_left), TRANSLATION_RIGHT(R.layout.control_chatcell_translation_right), GAME_INFO(R.layout.control_chatcell_game_info), GAME_SYSTEM(R.layout.control_chatcell_system), MESSAGE_SYSTEM(R.layout.control_chatcell_system), STICKER_LEFT(R.layout.control_chatcell_sticker_left), STICKER_RIGHT(R.layout.control_chatcell_sticker_right), AGGREGATE_REMOVE(R.layout.control_chatcell_aggregator_removed), CALL_LEFT(R.layout.control_chatcell_call_left), CALL_RIGHT(R.layout.control_chatcell_call_right), ADVERTISEMENT_LEFT(R.layout.control_chatcell_advertisement_left), ADVERTISEMENT_RIGHT(R.layout.control_chatcell_advertisement_right), HEADER_LINE_LOADING(R.layout.chat_list_header), VIDEO_LEFT(R.layout.control_chatcell_video_left), VIDEO_RIGHT(R.layout.control_chatcell_video_right), LP_INVITE(R.layout.control_chatcell_lp_invite), RED_PACKET_LEFT(R.layout.control_chatcell_red_packet_left), RED_PACKET_RIGHT(R.layout.control_chatcell_red_packet_right), WALLET_LEFT(R.layout.control_chatcell_wallet_left), WALLET_RIGHT(R.layout.control_chatcell_wallet_right), SYSTEM_STYLE_MESSAGE(R.layout.control_chatcell_system);


        public final int layoutId;

        ChatCellLayout(int layoutId) {
            this.layoutId = layoutId;
        }

        /**
         * Returns the constant whose ordinal equals the argument, the same as values()[value],
         * except that a negative or too-large index throws IllegalArgumentException rather than
         * ArrayIndexOutOfBoundsException.
         */
        public static ChatCellLayout fromOrdinal(int value) {
            ChatCellLayout result = null;
            for (ChatCellLayout ec : ChatCellLayout.values()) {
                if (ec.ordinal() == value) {
                    result = ec;
                    break;
                }
            }

            if (result == null)
                throw new IllegalArgumentException("EChatCellLayout - fromOrdinal");

            return result;
        }
    }

    public static enum ContentSource {
        NONE, COURSE, PLAYLIST, CATEGORY, OVERRIDE, GAME, SMART_COURSE, SMART_COURSE_GAME, SMART_COURSE_MIRROR
    }

    @Options(lowercase = false, required = true)
    public static enum Quantity {
        /**
         * ONE, TWO and THREE use the no-argument constructor and get 1, 2 and 3. MAX copies
         * THREE.count, which is already set because THREE is built first, so MAX.count is also 3.
         */
        ONE, TWO, THREE, MAX(THREE.count);

        public final int count;

        Quantity(int nCount) {
            count = nCount;
        }

        Quantity() {
            // ordinal() is already set by the implicit Enum super constructor when this body runs,
            // so the count follows declaration order.
            count = ordinal() + 1;
        }
    }

    public static enum GridSpan {
        NONE, AUTO, TWO, FOUR, SIX, EIGHT, NINE
    }

    public static enum Orientation {
        HPRIZONTAL, VERTICAL
    }

    public static enum ExerciseType {
        NONE, CHOICE, PINYIN, CHINESE_INTONATION, QUIZ;

        @Override
        public String toString() {
            // Returns the ordinal as a decimal string, so QUIZ prints as "4" in concatenation or
            // String.valueOf, while name() still gives the constant name.
            return String.valueOf(ordinal());
        }
    }

    public static enum MessageStatus {
        NONE, SEND_PROGRESS, NOT_DELIVERED, SENT, READ, AUDIO_NEW, AUDIO_PLAYED
    }

    @Options(lowercase = false, required = true)
    public static enum SaveMode {

        MANUAL, AUTO;
        /**
         * This field initializer runs for each constant after its ordinal is set, giving MANUAL 1
         * and AUTO 2.
         */
        public final int number = ordinal() + 1;
    }

    @Options(lowercase = false, required = true)
    public static enum FontSize {

        SIZE_1,
        SIZE_2,
        SIZE_3,
        SIZE_4,
        SIZE_5,
        SIZE_6,
        SIZE_7,
        SIZE_8,
        SIZE_9,
        SIZE_10;

        /**
         * SIZE_1 through SIZE_10 get numbers 1 to 10, which match the digit in each name only
         * while the declaration order stays as it is.
         */
        public final int number = ordinal() + 1;
    }

    @Options(lowercase = false, required = true)
    public static enum ThemeOption {

        DEFAULT;
        /**
         * DEFAULT, the single constant, gets number 1.
         */
        public final int number = ordinal() + 1;
    }

    @Options(lowercase = false, required = true)
    public static enum SelectionMode {

        /**
         * The first five constants take their ordinal as flag, 0 to 4, while CUSTOM is fixed at
         * 128. A constant inserted before RANDOM_PART would shift the flags of the constants after
         * it, but not CUSTOM's.
         */
        SPECIFIC, RANDOM, RANDOM_ONCE, MIXED, RANDOM_PART, CUSTOM(128);

        public final int flag;

        SelectionMode(int flag) {
            this.flag = flag;
        }

        SelectionMode() {
            flag = ordinal();
        }

    }

    @Options(lowercase = true, required = false)
    public static enum AudioMode {
        NORMAL(0), SPLIT(1);

        public final int flag;

        private AudioMode(int flag) {
            this.flag = flag;
        }

        public static EnumSet<AudioMode> fromFlags(int flags) {
            // The result always starts with NORMAL, whose flag of 0 can never pass the test below,
            // and SPLIT is added when bit 1 is set. So 0 yields {NORMAL} and 1 yields {NORMAL,
            // SPLIT}.
            EnumSet<AudioMode> types = EnumSet.of(NORMAL);
            for (AudioMode type : AudioMode.values()) {
                if ((type.flag & flags) > 0) {
                    types.add(type);
                }
            }
            return types;
        }


        /**
         * ORs the flags of the given modes. NORMAL contributes 0, so {NORMAL, SPLIT} and {SPLIT}
         * both give 1, and an empty set gives 0.
         */
        public static int toFlags(EnumSet<AudioMode> audioModes) {
            int flags = 0;
            for (AudioMode flag : audioModes) {
                flags |= flag.flag;
            }
            return flags;
        }
    }

    public static enum LetterCase {

        UPPER(0), LOWER(1), ORIGINAL(2), CAPITALIZE(3);

        public final int code;

        LetterCase(int code) {
            this.code = code;
        }
    }

    @Options(lowercase = false, required = true)
    public static enum Difficulty {
        NONE(0), EASY(1), MEDIUM(2), HARD(3);
        private final int value;

        public int getValue() {
            return value;
        }

        Difficulty(int v) {
            this.value = v;
        }

        /**
         * Unboxes the Integer for each comparison, so a null argument throws NullPointerException,
         * and a value outside 0 to 3 throws IllegalArgumentException.
         */
        public static Difficulty fromValue(Integer v) {
            Difficulty result = null;
            for (Difficulty ce : Difficulty.values()) {
                if (ce.getValue() == v) {
                    result = ce;
                    break;
                }
            }
            if (result == null) {
                throw new IllegalArgumentException("EPhraseStyle - fromInt");
            }

            return result;
        }
    }

    public enum MediaKind {
        /**
         * Each kind takes the bit of the MediaFlags constant of the same name, giving NONE 0,
         * AUDIO_NORMAL 1, AUDIO_SPLIT 16, VIDEO 2, PICTURE 4 and PICTURE_AUDIO 8, none of which
         * are ordinals.
         */
        NONE(MediaFlags.NONE), AUDIO_NORMAL(MediaFlags.AUDIO_NORMAL), AUDIO_SPLIT(MediaFlags.AUDIO_SPLIT), VIDEO(MediaFlags.VIDEO), PICTURE(MediaFlags.PICTURE), PICTURE_AUDIO(MediaFlags.PICTURE_AUDIO);
        public final int value;

        MediaKind(MediaFlags type) {
            // Delegates to the int constructor, and touching MediaFlags here initialises that enum
            // first if it is not yet loaded.
            this(type.flag);
        }

        MediaKind(int v) {
            this.value = v;
        }
    }

    @Options(lowercase = true, required = false)
    public enum VoiceOption {
        NONE(0), KEEP_VOICE(1);

        public final int flag;

        private VoiceOption(int flag) {
            this.flag = flag;
        }

        /**
         * {KEEP_VOICE} gives 1. NONE adds nothing, so an empty set and {NONE} both give 0.
         */
        public static int toFlags(EnumSet<VoiceOption> voiceOptions) {
            int flags = 0;
            for (VoiceOption flag : voiceOptions) {
                flags |= flag.flag;
            }
            return flags;
        }
    }

    @Options(lowercase = true, required = false)
    public static enum MediaFlags {
        /**
         * The single-bit values 1 to 16 can be combined. ALL_CATEGORIES ORs all five, 1|2|4|8|16 =
         * 31, and can read their flags because those constants are built before it.
         */
        NONE(0), AUDIO_NORMAL(1), VIDEO(2), PICTURE(4), PICTURE_AUDIO(8), AUDIO_SPLIT(16), ALL_CATEGORIES(AUDIO_NORMAL.flag|VIDEO.flag|PICTURE.flag|PICTURE_AUDIO.flag|AUDIO_SPLIT.flag);

        public final int flag;

        MediaFlags(int flag) {
            this.flag = flag;
        }

        /**
         * ORs the bits of each member: {VIDEO, PICTURE} gives 6, and any set containing
         * ALL_CATEGORIES gives 31.
         */
        public static int toFlags(EnumSet<MediaFlags> mediaFlags) {
            int flags = 0;
            for (MediaFlags flag : mediaFlags) {
                flags |= flag.flag;
            }
            return flags;
        }
    }

    public static enum ChoiceOrder {
        ACCORDING, RANDOM
    }

    @Options(lowercase = false, required = true)
    public static enum TrainingMethod {

        /**
         * The no-argument constructor gives codes from the ordinal, UNDEFINED 0 up to WORD_SPLIT
         * 7. GAME1 is fixed at 100, so every code except GAME1's depends on declaration order.
         */
        UNDEFINED, NONE, WORD_FLASH, MULTISENSORY, PICTURE_FLASH, PATTERN_PHONICS, STORY_TIME, WORD_SPLIT,GAME1(100);

        public final int code;

        TrainingMethod() {
            code = ordinal();
        }

        TrainingMethod(int code) {
            this.code = code;
        }
    }

    public static enum Priority {
        LOW, NORMAL, HIGH
    }

    @Options(lowercase = false, required = true)
    public static enum AnswerPosition {
        NONE(-1), FIRST(0), ANY(1), LAST(2);

        public final int index;

        AnswerPosition(int index) {
            this.index = index;
        }
    }

    public static enum MatchMode {
        NONE, BY_AUDIO, BY_PIC_AUDIO
    }

    @Options(lowercase = true, required = false)
    public static enum PresentationFlags {
        /**
         * MIXED is the union PICTURES|VIDEO = 3, so in an OR it covers both single flags.
         */
        NONE(0), PICTURES(1), VIDEO(2), MIXED(PICTURES.flag | VIDEO.flag);

        public final int flag;

        private PresentationFlags(int flag) {
            this.flag = flag;
        }

        /**
         * {PICTURES, VIDEO} and {MIXED} both give 3, so the int cannot tell them apart.
         */
        public static int toFlags(EnumSet<PresentationFlags> flags) {
            int result = 0;
            for (PresentationFlags flag : flags) {
                result |= flag.flag;
            }
            return result;
        }
    }

    public static enum HintType {
        NONE, WORD, TITLE, AUDIO
    }

    public static enum TriState {
        FALSE, TRUE, BASE
    }

    public static enum RandomMode {
        RANDOM_ONCE, RANDOM, CUSTOM, MIXED, RANDOM_PART
    }

    public static enum PresetScopeOverride {
        NONE, PRESET, SET, GROUP, OVERRIDE_PRESET
    }

    public static enum SyncItem {
        NONE, VERSION, LICENSE, CONTENT_VERSION, CHILD_PROFILE, SETTINGS, PAIRS, Build;
    }

    public static enum PresetLevel {
        NONE, PRESET, PRESET_PROFILE
    }

    public static enum CompletionState {
        NEVER, PARTIALLY, COMPLETE
    }

    public static enum FullMode {
        NONE, FULL
    }

    public static enum ItemType {
        NONE, PRESET, FOLDER, SET, ELEMENT, GROUP, GROUP_ITEM, OVERRIDE, SYSTEM_ITEM, LINK, TAG
    }

    public static enum GameVariant {
        NONE, GAME1, MIRROR
    }

    @Options(lowercase = true, required = false)
    public static enum ProfileRoles {
        NONE(0), READER(1), MATH(2), MUSICIAN(4);

        public final int flag;

        private ProfileRoles(int flag) {
            this.flag = flag;
        }

        public static EnumSet<ProfileRoles> fromFlags(int flags) {
            // NONE is always present and can never match, because its flag is 0. Flags 5 gives
            // {NONE, READER, MUSICIAN}, and toFlags of that set returns 5 again.
            EnumSet<ProfileRoles> types = EnumSet.of(NONE);
            for (ProfileRoles type : ProfileRoles.values()) {
                if ((type.flag & flags) > 0) {
                    types.add(type);
                }
            }
            return types;
        }


        public static int toFlags(EnumSet<ProfileRoles> audioModes) {
            int flags = 0;
            for (ProfileRoles flag : audioModes) {
                flags |= flag.flag;
            }
            return flags;
        }
    }

    public static enum Source {

        BRILLKIDS, OTHER
    }

    @Options(lowercase = false, required = true)
    public static enum Gender {
        NONE(0), MALE(1), FEMALE(2);

        private final int value;

        public int getValue() {
            return value;
        }

        Gender(int v) {
            this.value = v;
        }

        public static Gender fromValue(int v) {
            Gender result = null;
            for (Gender ce : Gender.values()) {
                if (ce.getValue() == v) {
                    result = ce;
                    break;
                }
            }
            // An unknown number such as 7 is logged and mapped to NONE instead of throwing, unlike
            // the other value lookups in this file.
            if (result == null) {
                AppLogger.logInfoMessage(String.format("Wrong gender - %s ", v));
                result = Gender.NONE;
            }
            return result;
        }

        public static String getGenderName(int gender) {
            // Goes through fromValue, so any unlisted int yields "unknown" rather than an
            // exception.
            return nameOf(fromValue(gender));
        }

        public static String nameOf(Gender gender) {
            // A null argument throws NullPointerException at the switch. Every current constant
            // returns inside the switch, so the throw below is reached only if a constant without
            // a case is added.
            switch (gender) {
                case FEMALE:
                    return "female";
                case MALE:
                    return "male";
                case NONE:
                    return "unknown";
            }
            throw new IllegalArgumentException();
        }
    }

    @Options(lowercase = false, required = true)
    public static enum GameFinishReason {
        FINISHED(0),
        FORCE_END(1),  // Принудительное завершение.
        REJECTED(2);   // Отказ от игры.

        private final int value;

        public int getValue() {
            return value;
        }

        GameFinishReason(int v) {
            this.value = v;
        }

        /**
         * Unboxes the Integer, so null throws NullPointerException, and any value other than 0, 1
         * or 2 throws IllegalArgumentException.
         */
        public static GameFinishReason fromValue(Integer v) {
            GameFinishReason result = null;
            for (GameFinishReason ce : GameFinishReason.values()) {
                if (ce.getValue() == v) {
                    result = ce;
                    break;
                }
            }
            if (result == null) {
                throw new IllegalArgumentException("EGameFinishReason - fromInt");
            }

            return result;
        }
    }

    @Options(lowercase = true,required = true)
    public static enum GameInfoStepType {
        NONE(0),
        START_STATUS(1),            // 1 - стартовый статус игры
        QUESTION_STEP_STATUS(2),    // 2 - обычный статус вопроса
        FINISH_STEP_STATUS(4),      // 4 - статус концовки игры
        ANSWER_STEP_STATUS(8),      // 8 - статус ответа на вопрос
        START_MESSAGE(16),          // 16 - сообщения начала игры
        SCORE_STATUS(32),           // 32 - статус очков
        INFO_STATUS(GameInfoStepType.START_STATUS.getValue() | GameInfoStepType.SCORE_STATUS.getValue()); // = 33

        private final int value;

        public int getValue() {
            return value;
        }

        GameInfoStepType(int v) {
            this.value = v;
        }

        /**
         * Matches the exact value, not individual bits: 33 returns INFO_STATUS, but 3
         * (START_STATUS|QUESTION_STEP_STATUS) throws IllegalArgumentException, and null throws
         * NullPointerException on unboxing.
         */
        public static GameInfoStepType fromValue(Integer v) {
            GameInfoStepType result = null;
            for (GameInfoStepType ce : GameInfoStepType.values()) {
                if (ce.getValue() == v) {
                    result = ce;
                    break;
                }
            }
            if (result == null) {
                throw new IllegalArgumentException("EGameInfoStepType - fromInt");
            }

            return result;
        }
    }

    @Options(lowercase = true, required = false)
    public enum ProtectionFlags {
        NONE(0),
        NO_CHANGE(1),
        NO_SAVE(2),
        NO_RENAME(4),
        NO_MOVE(8),
        NO_DELETE(16),
        SYSTEM(32);

        public final int flag;

        private ProtectionFlags(int flag) {
            this.flag = flag;
        }

        public static EnumSet<ProtectionFlags> fromFlags(int flags) {
            // NONE is always included: flags 20 (16|4) yields {NONE, NO_RENAME, NO_DELETE}, and
            // toFlags gives 20 back because NONE adds 0. Bits not assigned to any constant, such
            // as 64, are dropped.
            EnumSet<ProtectionFlags> types = EnumSet.of(NONE);
            for (ProtectionFlags type : ProtectionFlags.values()) {
                if ((type.flag & flags) > 0) {
                    types.add(type);
                }
            }

            return types;
        }

        public static int toFlags(EnumSet<ProtectionFlags> audioModes) {
            int flags = 0;
            for (ProtectionFlags flag : audioModes) {
                flags |= flag.flag;
            }
            return flags;
        }
    }

    @Options(lowercase = true, required = false)
    public static enum PresetScope {
        /**
         * Each scope except NONE has its own bit, so scopes can be combined with OR.
         */
        NONE(0), COURSE(1), PLAYLIST(2), CATEGORY(4), WORD(8), SMART_COURSE(16);
        public final int flag;

        PresetScope(int flag) {
            this.flag = flag;
        }
    }

    @Options(lowercase = true, required = false)
    public static enum AllowFlags {
        /**
         * The single flags are 1, 2 and 4, and ALL ORs them into 7; it can read their flags
         * because they are built before it.
         */
        NONE(0), ALLOW_QUESTION(1), ALLOW_CORRECT_ANSWER(1 << 1), ALLOW_WRONG_ANSWER(1 << 2), ALL(ALLOW_QUESTION.flags | ALLOW_CORRECT_ANSWER.flags | ALLOW_WRONG_ANSWER.flags);

        public final int flags;

        private AllowFlags(int flags) {
            this.flags = flags;
        }
    }

    public static enum AnswerState {
        NONE, QUESTION, CORRECT_ANSWER, WRONG_ANSWER
    }

    public static enum SortOrder {
        RANDOM,
        ASCEND,
        DESCEND
    }

    public enum Direction {
        BELOW, ABOVE
    }

    public enum OrderMode {
        RANDOM, BY_ORDER, RESERVE
    }

    public enum OptimizeTarget {
        SPEED, LATENCY
    }

    public enum ViewRole {
        Teacher(0), Chat(1), Student(2), Settings(3);

        private final int code;

        private ViewRole(int code) {
            this.code = code;
        }
    }

    public enum HomeTab {
        Recommended, FindPal, Discover, FindPalGame,  Favorites, Forward,Lesson
    }
}
