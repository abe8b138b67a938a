/*
 * Push text notification whose text is fixed at construction; the dlink value stays null until
 * setDlink, which returns this so it can be chained.
 */
package com.zenvitor.language.android.servers.push;

class TextNotification implements ITextNotification {
    private final String _text;
    private String _dlink;

    TextNotification(String text) {
        _text = text;
    }
    TextNotification setDlink(String dlink){
        _dlink = dlink;
        return this;
    }

    @Override
    public String getDlink() {
        return _dlink;
    }

    @Override
    public String getText() {
        return _text;
    }
}
