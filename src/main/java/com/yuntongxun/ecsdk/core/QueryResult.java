/*
 * Holds one meeting's member query result: a meeting type fixed at creation, and a raw list that
 * setItems fills in afterwards.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECMeetingManager;

import java.util.List;

/**
 * A meeting's member list as the service reports it, with the meeting's type.
 */
public class QueryResult {

    private final ECMeetingManager.ECMeetingType type;
    private List items;

    private QueryResult(ECMeetingManager.ECMeetingType type) {
        this.type = type;
    }

    /** @return an empty result for the type, or null without a type */
    public static QueryResult forType(ECMeetingManager.ECMeetingType type) {
        // A null type yields null rather than a result, so callers must check the result before
        // setting items on it.
        return type == null ? null : new QueryResult(type);
    }

    public ECMeetingManager.ECMeetingType getType() {
        return type;
    }

    /**
     * Stays null until setItems is called.
     */
    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }
}
