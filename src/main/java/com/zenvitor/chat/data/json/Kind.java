package com.zenvitor.chat.data.json;

public class Kind {

    public final static Kind KIND_0 = new Kind(0);
    public final static Kind KIND_1 = new Kind(1);
    public final static Kind KIND_2 = new Kind(2);
    public final int value;

    /**
     * The constructor is private, so only KIND_0, KIND_1 and KIND_2 exist and == comparison works.
     */
    private Kind(int value) {
        this.value = value;
    }
}
