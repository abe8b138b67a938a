package com.zenvitor.language.android.servers.chat.calls;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Detail types of the call messages (type 128) of a session: 0 ringing, 1 answered, 2, 3 and 4
 * the ends of a call.
 */
public final class CallTypes {

    /**
     * Any of these in a session means it holds a call (its row shows once the call has ended, as
     * CallChatItem states a call by its end).
     */
    public static final List<Integer> CALL_TYPES = Collections.unmodifiableList(Arrays.asList(2, 3, 4));

    /**
     * The end types, in the order their earliest message decides the call state.
     */
    public static final List<Integer> RESULT_TYPES = Collections.unmodifiableList(Arrays.asList(2, 3, 4));

    /**
     * A session holding one of these was answered or has ended, so it is not rung again.
     */
    public static final List<Integer> BLOCKING = Collections.unmodifiableList(Arrays.asList(1, 2, 3, 4));

    private CallTypes() {
    }
}
