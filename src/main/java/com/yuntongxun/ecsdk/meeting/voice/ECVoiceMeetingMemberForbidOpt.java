/*
 * Message telling a voice meeting to forbid or allow speech for one member. It stores the member
 * account and a ForbidOptions, written after the base fields in that order and read back the same
 * way.
 */
package com.yuntongxun.ecsdk.meeting.voice;

import android.os.Parcel;

import com.yuntongxun.ecsdk.meeting.ECMeetingMsg;

/**
 * 语音会议禁/解用户发言配置  
 */
public class ECVoiceMeetingMemberForbidOpt extends ECVoiceMeetingMsg {

	public ECVoiceMeetingMemberForbidOpt() {
		super(ECVoiceMeetingMsgType.SPEAK_OPT);
		// Starts with default options so getForbid returns an object unless setForbid later passes
		// null.
		forbid = new ForbidOptions();
	}
	
	protected ECVoiceMeetingMemberForbidOpt(Parcel source) {
		super(source);
		who = source.readString();
		forbid = new ForbidOptions(source);
	}
	
	public static final Creator<ECVoiceMeetingMemberForbidOpt> CREATOR
	 = new Creator<ECVoiceMeetingMemberForbidOpt>() {
		public ECVoiceMeetingMemberForbidOpt createFromParcel(Parcel source) {
			return new ECVoiceMeetingMemberForbidOpt(source);
		}

		public ECVoiceMeetingMemberForbidOpt[] newArray(int size) {
			return new ECVoiceMeetingMemberForbidOpt[size];
		}
	};
	
	/**
	 * 指定成员
	 */
	private String who;
	/**
	 * 禁言配置参数
	 */
	private ECMeetingMsg.ForbidOptions forbid;

	public ECMeetingMsg.ForbidOptions getForbid() {
		return forbid;
	}
	
	/**
	 * 指定成员
	 */
	public String getMember() {
		// Alias for getWho; setMember is the only setter for this field.
		return getWho();
	}
	
	/**
	 * 指定成员
	 */
	public String getWho() {
		return who;
	}

	
	public void setForbid(ECMeetingMsg.ForbidOptions forbid) {
		this.forbid = forbid;
	}

	public void setMember(String member) {
		this.who = member;
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(who);
		// Null options are swapped for a default before writing because the reading constructor
		// always parses a ForbidOptions.
		if(forbid == null) {
			forbid = new ECMeetingMsg.ForbidOptions();
		}
		forbid.writeToParcel(dest, flags);
	}
}
