/*
 * Base for the image, video, voice and preview bodies in this package. It holds the file's name,
 * extension, local and remote addresses, two sizes, and compression and download flags. Every
 * setter stores its value unchecked: numbers start at 0, flags at false and text at null.
 */
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

/**
 * A file message's body: the file on the device (local URL) and on the file server (remote URL).
 */
public class ECFileMessageBody extends ECMessageBody {

    private String fileName;
    private String fileExt;
    private String localUrl;
    private String remoteUrl;
    /**
     * length and originFileLength are set separately, and nothing here keeps them equal or in any
     * order.
     */
    private long length;
    private long originFileLength;
    private boolean isCompress;
    private boolean downloaded;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setOriginFileLength(long originFileLength) {
        this.originFileLength = originFileLength;
    }

    public void setIsCompress(boolean isCompress) {
        this.isCompress = isCompress;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
