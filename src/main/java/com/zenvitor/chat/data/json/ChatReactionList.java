package com.zenvitor.chat.data.json;

import java.util.ArrayList;

/**
 * The reactions a chat message can be given, in the order they are offered: 1 grin, 2 thumbs up,
 * 3 two thumbs up, 4 smile, 5 puzzled.
 */
public class ChatReactionList extends ArrayList<Integer> {
    public static final int FIRST = 1;
    public static final int LAST = 5;

    public ChatReactionList() {
        super(LAST - FIRST + 1);
        for (int reaction = FIRST; reaction <= LAST; reaction++)
            add(reaction);
    }
}
