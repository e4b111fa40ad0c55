/*
 * Keeps local group-member rows in step with a group HTTP server (GroupHttpClient) and the SDK's
 * ECGroupManager, and tells one registered GroupMemberCallback when a group's members may have
 * changed. A lazily created singleton holds the manager and the callback. Each public static
 * method first re-reads the manager from ClientManager. Removal asks the HTTP server first and
 * calls the SDK only when the reply's JSON code is 200; the local row is marked removed only
 * inside the SDK listener. Syncing compares server member names with local ones, and forced
 * invites copy the invited contacts into the member table.
 */
package com.quatenor.app.ui.group;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatenor.app.R;
import com.quatenor.app.common.utils.LogUtil;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.db.GroupDao;
import com.quatenor.app.db.GroupMemberSqlManager;
import com.quatenor.app.model.MyGroupMember;
import com.quatenor.app.model.GroupAndMember;
import com.quatenor.app.ui.ClientManager;
import com.quatenor.app.ui.contact.ECContacts;
import com.quatenor.app.util.GroupConverter;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.SdkErrorCode;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组成员服务类
 */
public class GroupMemberService {

    public static final String TAG = "GroupMemberService";

    /**
     * Created by the first getInstance call and reused afterwards; every static method reaches its
     * state through getInstance().
     */
    private static GroupMemberService instance;
    /**
     * Overwritten by each successful FORCE_PULL invite with the local contacts looked up for the
     * accounts the SDK reports as invited.
     */
    private static ArrayList<ECContacts> inviteContacts;

    /**
     * Receives the id of a group after a sync, removal or invite finishes, on success and on
     * failure alike, so the UI can reload that group's members.
     */
    public interface GroupMemberCallback {
        void onGroupChanged(String groupId);
    }

    /**
     * Only one listener is held; setCallback replaces it, and null stops notifications because
     * notifyGroupChanged checks for null.
     */
    private GroupMemberCallback callback;
    /**
     * May be null when the SDK is not ready; refreshManager re-reads it from ClientManager before
     * each operation so the current instance is used.
     */
    private ECGroupManager groupManager;

    private GroupMemberService() {
        groupManager = ClientManager.getGroupManager();
    }

    public static GroupMemberService getInstance() {
        if (instance == null) {
            instance = new GroupMemberService();
        }
        return instance;
    }

    public static void setCallback(GroupMemberCallback callback) {
        getInstance().callback = callback;
    }


    /**
     * 同步群组成员
     */
    public static void syncGroupMembers(final String groupId) {
        // The member list itself comes from the HTTP server, but the method still gives up, with
        // no request and no notification, while no SDK manager is available.
        refreshManager();
        if (getInstance().groupManager == null) {
            return;
        }
        // The reply is expected to be a JSON object with an integer "code" and, on code 200, a
        // "data" array of member entries.
        GroupHttpClient.getInstance().queryGroupMembers(groupId, new GroupHttpClient.GroupCreateCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "success: " + result);
                try {
                    JSONObject joResult = new JSONObject(result);
                    int code = joResult.getInt("code");
                    if (code == 200) {
                        JSONArray data = joResult.getJSONArray("data");
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds GroupMemEntity objects rather than maps.
                        Type type = new TypeToken<ArrayList<GroupAndMember.GroupMemEntity>>() {
                        }.getType();
                        ArrayList<GroupAndMember.GroupMemEntity> members = new Gson().fromJson(data.toString(), type);
                        // An absent or empty list means the server reports no members, so the else
                        // branch deletes every local member row of this group.
                        if (members != null && !members.isEmpty()) {
                            ArrayList<MyGroupMember> ecGroupMembers = GroupConverter.toGroupMembers(members, groupId);
                            LogUtil.d(TAG, "[synsGroupMember] members size :" + ecGroupMembers.size());
                            // Member names act as the key that matches local rows to server
                            // entries.
                            ArrayList<String> localMembers = GroupMemberSqlManager.getCurrentMemberNames(groupId);
                            ArrayList<String> serverMembers = new ArrayList<String>();
                            for (int i = 0; i < ecGroupMembers.size(); i++) {
                                // The role of each server member is written before the stale local
                                // rows are marked and before the insert.
                                serverMembers.add(ecGroupMembers.get(i).getName());
                                //updata member role
                                GroupMemberSqlManager.updateMemberRole(groupId, ecGroupMembers.get(i).getName(), ecGroupMembers.get(i).getRole());
                            }
                            // 本地存在而服务器不存在的成员从本地移除
                            if (localMembers != null && !localMembers.isEmpty()) {
                                // contains is a linear scan of the server list; for example local
                                // [a, b, c] against server [a, c] marks only b as removed.
                                for (String member : localMembers) {
                                    if (!serverMembers.contains(member)) {
                                        GroupMemberSqlManager.markMemberRemoved(groupId, member);
                                    }
                                }
                            }

                            // The insert runs after the removal marking and covers every member
                            // the server returned.
                            GroupMemberSqlManager.insertMembers(ecGroupMembers);
                        } else {
                            GroupMemberSqlManager.deleteGroupMembers(groupId);
                        }
                        // Reached for both the non-empty and the empty server list; a code other
                        // than 200 or a JSON parse failure goes to onError instead.
                        getInstance().notifyGroupChanged(groupId);
                    } else {
                        onError(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(null);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });

    }

    /**
     * 删除群组成员
     */
    public static void removeGroupMember(String groupId, String account) {
        refreshManager();
        GroupHttpClient.getInstance().removeGroupMember(groupId, account, new GroupHttpClient.GroupCreateCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject joResult = new JSONObject(result);
                    int code = joResult.getInt("code");
                    if (code == 200) {
                        // The SDK deletion runs only after the HTTP server accepts the removal
                        // with code 200.
                        getInstance().groupManager.deleteGroupMember(groupId, account, new ECGroupManager.OnDeleteGroupMembersListener() {
                            @Override
                            public void onDeleteGroupMembersComplete(ECError error, String groupId, String member) {
                                if (getInstance().isSuccess(error)) {
                                    // groupId and member are passed back by the SDK listener. The local
                                    // row changes only when the SDK reports success.
                                    GroupMemberSqlManager.markMemberRemoved(groupId, member);
                                } else {
                                    ToastUtil.show("移除成员失败");
                                }
                                // Called after both SDK outcomes so the member list is redrawn
                                // either way.
                                getInstance().notifyGroupChanged(groupId);
                            }
                        });
                    } else {
                        onError(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(null);
                }
            }

            @Override
            public void onError(Exception e) {
                // Covers both a transport failure and a non-200 or unparsable reply, because
                // onSuccess routes those here with onError(null).
                ToastUtil.show("移除成员失败");
                getInstance().notifyGroupChanged(groupId);
            }
        });
    }


