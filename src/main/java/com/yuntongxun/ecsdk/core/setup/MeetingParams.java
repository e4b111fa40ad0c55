/*
 * Collects a meeting's settings as plain get/set pairs with no checks, so a caller fills one
 * object and hands it on whole. Unset text fields stay null and numeric fields stay 0. Only
 * autoJoin (true) and mode (FULL_MESH) start with another value.
 */
package com.yuntongxun.ecsdk.core.setup;

/**
 * What a new voice or video meeting is made with.
 */
public class MeetingParams {

    /** The meeting's channel: full mesh, or the non-full-mesh (mobile) channel. */
    public enum Mode {
        FULL_MESH, MOBILE
    }

    private String name;
    private String password;
    /** The account the meeting is kept for. */
    private String account;
    private String topic;
    private String title;
    /**
     * Starts true, so autoJoin is the only flag here that must be cleared rather than set.
     */
    private boolean autoJoin = true;
    private boolean recordEnabled;
    /**
     * Starts as FULL_MESH, but setMode stores whatever it is given, including null, so readers of
     * getMode cannot count on a value.
     */
    private Mode mode = Mode.FULL_MESH;
    /**
     * frameRate and quality are stored exactly as given, with no range check, and a caller that
     * sets neither gets 0 back.
     */
    private int frameRate;
    private int quality;
    /** Seconds the meeting stays after its last member leaves. */
    private int timeout;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isAutoJoin() {
        return autoJoin;
    }

    public void setAutoJoin(boolean autoJoin) {
        this.autoJoin = autoJoin;
    }

    public boolean isRecordEnabled() {
        return recordEnabled;
    }

    public void setRecordEnabled(boolean recordEnabled) {
        this.recordEnabled = recordEnabled;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Takes any int unchanged, including 0 or a negative number.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
