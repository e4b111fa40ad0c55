/*
 * Message for a meeting creator removing one member from a voice meeting; it adds the member
 * account, written after the base fields and read back in the same place.
 */
package com.yuntongxun.ecsdk.meeting.voice;

import android.os.Parcel;

/**
 * 语音会议移除成员请求数据模型
 */
public class ECVoiceMeetingRemoveMemberMsg extends ECVoiceMeetingMsg {
	
	public ECVoiceMeetingRemoveMemberMsg() {
		super(ECVoiceMeetingMsgType.REMOVE_MEMBER);
	}
	
	protected ECVoiceMeetingRemoveMemberMsg(Parcel source) {
		super(source);
		// Only one extra string follows the base data, so this read must stay last, mirroring
		// writeToParcel.
		who = source.readString();
	}

	public static final Creator<ECVoiceMeetingRemoveMemberMsg> CREATOR  
	  = new Creator<ECVoiceMeetingRemoveMemberMsg>() {	
		  
		public ECVoiceMeetingRemoveMemberMsg createFromParcel(Parcel source) {
			return new ECVoiceMeetingRemoveMemberMsg(source);
		}
		
		public ECVoiceMeetingRemoveMemberMsg[] newArray(int size) {
			return new ECVoiceMeetingRemoveMemberMsg[size];
		}
	};
	
	/**
	 * 成员账号
	 */
	private String who;

	public String getWho() {
		return who;
	}

	public void setWho(String who) {
		this.who = who;
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);	
		dest.writeString(who);
	}
	
}
