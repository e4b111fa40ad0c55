/*
 * Adds a thumbnail address and a pixel size to the file body. Width and height start at 0 and take
 * any value unchecked, including negatives.
 */
package com.yuntongxun.ecsdk.im;

/**
 * An image message's body, with the thumbnail's address.
 */
public class ECImageMessageBody extends ECFileMessageBody {

    private String thumbnailFileUrl;
    private int width;
    private int height;

    public String getThumbnailFileUrl() {
        return thumbnailFileUrl;
    }

    public void setThumbnailFileUrl(String thumbnailFileUrl) {
        this.thumbnailFileUrl = thumbnailFileUrl;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
