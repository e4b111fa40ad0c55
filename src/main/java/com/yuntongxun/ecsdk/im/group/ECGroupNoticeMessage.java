package com.yuntongxun.ecsdk.im.group;

/**
 * A notice from a group (a member joined, left, ...); its kinds come with the group work.
 */
public class ECGroupNoticeMessage {
}
