/*
 * Holds an image message's picture and thumbnail file names; the message id may start null and be
 * set later, while the names are fixed at construction.
 */
package com.quatenor.app.ui.chatting.model;

/**
 * The image of an image message: its picture and thumbnail file names, and whether it is a GIF.
 */
public class ChatImageItem {

    private String msgId;
    private final String fileName;
    private final String thumbFileName;
    /**
     * Public and not set by the constructor, so it stays null until a caller assigns it.
     */
    public String picGif;

    public ChatImageItem(String msgId, String fileName, String thumbFileName) {
        this.msgId = msgId;
        this.fileName = fileName;
        this.thumbFileName = thumbFileName;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getThumbFileName() {
        return thumbFileName;
    }
}
