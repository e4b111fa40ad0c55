/*
 * Groups the search matches of one chat session for display: the session id, its contact's
 * nickname and image, a count, and the list of matching messages.
 */
package com.quatenor.app.model;

import java.util.ArrayList;

/**
 * The search matches of one chat session: how many, the session's contact and the matches.
 */
public class SimpleSearchTextEntity {

    /**
     * Set on its own, so the class does not keep it equal to the list's size.
     */
    private int count;
    private String sessionId;
    private String nickName;
    private String image;
    /**
     * Held by reference: setList keeps the caller's list and getList returns that same object, so
     * changes on either side show on the other; it is null until set.
     */
    private ArrayList<SearchTextEntity> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ArrayList<SearchTextEntity> getList() {
        return list;
    }

    public void setList(ArrayList<SearchTextEntity> list) {
        this.list = list;
    }
}
