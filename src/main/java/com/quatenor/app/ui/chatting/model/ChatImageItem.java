package com.quatenor.app.ui.chatting.model;

/**
 * A picture picked for sending or as an avatar: its file in the app's picture folder.
 */
public class ChatImageItem {

    private final String fileName;

    public ChatImageItem(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
