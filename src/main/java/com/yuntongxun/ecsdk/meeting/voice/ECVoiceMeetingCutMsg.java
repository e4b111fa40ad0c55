/*
 * Carries the notice that a voice meeting call was cut; it adds no fields, so only the base
 * message's type, mobile flag and inherited data pass through a Parcel.
 */
package com.yuntongxun.ecsdk.meeting.voice;

import android.os.Parcel;

/**
 * 语音会议中断呼叫通知数据模型
 */
public class ECVoiceMeetingCutMsg extends ECVoiceMeetingMsg {
	
	public ECVoiceMeetingCutMsg() {
		super(ECVoiceMeetingMsgType.CUT);
	}
	
	protected ECVoiceMeetingCutMsg(Parcel source) {
		super(source);
	}
	
	
	public static final Creator<ECVoiceMeetingCutMsg> CREATOR = new Creator<ECVoiceMeetingCutMsg>() {
		@Override
		public ECVoiceMeetingCutMsg createFromParcel(Parcel source) {
			return new ECVoiceMeetingCutMsg(source);
		}

		@Override
		public ECVoiceMeetingCutMsg[] newArray(int size) {
			return new ECVoiceMeetingCutMsg[size];
		}
	};
}
