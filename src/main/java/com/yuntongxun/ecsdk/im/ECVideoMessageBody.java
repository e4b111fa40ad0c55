/*
 * Adds a thumbnail address and a pixel size to the file body. Width and height start at 0 and are
 * stored unchecked.
 */
package com.yuntongxun.ecsdk.im;

/**
 * A video message's body, with the thumbnail's address.
 */
public class ECVideoMessageBody extends ECFileMessageBody {

    private String thumbnailUrl;
    private int width;
    private int height;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
