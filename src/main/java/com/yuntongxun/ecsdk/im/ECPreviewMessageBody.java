/*
 * Adds a page title, description, address and thumbnail address to the inherited file fields, all
 * stored by setters without checks. Its thumbnailFileUrl is its own field, separate from the one
 * in ECImageMessageBody.
 */
package com.yuntongxun.ecsdk.im;

/**
 * A link preview's body: the page's title, description and address, with its picture as the file.
 */
public class ECPreviewMessageBody extends ECFileMessageBody {

    private String thumbnailFileUrl;
    private String title;
    private String descContent;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescContent(String descContent) {
        this.descContent = descContent;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setThumbnailFileUrl(String thumbnailFileUrl) {
        this.thumbnailFileUrl = thumbnailFileUrl;
    }
}
