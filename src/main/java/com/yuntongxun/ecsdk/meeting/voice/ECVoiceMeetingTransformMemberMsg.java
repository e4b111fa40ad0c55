/*
 * Role change notice for a voice meeting member sent from the app side. It holds the operation
 * time, app-side member type, server-side conference role and the acting account, all kept as
 * plain strings.
 */
package com.yuntongxun.ecsdk.meeting.voice;

import android.os.Parcel;

/**
 * 语音会议从app端来的会议角色更改通知
 */
public class ECVoiceMeetingTransformMemberMsg extends ECVoiceMeetingMsg {
	
	public ECVoiceMeetingTransformMemberMsg() {
		super(ECVoiceMeetingMsgType.TRANSFORM_STATE);
	}
	
	protected ECVoiceMeetingTransformMemberMsg(Parcel source) {
		super(source);
		// Fields are read in the order userdate, mem_type, confRole, who, which must match
		// writeToParcel; adding a field means appending it at the same position on both sides.
		userdate = source.readString();
		mem_type = source.readString();
		confRole = source.readString();
		who = source.readString();
	}

	public static final Creator<ECVoiceMeetingTransformMemberMsg> CREATOR
	 = new Creator<ECVoiceMeetingTransformMemberMsg>() {
		public ECVoiceMeetingTransformMemberMsg createFromParcel(Parcel source) {
			return new ECVoiceMeetingTransformMemberMsg(source);
		}

		public ECVoiceMeetingTransformMemberMsg[] newArray(int size) {
			return new ECVoiceMeetingTransformMemberMsg[size];
		}
	};
	
	/**
	 * 操作时间
	 */
	private String userdate;
	/**
	 * app端成员的角色定义
	 */
	private String mem_type;
	/**
	 * **服务端成员角色定义* 仅做成员---member 助理员---viceAdmin 管理员---admin*****
	 */
	private String confRole;
	/**
	 * 操作成员的账号
	 */
	private String who;
	
	
	public String getConfRole() {
		return confRole;
	}


	public String getMem_type() {
		return mem_type;
	}


	public String getUserdate() {
		return userdate;
	}

	public String getWho() {
		return who;
	}

	
	/**
	 * Stores any string without checking it against the member, viceAdmin or admin roles named on
	 * the field.
	 */
	public void setConfRole(String confRole) {
		this.confRole = confRole;
	}

	
	public void setMem_type(String mem_type) {
		this.mem_type = mem_type;
	}


	public void setUserdate(String userdate) {
		this.userdate = userdate;
	}


	public void setWho(String who) {
		this.who = who;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(userdate);
		dest.writeString(mem_type);
		dest.writeString(confRole);
		dest.writeString(who);
	}

	
	
}
