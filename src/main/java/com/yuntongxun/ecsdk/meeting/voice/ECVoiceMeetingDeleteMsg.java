/*
 * Models the request to remove a member from a voice meeting, tagged DELETE; it adds no fields, so
 * parcelling relies entirely on the base class writing and reading its own fields in order.
 */
package com.yuntongxun.ecsdk.meeting.voice;

import android.os.Parcel;

/**
 * 语音会议移除成员请求数据模型
 */
public class ECVoiceMeetingDeleteMsg extends ECVoiceMeetingMsg {
	
	public ECVoiceMeetingDeleteMsg() {
		super(ECVoiceMeetingMsgType.DELETE);
	}
	
	protected ECVoiceMeetingDeleteMsg(Parcel source) {
		super(source);
	}
	
	public static final Creator<ECVoiceMeetingDeleteMsg> CREATOR = new Creator<ECVoiceMeetingDeleteMsg>() {
		@Override
		public ECVoiceMeetingDeleteMsg createFromParcel(Parcel source) {
			return new ECVoiceMeetingDeleteMsg(source);
		}

		@Override
		public ECVoiceMeetingDeleteMsg[] newArray(int size) {
			return new ECVoiceMeetingDeleteMsg[size];
		}
	};
}
