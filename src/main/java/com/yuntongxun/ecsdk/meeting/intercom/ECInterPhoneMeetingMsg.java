/*
 * Base intercom meeting message that holds the message type and writes it, as the enum name
 * string, after the parent meeting message's parcel fields. Each subclass writes its own fields
 * after this, so the type sits between the parent data and any subclass data.
 */
package com.yuntongxun.ecsdk.meeting.intercom;

import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.meeting.ECMeetingMsg;

public class ECInterPhoneMeetingMsg extends ECMeetingMsg implements Parcelable {

	private ECInterPhoneMeetingMsgType msgType;

	/**
	 * 获取消息类型
	 */
	public ECInterPhoneMeetingMsgType getMsgType() {
		return msgType;
	}

	protected ECInterPhoneMeetingMsg(Parcel in) {
		super(in);
		// A name that is not in the enum makes valueOf throw IllegalArgumentException.
		msgType = ECInterPhoneMeetingMsgType.valueOf(in.readString());
	}

	public static final Creator<ECInterPhoneMeetingMsg> CREATOR = new Creator<ECInterPhoneMeetingMsg>() {
		@Override
		public ECInterPhoneMeetingMsg createFromParcel(Parcel in) {
			return new ECInterPhoneMeetingMsg(in);
		}

		@Override
		public ECInterPhoneMeetingMsg[] newArray(int size) {
			return new ECInterPhoneMeetingMsg[size];
		}
	};

	protected ECInterPhoneMeetingMsg(ECInterPhoneMeetingMsgType msgType) {
		this.msgType = msgType;
	}

	public enum ECInterPhoneMeetingMsgType {
		OVER,
		INVITE,
		JOIN,
		EXIT,
		CONTROL_MIC,
		RELEASE_MIC,
		CUT
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// A null type is written as OVER, so such a message reads back as OVER rather than null.
		if (msgType != null) {
			dest.writeString(msgType.name());
		} else dest.writeString(ECInterPhoneMeetingMsgType.OVER.name());
	}
}
