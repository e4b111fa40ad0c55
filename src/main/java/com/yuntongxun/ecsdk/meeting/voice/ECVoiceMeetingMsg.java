/*
 * Base for every voice meeting message: it records which signal kind a message is and whether it
 * uses a non-FullMesh channel. Subclasses pass their kind to the protected constructor, and when
 * parcelled each writes the inherited ECMeetingMsg data, then this class's type name and mobile
 * flag, then its own fields, reading them back in that exact order.
 */
package com.yuntongxun.ecsdk.meeting.voice;

import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.meeting.ECMeetingMsg;

/**
 * 语音会议所有数据结构父类
 */
@SuppressWarnings("unused")
public class ECVoiceMeetingMsg extends ECMeetingMsg implements
		 Parcelable {
	/** 语音会议信令枚举 */
	public enum ECVoiceMeetingMsgType {
		/**
		 * 数据模型： 参考{@link ECVoiceMeetingJoinMsg}
		 * 参加会议中的所有成员收到此通知 参会人员有更新（该操作可邀请和加入）
		 * 非会议成员接收此通知时表示收到会议邀请；如果邀请中包含自己应在App中弹出会议提醒
		 */
		JOIN,
		/**
		 * 数据模型 参考 {@link ECVoiceMeetingExitMsg}
		 * 语言会议成员退出
		 */
		EXIT,
		/**
		 * 数据模型{@link ECVoiceMeetingDeleteMsg}
		 * 语言会议成员删除。
		 */
		DELETE,
		/**
		 * 数据模型{@link ECVoiceMeetingRemoveMemberMsg}
		 * 会议创建者删除某成员
		 */
		REMOVE_MEMBER,
		/**
		 * 数据模型{@link ECVoiceMeetingMemberForbidOpt}
		 * 是否禁言指定对象
		 */
		SPEAK_OPT,
		/**
		 * 数据模型{@link ECVoiceMeetingRejectMsg}
		 * 拒绝会议邀请
		 */
		REJECT,
		/**
		 * {@link ECVoiceMeetingTransformMemberMsg}
		 * 语言会议从app端来的会议角色更改通知
		 */
		TRANSFORM_STATE,
		/**
		 * 数据模型{@link ECVoiceMeetingCutMsg}
		 * 中断会议呼叫进行进行通知
		 */
		CUT
	}
	
	/**
	 * Set once by the constructor from the subclass; there is no setter.
	 */
	private ECVoiceMeetingMsgType msgType;
	
	/**
	 * 是否为复杂场景通道 -- 即非FullMesh 通道
	 */
	private boolean mobile = false;
	
	protected ECVoiceMeetingMsg(ECVoiceMeetingMsgType msgType ) {
		this.msgType = msgType;
	}
	
	public int describeContents() {
		return 0;
	}
	
	public ECVoiceMeetingMsgType getMsgType() {
		return msgType;
	}

	public boolean isMobile() {
		return mobile;
	}
	/**
	 * 设置是否为复杂场景通道
	 */
	public void setIsMobile(boolean mobile) {
		this.mobile = mobile;
	}
	
	protected ECVoiceMeetingMsg(Parcel source) {
		super(source);
		// The type travels as its enum name; valueOf throws if the string is not one of the
		// constants, so writer and reader must share this enum.
		this.msgType = ECVoiceMeetingMsgType.valueOf(source.readString());
		this.mobile = source.readByte() != 0;
	}

	public static final Creator<ECVoiceMeetingMsg> CREATOR = new Creator<ECVoiceMeetingMsg>() {
		@Override
		public ECVoiceMeetingMsg createFromParcel(Parcel source) {
			return new ECVoiceMeetingMsg(source);
		}

		@Override
		public ECVoiceMeetingMsg[] newArray(int size) {
			return new ECVoiceMeetingMsg[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		if (msgType != null) {
			dest.writeString(msgType.name());
		} else {
			// A null type is written as JOIN so the reader's valueOf always gets a valid name.
			dest.writeString(ECVoiceMeetingMsgType.JOIN.name());
		}
		dest.writeByte((byte) (this.mobile ? 1 : 0));
	}
}