    /**
     * 邀请/直接加入群组
     */
    public static void inviteMembers(final String groupId, String reason, final ECGroupManager.InvitationMode mode, ArrayList<ECContacts> members) {
        refreshManager();
        inviteMembersWithListener(groupId, reason, mode, members, new ECGroupManager.OnInviteJoinGroupListener() {
            @Override
            public void onInviteJoinGroupComplete(ECError error, String groupId, String[] users) {
                // FORCE_PULL adds the accounts directly, so local rows are written now; in any
                // other mode the invitees must still reply, so only a toast is shown.
                if (getInstance().isSuccess(error)) {
                    if (mode == ECGroupManager.InvitationMode.FORCE_PULL) {
                        // Builds a quoted SQL list, doubling each single quote; for example users
                        // ["a", "o'b"] gives ('a','o''b').
                        StringBuffer key = new StringBuffer();
                        key.append("(");
                        for (int i = 0; i < users.length; i++) {
                            key.append("'").append(users[i].replace("'", "''")).append("'");
                            if (i != users.length - 1) {
                                key.append(",");
                            }
                        }
                        key.append(")");

                        inviteContacts = ContactSqlManager.getContactsByNames(key.toString());

                        // Only accounts that matched a local contact can be saved here, since the
                        // rows come from that contact lookup.
                        GroupMemberSqlManager.saveContactsAsMembers(groupId, inviteContacts);

                        // Passes the number of accounts the SDK reported as invited, not the
                        // number of contacts found locally.
                        GroupDao.updateMemberCount(groupId, users.length);
                    } else {
                        ToastUtil.show(R.string.invite_wating_replay);
                    }
                } else {
                    ToastUtil.show("邀请成员失败");
                }
                // Notified after success and failure alike.
                getInstance().notifyGroupChanged(groupId);
            }
        });
    }

    /**
     * 邀请/直接加入群组
     */
    public static void inviteMembersWithListener(final String groupId, String reason, final ECGroupManager.InvitationMode mode, ArrayList<ECContacts> members, ECGroupManager.OnInviteJoinGroupListener onInviteJoinGroupListener) {
        refreshManager();
        // Turns the contacts into account strings; this method writes nothing locally, so any
        // local update depends on the listener the caller passes.
        final String[] users = GroupConverter.toAccounts(members);
        getInstance().groupManager.inviteJoinGroup(groupId, reason, users, mode, onInviteJoinGroupListener);
    }

    /**
     * Dereferences error, so the SDK listener must supply one; only REQUEST_SUCCESS counts as
     * success.
     */
    private boolean isSuccess(ECError error) {
        if (error.errorCode == SdkErrorCode.REQUEST_SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * Public so callers can re-read the SDK manager before using the singleton directly.
     */
    public static void refreshManager() {
        getInstance().groupManager = ClientManager.getGroupManager();
    }

    /**
     * Every notification in this class goes through here, so a null callback silently drops them.
     */
    private void notifyGroupChanged(String groupId) {
        if (getInstance().callback != null) {
            getInstance().callback.onGroupChanged(groupId);
        }
    }
}
