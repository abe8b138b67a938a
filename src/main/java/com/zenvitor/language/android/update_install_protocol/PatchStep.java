package com.zenvitor.language.android.update_install_protocol;

public interface PatchStep {
    /**
     * PatchTask always passes null here.
     */
    void apply(Object data) throws PatchException;

    /** Get patch protocol version **/
    int getVersion();
}
