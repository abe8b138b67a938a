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

    // The source type ("srtp") a message is sent with: 0 written or made on the device, 1 taken
    // from a phrase book, 2 sent again.
    public final static Kind DEFAULT = KIND_0;
    public final static Kind PLAIN = KIND_0;
    public final static Kind STATUS = KIND_0;
    public final static Kind MEDIA = KIND_0;
    public final static Kind CALL = KIND_0;
    public final static Kind RICH = KIND_1;
    public final static Kind PHRASE = KIND_1;
    public final static Kind OUTGOING = KIND_2;
    public final static Kind RESENT = KIND_2;
}
