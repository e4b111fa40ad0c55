/*
 * Pairs a group id with a receive rule that starts as NORMAL. setRule stores null too, so getRule
 * may return null.
 */
package com.yuntongxun.ecsdk.im;

/**
 * How the user takes a group's messages.
 */
public class ECGroupOption {

    public enum Rule {
        NORMAL, SILENCE
    }

    private String groupId;
    private Rule rule = Rule.NORMAL;

    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public Rule getRule() { return rule; }
    public void setRule(Rule rule) { this.rule = rule; }
}
