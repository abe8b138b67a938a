/*
 * Mutable PacketInfo value object. Each interface getter maps to a private field with a different
 * name, as the trailing field comments record: kind backs Dtp, state backs Ver, level backs
 * Channel, priority backs Cmd, url backs MemA, token backs MemB and mode backs Tnid. getData
 * returns key, getMsgId returns time, and getId returns sessionId.
 */
package com.zenvitor.language.android.servers.session;

import com.zenvitor.android.common.servers.packet.PacketInfo;

public class SessionInfo implements PacketInfo {
    private int sessionId;
    /**
     * String fields start as "", so their getters return non-null unless a setter stores null.
     */
    private String key = "";
    private long time;
    private int kind;//dtp
    private int state;//ver
    private int level;//channel
    private int priority;//cmd
    private String url = "";//memA
    private String token = "";//memB
    private int mode;//tnid
    /**
     * Backs getSlot and setSlot, starting at 0.
     */
    private int flags = 0;

    @Override
    public int getId() {
        return sessionId;
    }

    @Override
    public void setId(int value) {
        sessionId = value;
    }

    @Override
    public long getMsgId() {
        return time;
    }

    /**
     * Takes an int although the field and getMsgId are long, so only int-range values can be
     * stored through this setter.
     */
    public void setMsgId(int time) {
        this.time = time;
    }

    @Override
    public String getData() {
        return key;
    }

    public void setData(String key) {
        this.key = key;
    }

    @Override
    public int getDtp() {
        return kind;
    }

    public void setDtp(int kind) {
        this.kind = kind;
    }

    @Override
    public int getVer() {
        return state;
    }

    public void setVer(int state) {
        this.state = state;
    }

    @Override
    public int getChannel() {
        return level;
    }

    public void setChannel(int level) {
        this.level = level;
    }

    @Override
    public int getCmd() {
        return priority;
    }

    public void setCmd(int priority) {
        this.priority = priority;
    }

    @Override
    public String getMemA() {
        return url;
    }

    public void setMemA(String path) {
        this.url = path;
    }

    @Override
    public String getMemB() {
        return token;
    }

    public void setMemB(String token) {
        this.token = token;
    }

    @Override
    public int getTnid() {
        return mode;
    }

    public void setTnid(int mode) {
        this.mode = mode;
    }

    @Override
    public int getSlot() {
        return flags;
    }

    @Override
    public void setSlot(int value) {
        this.flags = value;
    }
}
