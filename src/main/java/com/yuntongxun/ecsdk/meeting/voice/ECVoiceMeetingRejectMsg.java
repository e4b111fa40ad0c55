/*
 * Notice that a voice meeting invitation was rejected, carrying who rejected and an int code, both
 * appended after the base fields in a Parcel.
 */
package com.yuntongxun.ecsdk.meeting.voice;

import android.os.Parcel;

/**
 * 语音会议拒绝会议邀请数据模型
 */
public class ECVoiceMeetingRejectMsg extends ECVoiceMeetingMsg {
	
	public ECVoiceMeetingRejectMsg() {
		super(ECVoiceMeetingMsgType.REJECT);
	}
	
	protected ECVoiceMeetingRejectMsg(Parcel source) {
		super(source);
		who = source.readString();
		// Read order who then code mirrors writeToParcel; swapping either side would misread the
		// int as string data.
		code = source.readInt();
	}
	
	private String who;
	
	/**
	 * Public as well as exposed through getCode and setCode, so callers may change it directly.
	 */
	public int code;
	

	public String getWho() {
		return who;
	}

	public void setWho(String who) {
		this.who = who;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
	
	public static final Creator<ECVoiceMeetingRejectMsg> CREATOR = new Creator<ECVoiceMeetingRejectMsg>() {
		public ECVoiceMeetingRejectMsg createFromParcel(Parcel source) {
			return new ECVoiceMeetingRejectMsg(source);
		}

		@Override
		public ECVoiceMeetingRejectMsg[] newArray(int size) {
			return new ECVoiceMeetingRejectMsg[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(who);
		dest.writeInt(code);
	}
}
