/*
 * Join or invite notice for a voice meeting, holding the invited accounts, the inviter and
 * speaking options. Its parcel layout is base fields, then whos, inviter and forbid, read back in
 * that same order.
 */
package com.yuntongxun.ecsdk.meeting.voice;

import android.os.Parcel;

import com.yuntongxun.ecsdk.meeting.ECMeetingMsg;

/**
 * 语音会议加入/邀请数据模型
 */
public class ECVoiceMeetingJoinMsg extends ECVoiceMeetingMsg {
	
	public ECVoiceMeetingJoinMsg() {
		super(ECVoiceMeetingMsgType.JOIN);
	}
	
	protected ECVoiceMeetingJoinMsg(Parcel source) {
		super(source);
		whos = source.createStringArray();
		inviter = source.readString();
		// Always builds a ForbidOptions from the parcel, which is why writeToParcel never leaves
		// this slot empty.
		forbid = new ForbidOptions(source);
	}
	
	public static final Creator<ECVoiceMeetingJoinMsg> CREATOR  = new Creator<ECVoiceMeetingJoinMsg>() {
		public ECVoiceMeetingJoinMsg createFromParcel(Parcel source) {
			return new ECVoiceMeetingJoinMsg(source);
		}

		public ECVoiceMeetingJoinMsg[] newArray(int size) {
			return new ECVoiceMeetingJoinMsg[size];
		}
	};
	
	/**
	 * 邀请成员
	 */
	private String[] whos;
	/**
	 * 邀请操作的成员
	 */
	private String inviter;
	/**
	 * 禁言配置参数
	 */
	private ECMeetingMsg.ForbidOptions forbid;
	
	public ForbidOptions getForbid() {
		return forbid;
	}

	public String getInviter() {
		return inviter;
	}

	public String[] getWhos() {
		return whos;
	}

	public void setForbid(ForbidOptions forbid) {
		this.forbid = forbid;
	}

	public void setInviter(String inviter) {
		this.inviter = inviter;
	}

	public void setWhos(String[] whos) {
		this.whos = whos;
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeStringArray(whos);
		dest.writeString(inviter);			
		// A null forbid is replaced by a default instance before writing so the reader finds
		// options data; this also stores the default in the field.
		if(forbid == null) {
			forbid = new ECMeetingMsg.ForbidOptions();
		}
		forbid.writeToParcel(dest, flags);
	}
}
