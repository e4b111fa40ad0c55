/*
 * Lets one process deliver group-event callbacks to another over Android Binder. The sending side
 * calls a method on GroupServiceCallbackProxy, which packs the arguments into a Parcel and sends a
 * one-way transaction tagged with a numeric code. The receiving side extends
 * GroupServiceCallbackStub, whose onTransact reads the Parcel and calls the matching abstract
 * method. Every message starts with the interface descriptor, then two ints, reason and errorCode,
 * then an optional payload. Each code from 1 to 20 must name the same method on both sides, and
 * fields must be read in the order they were written.
 */
package com.yuntongxun.ecsdk.core.groupcallback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;

import java.util.List;

/**
 * Every method carries a reason and an errorCode int and returns nothing; calls arriving through
 * the stub run on a Binder thread of the receiving process, while calls on a same-process object
 * obtained from asInterface run directly on the caller's thread.
 */
public interface GroupServiceCallback extends IInterface {
    /**
     * Receiving side: a subclass supplies the callback bodies, and Binder hands each incoming
     * transaction to onTransact below, which decodes it and calls the right method.
     */
    public static abstract class GroupServiceCallbackStub extends Binder implements GroupServiceCallback {
        /**
         * Sending side: wraps a remote IBinder and turns each interface call into a Parcel plus a
         * transact call, so the caller never handles Parcels itself.
         */
        private static final class GroupServiceCallbackProxy implements GroupServiceCallback {
            /**
             * The binder every transaction from this proxy is sent to; asBinder hands back this
             * same object.
             */
            private IBinder remote;

            GroupServiceCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onGroupAccessResult(int reason, int errorCode) throws RemoteException {
                // Parcels come from a shared pool, so the finally block recycles this one even
                // when transact throws RemoteException; using _data after recycle would be
                // invalid.
                Parcel _data = Parcel.obtain();
                try {
                    // This token must equal the descriptor checked by enforceInterface in
                    // onTransact; if it differs, the receiver rejects the transaction instead of
                    // misreading the fields.
                    _data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    _data.writeInt(reason);
                    _data.writeInt(errorCode);
                    // Code 10 must stay paired with case 10 in onTransact; FLAG_ONEWAY with a null
                    // reply means transact returns without waiting, so exceptions thrown by the
                    // receiver's callback are not reported back here.
                    this.remote.transact(10, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onGroupDismissed(int reason, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    _data.writeInt(reason);
                    _data.writeInt(errorCode);
                    // Code 18 is decoded by case 18, which calls onGroupDismissed; the codes do
                    // not follow the alphabetical order of the methods, so check the switch when
                    // adding one.
                    this.remote.transact(18, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onGroupFlagChanged(int reason, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    _data.writeInt(reason);
                    _data.writeInt(errorCode);
                    // Code 9 pairs with case 9 (onGroupFlagChanged); the body is the same as the
                    // other two-int callbacks and differs only in this code.
                    this.remote.transact(9, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onGroupIdNotified(int reason, int errorCode, String groupId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    _data.writeInt(reason);
                    _data.writeInt(errorCode);
                    // writeString accepts null, and readString on the receiving side gives null
                    // back, so a missing groupId arrives as null rather than as an empty string.
                    _data.writeString(groupId);
                    this.remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onGroupInfoChanged(int reason, int errorCode, ECGroup group) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    _data.writeInt(reason);
                    _data.writeInt(errorCode);
                    // A presence flag goes before the object so the reader knows whether to
                    // unparcel one; for a null group the Parcel holds just the token and three
                    // ints, reason, errorCode, 0.
                    if (group != null) {
                        _data.writeInt(1);
                        // The flags argument 0 means the object is written as an ordinary
                        // argument, not as a return value; its fields follow the flag directly and
                        // must be read back by ECGroup.CREATOR.
                        group.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Code 3 pairs with case 3, the only case that reads an ECGroup, and it reads
                    // the presence flag before deciding to call CREATOR.
                    this.remote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onGroupInvited(int reason, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    _data.writeInt(reason);
                    _data.writeInt(errorCode);
                    this.remote.transact(17, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onGroupJoined(int reason, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    _data.writeInt(reason);
                    _data.writeInt(errorCode);
                    this.remote.transact(12, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onGroupKicked(int reason, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    _data.writeInt(reason);
                    _data.writeInt(errorCode);
                    this.remote.transact(16, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onGroupListLoaded(int reason, int errorCode, List<ECGroup> groupList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    _data.writeInt(reason);
                    _data.writeInt(errorCode);
                    // writeTypedList writes the element count and then each element, and a null
                    // list is written as count -1; createTypedArrayList on the receiver turns -1
                    // back into null and 0 into an empty list.
                    _data.writeTypedList(groupList);
                    this.remote.transact(5, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onGroupListQueried(int reason, int errorCode, List<ECGroup> groupList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    _data.writeInt(reason);
                    _data.writeInt(errorCode);
                    // Code 7 goes with onGroupListQueried while code 6 goes with
                    // onGroupListUpdated, so the three list methods with identical signatures are
                    // told apart only by these numbers.
                    _data.writeTypedList(groupList);
                    this.remote.transact(7, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onGroupListUpdated(int reason, int errorCode, List<ECGroup> groupList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    _data.writeInt(reason);
                    _data.writeInt(errorCode);
                    // Code 6 pairs with case 6; swapping it with 5 or 7 would still decode cleanly
                    // but call the wrong list callback.
                    _data.writeTypedList(groupList);
                    this.remote.transact(6, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onGroupMemberChanged(int reason, int errorCode, ECGroupMember member) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    _data.writeInt(reason);
                    _data.writeInt(errorCode);
                    // Same presence-flag scheme as onGroupInfoChanged: 1 followed by the member's
                    // fields, or a single 0 when member is null.
                    if (member != null) {
                        _data.writeInt(1);
                        member.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(13, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onGroupMembersLoaded(int reason, int errorCode, List<ECGroupMember> memberList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    _data.writeInt(reason);
                    _data.writeInt(errorCode);
                    // Members are written as a typed list of ECGroupMember; case 14 must read it
                    // with ECGroupMember.CREATOR, since reading with ECGroup.CREATOR would misread
                    // the bytes.
                    _data.writeTypedList(memberList);
                    this.remote.transact(14, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onGroupNoticeChanged(int reason, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    _data.writeInt(reason);
                    _data.writeInt(errorCode);
                    // Codes 19 and 20 are the highest in use; a new callback needs a code not yet
                    // taken in onTransact and not equal to the framework's reserved transaction
                    // codes.
                    this.remote.transact(19, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onGroupOperationResult(int reason, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    _data.writeInt(reason);
                    _data.writeInt(errorCode);
                    // Code 2 pairs with case 2, which reads exactly two ints after the token,
                    // matching the two writes here.
                    this.remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onGroupQuit(int reason, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    _data.writeInt(reason);
                    _data.writeInt(errorCode);
                    this.remote.transact(15, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onGroupRemoved(int reason, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    _data.writeInt(reason);
                    _data.writeInt(errorCode);
                    this.remote.transact(11, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onGroupSettingChanged(int reason, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    _data.writeInt(reason);
                    _data.writeInt(errorCode);
                    this.remote.transact(20, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onGroupStateResult(int reason, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    _data.writeInt(reason);
                    _data.writeInt(errorCode);
                    // Code 4 pairs with case 4, which calls onGroupStateResult.
                    this.remote.transact(4, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onGroupStatusChanged(int reason, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    _data.writeInt(reason);
                    _data.writeInt(errorCode);
                    // Code 8 pairs with case 8, which calls onGroupStatusChanged.
                    this.remote.transact(8, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Registering this object under the descriptor lets queryLocalInterface in the same
         * process return it, so asInterface can skip Parcels entirely for local callers.
         */
        public GroupServiceCallbackStub() {
            attachInterface(this, "com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
        }

        /**
         * Returns null for a null binder, the stub itself when the binder lives in this process,
         * and a new proxy otherwise.
         */
        public static GroupServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
            // The instanceof test guards against a local object registered under this descriptor
            // but of another type; in that case the binder is treated as remote and wrapped in a
            // proxy.
            if (iin == null || !(iin instanceof GroupServiceCallback)) {
                return new GroupServiceCallbackProxy(obj);
            }
            // Calls on this local object run directly on the caller's thread with no Parcel copy,
            // so the argument objects are the caller's own instances.
            return (GroupServiceCallback) iin;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder, so it is what gets passed across processes for the
            // other side to wrap in a proxy.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Declared before the switch and used only by case 3; it stays null unless the
            // presence flag read there is nonzero.
            ECGroup group = null;
            switch (code) {
                case 1:
                    // enforceInterface consumes the token written first by the proxy and rejects a
                    // mismatched descriptor, so it must run before any argument is read.
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    // Java evaluates arguments left to right, so the reads happen in the order
                    // reason, errorCode, groupId, matching the order the proxy wrote them.
                    onGroupIdNotified(data.readInt(), data.readInt(), data.readString());
                    return true;
                case 2:
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    onGroupOperationResult(data.readInt(), data.readInt());
                    return true;
                case 3:
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    // Reason and errorCode are read into locals first because the flag and the
                    // optional group follow them in the Parcel and must be read after.
                    int groupReason = data.readInt();
                    int groupErrorCode = data.readInt();
                    // A zero flag means the sender passed null, so group stays null and nothing
                    // more is read; any nonzero value leads to unparcelling an ECGroup.
                    if (data.readInt() != 0) {
                        group = ECGroup.CREATOR.createFromParcel(data);
                    }
                    onGroupInfoChanged(groupReason, groupErrorCode, group);
                    return true;
                case 4:
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    onGroupStateResult(data.readInt(), data.readInt());
                    return true;
                case 5:
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    // createTypedArrayList returns null when the sender wrote a null list, so
                    // implementations of the list callbacks have to handle a null argument.
                    onGroupListLoaded(data.readInt(), data.readInt(), data.createTypedArrayList(ECGroup.CREATOR));
                    return true;
                case 6:
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    onGroupListUpdated(data.readInt(), data.readInt(), data.createTypedArrayList(ECGroup.CREATOR));
                    return true;
                case 7:
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    onGroupListQueried(data.readInt(), data.readInt(), data.createTypedArrayList(ECGroup.CREATOR));
                    return true;
                case 8:
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    onGroupStatusChanged(data.readInt(), data.readInt());
                    return true;
                case 9:
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    onGroupFlagChanged(data.readInt(), data.readInt());
                    return true;
                case 10:
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    onGroupAccessResult(data.readInt(), data.readInt());
                    return true;
                case 11:
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    onGroupRemoved(data.readInt(), data.readInt());
                    return true;
                case 12:
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    onGroupJoined(data.readInt(), data.readInt());
                    return true;
                case 13:
                    // Declared inside case 13 because it is the only case that reads an
                    // ECGroupMember; it stays null when the flag read below is 0.
                    ECGroupMember member = null;
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    int memberReason = data.readInt();
                    int memberErrorCode = data.readInt();
                    // Same presence-flag check as case 3, here for an ECGroupMember; the flag must
                    // be read after errorCode because that is where the proxy wrote it.
                    if (data.readInt() != 0) {
                        member = ECGroupMember.CREATOR.createFromParcel(data);
                    }
                    onGroupMemberChanged(memberReason, memberErrorCode, member);
                    return true;
                case 14:
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    // A null member list sent by the proxy arrives as null here, following the
                    // same count rule as the ECGroup lists.
                    onGroupMembersLoaded(data.readInt(), data.readInt(), data.createTypedArrayList(ECGroupMember.CREATOR));
                    return true;
                case 15:
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    onGroupQuit(data.readInt(), data.readInt());
                    return true;
                case 16:
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    onGroupKicked(data.readInt(), data.readInt());
                    return true;
                case 17:
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    onGroupInvited(data.readInt(), data.readInt());
                    return true;
                case 18:
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    onGroupDismissed(data.readInt(), data.readInt());
                    return true;
                case 19:
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    onGroupNoticeChanged(data.readInt(), data.readInt());
                    return true;
                case 20:
                    data.enforceInterface("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    onGroupSettingChanged(data.readInt(), data.readInt());
                    return true;
                // interface descriptor query
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.yuntongxun.ecsdk.core.service.IGroupServiceCallback");
                    return true;
                default:
                    // Codes not listed here fall through to Binder's default handling, which
                    // returns false for codes it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * One-way from the caller's point of view when it goes through the proxy: the call returns
     * before the receiver has run, so no result or receiver exception reaches the caller.
     */
    void onGroupAccessResult(int reason, int errorCode) throws RemoteException;

    void onGroupDismissed(int reason, int errorCode) throws RemoteException;

    void onGroupFlagChanged(int reason, int errorCode) throws RemoteException;

    /**
     * groupId may be null when the sender passed null, since the String travels through
     * writeString and readString unchanged.
     */
    void onGroupIdNotified(int reason, int errorCode, String groupId) throws RemoteException;

    /**
     * group is null when the sender passed null, because of the presence flag.
     */
    void onGroupInfoChanged(int reason, int errorCode, ECGroup group) throws RemoteException;

    void onGroupInvited(int reason, int errorCode) throws RemoteException;

    void onGroupJoined(int reason, int errorCode) throws RemoteException;

    void onGroupKicked(int reason, int errorCode) throws RemoteException;

    /**
     * groupList is null when the sender passed a null list.
     */
    void onGroupListLoaded(int reason, int errorCode, List<ECGroup> groupList) throws RemoteException;

    /**
     * groupList is null when the sender passed a null list, and empty when it passed an empty one.
     */
    void onGroupListQueried(int reason, int errorCode, List<ECGroup> groupList) throws RemoteException;

    /**
     * Same null and empty rules as onGroupListQueried; only the transaction code differs.
     */
    void onGroupListUpdated(int reason, int errorCode, List<ECGroup> groupList) throws RemoteException;

    /**
     * member is null when the sender passed null, because of the presence flag.
     */
    void onGroupMemberChanged(int reason, int errorCode, ECGroupMember member) throws RemoteException;

    /**
     * memberList is null when the sender passed a null list, because writeTypedList and
     * createTypedArrayList carry the null through.
     */
    void onGroupMembersLoaded(int reason, int errorCode, List<ECGroupMember> memberList) throws RemoteException;

    void onGroupNoticeChanged(int reason, int errorCode) throws RemoteException;

    /**
     * Called through code 2; like the other two-int callbacks it carries nothing but reason and
     * errorCode.
     */
    void onGroupOperationResult(int reason, int errorCode) throws RemoteException;

    void onGroupQuit(int reason, int errorCode) throws RemoteException;

    void onGroupRemoved(int reason, int errorCode) throws RemoteException;

    void onGroupSettingChanged(int reason, int errorCode) throws RemoteException;

    void onGroupStateResult(int reason, int errorCode) throws RemoteException;

    /**
     * Called through code 8; implementations run on a Binder thread when the call arrives from
     * another process, so work that touches the UI has to be posted to the main thread.
     */
    void onGroupStatusChanged(int reason, int errorCode) throws RemoteException;
}
