/*
 * Maps a string code to an int value.
 */
package com.zenvitor.chat.callbacks.codes;

public interface CodeLookup {
    int lookupCode(String code);
}
