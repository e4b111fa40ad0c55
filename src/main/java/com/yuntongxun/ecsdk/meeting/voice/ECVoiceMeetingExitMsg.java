/*
 * Voice meeting exit notice carrying the accounts that left; it appends that array after the base
 * fields when written to and read from a Parcel.
 */
package com.yuntongxun.ecsdk.meeting.voice;

import android.os.Parcel;

/**
 * 语音会议退出数据模型
 */
public class ECVoiceMeetingExitMsg extends ECVoiceMeetingMsg {
	
	protected ECVoiceMeetingExitMsg(Parcel source) {
		super(source);
		// Must be read right after super(source), matching the order writeToParcel uses; a null
		// array written there comes back as null.
		whos = source.createStringArray();
	}
	
	public ECVoiceMeetingExitMsg() {
		super(ECVoiceMeetingMsgType.EXIT);
	}

	public static final Creator<ECVoiceMeetingExitMsg> CREATOR  = new Creator<ECVoiceMeetingExitMsg>() {
		public ECVoiceMeetingExitMsg createFromParcel(Parcel source) {
			return new ECVoiceMeetingExitMsg(source);
		}
	
		public ECVoiceMeetingExitMsg[] newArray(int size) {
			return new ECVoiceMeetingExitMsg[size];
		}
	};
	
	/**
	 * 语音呼叫会议离开成员
	 */
	private String[] whos;
	
	public String[] getWhos() {
		return whos;
	}

	
	public void setWhos(String[] whos) {
		this.whos = whos;
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeStringArray(whos);
	}
	
}
