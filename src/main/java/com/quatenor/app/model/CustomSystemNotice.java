/*
 * Model for a message holding content, a timestamp, a read flag, an id, title, link, numeric type
 * and image strings, plus a SlideView reference attached at run time. Only the data fields travel
 * through the Parcel. slideView is neither written nor read, so a copy rebuilt from a Parcel has
 * it null until setSlideView is called. The fields are declared below the accessors, which Java
 * allows, and the Parcel constructor and writeToParcel must list the nine parcelled values in the
 * same order.
 */
package com.quatenor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatenor.app.view.SlideView;

public class CustomSystemNotice implements Parcelable {
    /**
     * Public and left out of both the Parcel and toString, so it exists only on the instance it
     * was set on.
     */
    public SlideView slideView;
    private String localImg;//本地图片资源
    public CustomSystemNotice() {
    }

    /**
     * Reads content, date, read flag, localImg, messageId, title, url, type and imgUrl in the
     * order writeToParcel writes them.
     */
    protected CustomSystemNotice(Parcel in) {
        content=in.readString();
        date=in.readLong();
        // The flag travels as one byte; any non-zero byte reads back as true, which matches the 1
        // or 0 written.
        isRead=in.readByte()!=0;
        localImg=in.readString();
        messageId= in.readString();
        title=in.readString();
        url=in.readString();
        type=in.readInt();
        imgUrl=in.readString();
    }

    public SlideView getSlideView() {
        return slideView;
    }

    public void setSlideView(SlideView slideView) {
        this.slideView = slideView;
    }

    public String getLocalImg() {
        return localImg;
    }

    public void setLocalImg(String localImg) {
        this.localImg = localImg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * content : 欢迎使用，我们定制营会还会员服务。（按年有效，总有效时常为3年。到期后，请续费使用你原有的定制营会与会员服务。）
     * date : 1469359196244
     * isRead : false
     * messageId : 0f24acd8bf7f4583ab27576a1f7840c9
     * title : 欢迎使用
     * url :
     */

    private String content;
    private long date;
    private boolean isRead;
    private String messageId;
    private String title;
    private String url;
    private int type;//消息类型
    private String imgUrl;//图片信息


    /**
     * Includes every parcelled field except localImg, and leaves out slideView.
     */
    @Override
    public String toString() {
        return "CustomSystemNotice{" +
                "content='" + content + '\'' +
                ", date=" + date +
                ", isRead=" + isRead +
                ", messageId='" + messageId + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", type=" + type +
                ", imgUrl='" + imgUrl + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeLong(date);
        // The boolean is sent as a byte, 1 for true and 0 for false, to pair with readByte in the
        // constructor.
        dest.writeByte((byte) (isRead ? 1:0));
        dest.writeString(localImg);
        dest.writeString(messageId);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeInt(type);
        dest.writeString(imgUrl);

    }

    public static final Creator<CustomSystemNotice> CREATOR = new Creator<CustomSystemNotice>() {
        @Override
        public CustomSystemNotice createFromParcel(Parcel source) {
            return new CustomSystemNotice(source);
        }

        @Override
        public CustomSystemNotice[] newArray(int size) {
            return new CustomSystemNotice[size];
        }
    };

}
