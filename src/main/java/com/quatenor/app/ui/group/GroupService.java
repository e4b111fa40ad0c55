/*
 * Coordinates group operations among an HTTP group server (GroupHttpClient), the SDK's
 * ECGroupManager and the local stores for groups, members, notices and messages. Several writes
 * call the HTTP server first and call the SDK only when the reply's JSON code is 200, changing
 * local rows only after the step they depend on succeeds; others use only HTTP or only the SDK.
 * Many failures go through notifyError, which hands an ECError to the registered syncCallback and
 * shows a toast. The singleton keeps the SDK manager, which most methods re-read before use, a
 * syncing flag that stops syncGroups from overlapping itself, and two callbacks: syncCallback for
 * most events and queryCallback for discussion-group syncs.
 */
package com.quatenor.app.ui.group;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatenor.app.ECApplication;
import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.LogUtil;
import com.quatenor.app.common.utils.StringUtil;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.common.dialog.LoadingDialog;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.db.GroupDao;
import com.quatenor.app.db.GroupMemberSqlManager;
import com.quatenor.app.db.GroupMessageDao;
import com.quatenor.app.db.MessageSqlManager;
import com.quatenor.app.model.MyEcGroup;
import com.quatenor.app.model.GroupAndMember;
import com.quatenor.app.ui.ClientManager;
import com.quatenor.app.ui.contact.ECContacts;
import com.quatenor.app.util.GroupConverter;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.SdkErrorCode;
import com.yuntongxun.ecsdk.im.ECAckType;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.ecsdk.im.ECGroupOption;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群操作Service类
 * 负责提供群组操作的相关逻辑API及群组数据的获取，管理和缓存
 */
public class GroupService {

    /**
     * Broadcast after a group or discussion-group sync succeeds, and only when AccountHelper has a
     * context to send it with.
     */
    public static final String SYNC_GROUP_ACTION = "com.yuntongxun.ecdemo.ACTION_SYNC_GROUP";
    private static final String LOG_TAG = "ECSDK_Demo.GroupService";

    /**
     * createGroup names a new group with the current user name plus this suffix; a created group
     * whose name still ends with it is then renamed from its members' nicknames.
     */
    public static final String PRIVATE_GROUP_SUFFIX = "@priategroup.com";
    public static List<ECGroup> groups;

    private static LoadingDialog loadingDialog;

    /**
     * True while syncGroups waits for the server; a second syncGroups call in that window returns
     * without a request. Every path of that request sets it back to false.
     */
    private boolean syncing = false;

    /**
     * Filled once by the constructor through loadJoinedGroups.
     */
    private List<String> groupIds;


    /**
     * Receives sync completion, group info changes, state changes, dismissals and every
     * notifyError; setCallback and syncGroups both replace it, so the latest caller wins.
     */
    private GroupCallback syncCallback;
    /**
     * Set only by syncDiscussionGroups and used only for its onSyncComplete.
     */
    private GroupCallback queryCallback;

    public interface GroupCallback {

        /**
         * 同步完成后调用
         */
        void onSyncComplete();

        /**
         * 操作出错后回调的接口
         */
        void onError(ECError error);

        /**
         * 群组状态改变
         */
        void onStateChanged(String groupId, boolean state);

        /**
         * Called with the affected group's id after updateGroup, loadGroupDetail and setGroupRule
         * succeed.
         */
        void onGroupInfoChanged(String groupId);

        /**
         * 解散或退出群组成功后调用
         *
         * @param groupId
         */
        void onDismissed(String groupId);
    }


    private static GroupService instance;

    private ECGroupManager groupManager;


    /**
     * The first getInstance call therefore also reads the joined group ids from the database.
     */
    private GroupService() {
        groupManager = ClientManager.getGroupManager();
        loadJoinedGroups();
    }

    /**
     * 获取Service实例
     */
    public static GroupService getInstance() {
        if (instance == null) {
            instance = new GroupService();
        }
        return instance;
    }


    /**
     * Only the HTTP server is updated; on code 200 the given object is saved locally as passed,
     * with no SDK call.
     */
    public static void updateGroup(final MyEcGroup myEcGroup) {
        refreshManager();
        GroupHttpClient.getInstance().updateGroup(myEcGroup, new GroupHttpClient.GroupCreateCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject joResult = new JSONObject(result);
                    int code = joResult.getInt("code");
                    if (code == 200) {
                        GroupDao.saveGroup(myEcGroup);
                        ToastUtil.show("修改群组信息成功");
                        if (getInstance().syncCallback != null) {
                            getInstance().syncCallback.onGroupInfoChanged(myEcGroup.getGroupId());
                        }
                    } else {
                        // A non-200 code takes the same failure path as a transport error, which
                        // reports error code 1 to the callback and shows a toast.
                        onError(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(null);
                }
            }

            @Override
            public void onError(Exception e) {
                notifyError(1, "修改群组信息失败");
            }
        });
    }


    /**
     * 同步群组
     */
    public static void syncGroups(GroupCallback callback) {
        // Re-reads the manager directly; the check below rejects the call when the SDK is not
        // ready or a sync is still pending.
        getInstance().groupManager = ClientManager.getGroupManager();
        if (getInstance().groupManager == null || getInstance().syncing) {
            LogUtil.e(LOG_TAG, "SDK not ready or isSync " + getInstance().syncing);
            return;
        }
        getInstance().syncing = true;
        getInstance().syncCallback = callback;
        GroupHttpClient.getInstance().queryGroups(1, new GroupHttpClient.GroupCreateCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject joResult = new JSONObject(result);
                    int code = joResult.getInt("code");
                    // A non-200 reply clears the flag but calls neither onSyncComplete nor
                    // onError.
                    if (code != 200) {
                        getInstance().syncing = false;
                        return;
                    }
                    JSONArray data = joResult.getJSONArray("data");
                    Type type = new TypeToken<ArrayList<GroupAndMember>>() {
                    }.getType();
                    ArrayList<GroupAndMember> myGroups = new Gson().fromJson(data.toString(), type);
                    if (myGroups != null && !myGroups.isEmpty()) {
                        LogUtil.d(LOG_TAG, "[syncGroup] groups size :" + myGroups.size());
                        // Local ids are read before any change, so only groups that existed before
                        // this sync can be deleted below.
                        List<String> groupsLocal = GroupDao.getGroupIds(true);
                        // 更新群组信息到本地
                        ArrayList<String> groupsServer = new ArrayList<String>();
                        for (GroupAndMember myGroup : myGroups) {
                            groupsServer.add(myGroup.getGroup_id());
                        }
                        // For example, local [g1, g2] against server [g2, g3] deletes g1, then g2
                        // and g3 are saved by saveGroups.
                        if (!groupsLocal.isEmpty()) {
                            // 处理在本地存在，服务器不存在的群组，则应该将其从本地删除
                            for (String localGroupId : groupsLocal) {
                                if (!groupsServer.contains(localGroupId)) {
                                    GroupDao.deleteGroup(localGroupId);
                                }
                            }

                        }
                        GroupDao.saveGroups(GroupConverter.toGroups(myGroups), 1);
                    } else {
                        // An empty or absent server list removes every local group.
                        GroupDao.clearGroups();
                    }
                    // Cleared before the callback runs, so a callback that starts another sync is
                    // not rejected.
                    getInstance().syncing = false;
                    if (getInstance().syncCallback != null) {
                        getInstance().syncCallback.onSyncComplete();
                    }
                    // The broadcast is skipped without a context, but the callback above has
                    // already been told.
                    if (AccountHelper.getContext() == null) {
                        return;
                    }
                    AccountHelper.getContext().sendBroadcast(new Intent(SYNC_GROUP_ACTION));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reuses the failure path, which reports code 1 and also clears syncing.
                    onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                notifyError(1, "同步群组失败");
                getInstance().syncing = false;
            }

        });
    }

    /**
     * 修改群名片
     */
    public static void modifyMemberCard(ECGroupMember ecGroupMember, MemberCardCallback ecMemberCallback) {
        // The result goes only to the caller's callback, on success through onModified and on
        // failure through onError; no local row, syncCallback or toast is involved.
        refreshManager();
        getInstance().groupManager.modifyMemberCard(ecGroupMember, new ECGroupManager.OnModifyMemberCardListener() {
            @Override
            public void onModifyMemberCardComplete(ECError ecError, ECGroupMember ecGroupMember) {
                if (getInstance().isSuccess(ecError)) {
                    if (ecMemberCallback != null) {
                        ecMemberCallback.onModified();
                    }
                } else {
                    if (ecMemberCallback != null) {
                        ecMemberCallback.onError(ecError);
                    }
                }
            }
        });
    }


    /**
     * 设置群消息提醒方式
     */
    public static void setMessageOption(final ECGroupOption option, final GroupOptionCallback optionCallback) {
        // On success the rule is stored locally as its enum ordinal, so the stored number depends
        // on the order of ECGroupOption.Rule; a failure reaches the optional callback and also
        // shows a toast.
        refreshManager();
        getInstance().groupManager.setGroupMessageOption(option, new ECGroupManager.OnSetGroupMessageOptionListener() {
            @Override
            public void onSetGroupMessageOptionComplete(ECError ecError, String group) {
                if (getInstance().isSuccess(ecError)) {
                    GroupDao.updateMessageRule(option.getRule().ordinal(), option.getGroupId());
                    if (optionCallback != null) {
                        optionCallback.onSuccess(option.getGroupId());
                    }
                } else {
                    if (optionCallback != null) {
                        optionCallback.onError(ecError);
                    }
                    ToastUtil.show("操作失败");
                }
            }
        });
    }


    /**
     * 查询群组详情
     *
     * @param groupId 群组id
     */
    public static void loadGroupDetail(final String groupId) {
        // Uses a local manager and leaves the singleton's field unchanged; it returns silently
        // when the SDK is not ready.
        ECGroupManager groupManager = ClientManager.getGroupManager();
        if (groupManager == null) {
            return;
        }
        groupManager.getGroupDetail(groupId, new ECGroupManager.OnGetGroupDetailListener() {

            @Override
            public void onGetGroupDetailComplete(ECError ecError, ECGroup ecGroup) {
                // A failed query is reported through notifyError with the SDK's own error code; a
                // success that carries no group is ignored.
                if (!getInstance().isSuccess(ecError)) {
                    notifyError(ecError.errorCode, "同步群组信息失败");
                    return;
                }
                if (ecGroup == null) {
                    return;
                }
                // The converted SDK group overwrites the local record, then listeners learn that
                // the group info changed.
                MyEcGroup group = GroupConverter.toMyEcGroup(ecGroup);
                GroupDao.saveGroup(group);
                if (getInstance().syncCallback != null) {
                    getInstance().syncCallback.onGroupInfoChanged(groupId);
                }
            }

        });

    }

    /**
     * Reports only to memberCallback: a loaded card goes to onMemberCardLoaded, and a failure to
     * onQueryError rather than onError.
     */
    public static void queryMemberCard(final String groupId, final String account, final MemberCardCallback memberCallback) {
        refreshManager();
        getInstance().groupManager.queryMemberCard(groupId, account, new ECGroupManager.OnQueryMemberCardListener() {
            @Override
            public void onQueryMemberCardComplete(ECError error, ECGroupMember member) {
                if (getInstance().isSuccess(error)) {
                    if (memberCallback != null) {
                        memberCallback.onMemberCardLoaded(member);
                    }
                } else {
                    if (memberCallback != null) {
                        memberCallback.onQueryError(error);
                    }
                }
            }
        });
    }


    /**
     * queryMemberCard uses onQueryError and onMemberCardLoaded, modifyMemberCard uses onError and
     * onModified, so an implementer must provide all four.
     */
    public interface MemberCardCallback {

        void onQueryError(ECError ecError);

        void onMemberCardLoaded(ECGroupMember groupMember);

        void onError(ECError e);

        void onModified();

    }

    public interface GroupOptionCallback {

        /**
         * 设置消息提醒方式成功
         */
        void onSuccess(String groupId);

        void onError(ECError ecError);
    }


    /**
     * 申请加入群组
     *
     * @param reason            申请理由
     * @param callback          回调
     */
    public static void joinGroup(final String groupId, String reason, final JoinCallback callback) {
        // SDK only: success and MEMBER_ALREADY_EXIST both count as joined; GROUP_NON_EXISTENT also
        // deletes the local group and updates its notices before reporting false.
        refreshManager();
        getInstance().groupManager.joinGroup(groupId, reason , new ECGroupManager.OnJoinGroupListener() {
            @Override
            public void onJoinGroupComplete(ECError ecError, String groupId) {
                if (getInstance().isSuccess(ecError) || SdkErrorCode.MEMBER_ALREADY_EXIST == ecError.errorCode) {
                    if (callback != null) {
                        callback.onJoinResult(true);
                    }
                } else {
                    if (SdkErrorCode.GROUP_NON_EXISTENT == ecError.errorCode) {
                        GroupDao.deleteGroup(groupId);
                        MessageSqlManager.updateGroupNotices(groupId);
                    }
                    if (callback != null) {
                        // The toast and the false result are both skipped when no callback was
                        // given.
                        if(null != ecError) {
                            ToastUtil.show("申请加入群组失败");
                        }
                        callback.onJoinResult(false);
                    }
                }
            }
        });
    }

    public interface JoinCallback {
        void onJoinResult(boolean result);
    }

    /**
     * Makes no network or SDK call; it only forwards the new state to syncCallback.
     */
    public static void refreshGroupState(final String groupId, final boolean state) {
        refreshManager();
        if (getInstance().syncCallback != null) {
            getInstance().syncCallback.onStateChanged(groupId, state);
        }
    }


    /**
     * @param memCards         用于生成群名称的联系人
     */
    public static void createGroup(final ArrayList<ECContacts> memCards, final ECGroupManager.OnInviteJoinGroupListener onInviteJoinGroupListener) {
        // The group is created with the SDK, then saved locally and filled by a FORCE_PULL invite
        // of memCards; the caller's listener receives the invite result.
        ECGroup group = new ECGroup();
        group.setName(AccountHelper.getCurrentUserName() + PRIVATE_GROUP_SUFFIX);
        group.setDeclare("");
        group.setGroupType(0);
        group.setPermission(ECGroup.Permission.NEED_AUTH);
        group.setOwner(AccountHelper.getCurrentUserName());
        refreshManager();
        getInstance().groupManager.createGroup(group, new ECGroupManager.OnCreateGroupListener() {
            @Override
            public void onCreateGroupComplete(ECError ecError, ECGroup group) {
                if (getInstance().isSuccess(ecError)) {
                    MyEcGroup myEcGroup = GroupConverter.toMyEcGroup(group);
                    // Renames only while the name still carries the suffix set above, so a name
                    // the SDK returns without it is kept.
                    if (myEcGroup.getName() != null && myEcGroup.getName().endsWith(PRIVATE_GROUP_SUFFIX)) {
                        // 设置群名称
                        ArrayList<String> names = new ArrayList<String>();
                        for (int i = 0; i < memCards.size(); i++) {
                            // Each contact's friend name is used as the id for looking up
                            // nicknames.
                            names.add(memCards.get(i).getFriendname());
                        }
                        // The joined name follows the list's order, for example ["Li","Wang"]
                        // gives "Li,Wang".
                        ArrayList<String> contacts = ContactSqlManager.getNicknamesByIds(names.toArray(new String[]{}));
                        String groupName = StringUtil.join(contacts, ",");
                        myEcGroup.setName(groupName);
                    }
                    GroupDao.saveGroup(myEcGroup, true, false, false);
                    // Because the caller's listener is passed straight through,
                    // GroupMemberService's own local member saving for forced invites does not run
                    // here.
                    GroupMemberService.inviteMembersWithListener(group.getGroupId(), "", ECGroupManager.InvitationMode.FORCE_PULL, memCards, onInviteJoinGroupListener);
                } else {
                    // A failed creation stops here, so no local row is saved and nobody is
                    // invited.
                    notifyError(ecError.errorCode, "创建群组失败");
                }
            }
        });
    }

    /**
     * 设置群组消息提醒方式
     */
    public static void setGroupRule(final boolean state, final ECGroupOption option) {
        refreshManager();
        // The server gets 2 for Rule.SILENCE and 0 for any other rule; the SDK option is set only
        // after that request returns code 200.
        GroupHttpClient.getInstance().setGroupRule(option.getGroupId(), AccountHelper.getCurrentUserName(), option.getRule() == ECGroupOption.Rule.SILENCE ? 2 : 0, new GroupHttpClient.GroupCreateCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject joResult = new JSONObject(result);
                    int code = joResult.getInt("code");
                    if (code == 200) {
                        getInstance().groupManager.setGroupMessageOption(option, new ECGroupManager.OnSetGroupMessageOptionListener() {
                            @Override
                            public void onSetGroupMessageOptionComplete(ECError ecError, String group) {
                                if (getInstance().isSuccess(ecError)) {
                                    // Stored as the rule's ordinal, as setMessageOption does, and
                                    // then reported as a group info change.
                                    GroupDao.updateMessageRule(option.getRule().ordinal(), option.getGroupId());
                                    if (getInstance().syncCallback != null) {
                                        getInstance().syncCallback.onGroupInfoChanged(option.getGroupId());
                                    }
                                } else {
                                    notifyError(ecError.errorCode, "操作失败");
                                }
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
                // Transport errors, non-200 codes and parse failures all report code -1 with the
                // same text.
                notifyError(-1, "操作失败");
            }
        });


    }


    /**
     * 确认加入群组请求
     *
     * @param isInvite   是否是邀请加入群组的确认请求
     * @param groupId    群组ID
     * @param account    申请或邀请人账号
     * @param ackType    确认类型
     */
    public static void ackJoinRequest(final boolean isInvite, final String groupId, final String account, final ECAckType ackType, final AckCallback ackCallback) {
        // isInvite true means the current user is answering an invitation; false means someone's
        // application to join is being answered. Only AGREE first registers the joining account
        // with the HTTP server; other ack types go straight to the SDK.
        refreshManager();
        if (ackType == ECAckType.AGREE) {
            // For example, an accepted invitation adds the current user, while an accepted
            // application adds the applicant given in account.
            final String joiningAccount = isInvite ? AccountHelper.getCurrentUserName() : account;
            GroupHttpClient.getInstance().addGroupMember(groupId, joiningAccount, new GroupHttpClient.GroupCreateCallback() {
                @Override
                public void onSuccess(String result) {
                    try {

                        JSONObject joResult = new JSONObject(result);
                        int code = joResult.getInt("code");
                        // Code 201 is accepted here as well as 200, unlike the other HTTP replies
                        // in this class.
                        if (code == 200 || code == 201) {
                            // The two SDK calls take their arguments in different orders: an
                            // application ack passes account before ackType, an invitation ack
                            // passes ackType before account.
                            if (!isInvite) {
                                getInstance().groupManager.ackJoinGroupRequest(groupId, account, ackType, new ECGroupManager.OnAckJoinGroupRequestListener() {
                                    @Override
                                    public void onAckJoinGroupRequestComplete(ECError ecError, String groupId, String account) {
                                        if (getInstance().isSuccess(ecError)) {
                                            if (ackCallback != null) {
                                                // ackCallback only ever receives true; failures are
                                                // reported through notifyError and never reach it.
                                                ackCallback.onResult(true);
                                            }
                                        } else {
                                            notifyError(ecError.errorCode, "操作失败");
                                        }
                                    }
                                });
                            } else {
                                getInstance().groupManager.ackInviteJoinGroupRequest(groupId, ackType, account, new ECGroupManager.OnAckInviteJoinGroupRequestListener() {
                                    @Override
                                    public void onAckInviteJoinGroupRequestComplete(ECError ecError, String groupId) {
                                        if (getInstance().isSuccess(ecError)) {
                                            if (ackCallback != null) {
                                                ackCallback.onResult(true);
                                            }
                                        } else {
                                            notifyError(ecError.errorCode, "操作失败");
                                        }
                                    }
                                });
                            }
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
                    notifyError(-1, "操作失败");
                }
            });
        } else {
            // Declining needs no HTTP call, since no membership has to be recorded.
            if (!isInvite) {
                getInstance().groupManager.ackJoinGroupRequest(groupId, account, ackType, new ECGroupManager.OnAckJoinGroupRequestListener() {
                    @Override
                    public void onAckJoinGroupRequestComplete(ECError ecError, String groupId, String account) {
                        if (getInstance().isSuccess(ecError)) {
                            if (ackCallback != null) {
                                ackCallback.onResult(true);
                            }
                        } else {
                            notifyError(ecError.errorCode, "操作失败");
                        }
                    }
                });
            } else {
                getInstance().groupManager.ackInviteJoinGroupRequest(groupId, ackType, account, new ECGroupManager.OnAckInviteJoinGroupRequestListener() {
                    @Override
                    public void onAckInviteJoinGroupRequestComplete(ECError ecError, String groupId) {
                        if (getInstance().isSuccess(ecError)) {
                            if (ackCallback != null) {
                                ackCallback.onResult(true);
                            }
                        } else {
                            notifyError(ecError.errorCode, "操作失败");
                        }
                    }
                });
            }
        }

    }


    public interface AckCallback {
        void onResult(boolean result);
    }

    private boolean isSuccess(ECError error) {
        if (error.errorCode == SdkErrorCode.REQUEST_SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * First hands the code and text to syncCallback as an ECError when one is registered, then
     * picks a toast: MEMBER_ALREADY_EXIST and 590050 each show a fixed string resource, anything
     * else shows notifyInfo. For example notifyError(-1, "操作失败") passes ECError(-1, "操作失败") to the
     * callback and toasts "操作失败"; an empty text shows no toast.
     */
    private static void notifyError(int errorCode, String notifyInfo) {
        if (getInstance().syncCallback != null) {
            ECError ecError = new ECError(errorCode, notifyInfo);
            getInstance().syncCallback.onError(ecError);
        }
        String errorMsg = null;
        if (errorCode == SdkErrorCode.MEMBER_ALREADY_EXIST) {
            errorMsg = ECApplication.getInstance().getString(R.string.group_member_joined);
        } else if (errorCode == 590050) {
            errorMsg = ECApplication.getInstance().getString(R.string.group_member_proposed);
        } else if (!TextUtils.isEmpty(notifyInfo)) {
            errorMsg = notifyInfo;
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtil.show(errorMsg);
        }
    }

    /**
     * 同步讨论组
     */
    public static void syncDiscussionGroups(GroupCallback callback) {
        // Reads the list from the SDK rather than the HTTP server and does not check the syncing
        // flag, so it can run while syncGroups is pending.
        getInstance().groupManager = ClientManager.getGroupManager();
        if (getInstance().groupManager == null) {
            LogUtil.e(LOG_TAG, "SDK not ready or isSync " + getInstance().syncing);
            return;
        }

        getInstance().queryCallback = callback;
        getInstance().groupManager.queryOwnGroups(ECGroupManager.Target.DISCUSSION, new ECGroupManager.OnQueryOwnGroupsListener() {
            @Override
            public void onQueryOwnGroupsComplete(ECError ecError, List<ECGroup> list) {
                if (getInstance().isSuccess(ecError)) {
                    if (list != null && !list.isEmpty()) {
                        LogUtil.d(LOG_TAG, "[syncGroup] groups size :" + list.size());
                        // Local discussion-group ids are read before the loop saves the server's
                        // groups, so only groups stored beforehand can be deleted.
                        List<String> groupsLocal = GroupDao.getDiscussionGroupIds(true);
                        ArrayList<String> groupsServer = new ArrayList<String>();
                        for (ECGroup ecGroup : list) {
                            groupsServer.add(ecGroup.getGroupId());
                            GroupDao.saveGroup(GroupConverter.toMyEcGroup(ecGroup));
                        }
                        if (!groupsLocal.isEmpty()) {
                            // 处理在本地存在，服务器不存在的群组，则应该将其从本地删除
                            for (String localGroupId : groupsLocal) {
                                if (!groupsServer.contains(localGroupId)) {
                                    GroupDao.deleteGroup(localGroupId);
                                }
                            }
                        }
                    } else {
                        // An empty or absent server list deletes every local discussion group.
                        GroupDao.deleteAllDiscussionGroups();
                    }
                    getInstance().syncing = false;
                    if (getInstance().queryCallback != null) {
                        getInstance().queryCallback.onSyncComplete();
                    }
                    if (AccountHelper.getContext() == null) {
                        return;
                    }
                    AccountHelper.getContext().sendBroadcast(new Intent(SYNC_GROUP_ACTION));
                } else {
                    // On failure queryCallback is not called; only notifyError runs.
                    notifyError(ecError.errorCode, "同步讨论组失败");
                }
            }
        });

    }


    /**
     * 解散群组
     *
     * @param groupId 群组id
     */
    public static void dismissGroup(final String groupId) {
        // HTTP only; on code 200 the group's members, group row, notices and messages are removed
        // locally before onDismissed fires.
        refreshManager();
        GroupHttpClient.getInstance().dismissGroup(groupId, new GroupHttpClient.GroupCreateCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject joResult = new JSONObject(result);
                    int code = joResult.getInt("code");
                    if (code == 200) {
                        GroupMemberSqlManager.deleteGroupMembers(groupId);
                        GroupDao.deleteGroup(groupId);
                        MessageSqlManager.deleteGroupNotices(groupId);
                        GroupMessageDao.deleteGroupMessages(groupId);
                        if (getInstance().syncCallback != null) {
                            getInstance().syncCallback.onDismissed(groupId);
                        }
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
                notifyError(-1, "解散群组失败");
            }
        });
    }

    /**
     * Uses the same GroupDao query argument as the comparison in syncGroups.
     */
    private void loadJoinedGroups() {
        groupIds = GroupDao.getGroupIds(true);
    }


    /**
     * syncGroups also assigns this field from its own argument, so whichever of the two runs last
     * decides who gets the events.
     */
    public static void setCallback(GroupCallback callback) {
        getInstance().syncCallback = callback;
    }


    /**
     * 退出群组请求
     *
     * @param groupId 要退出的群组
     */
    public static void quitGroup(final String groupId) {
        refreshManager();
        // The HTTP server first removes the current user from the group; the SDK quit runs only on
        // code 200.
        GroupHttpClient.getInstance().removeGroupMember(groupId, AccountHelper.getCurrentUserName(), new GroupHttpClient.GroupCreateCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject joResult = new JSONObject(result);
                    int code = joResult.getInt("code");
                    if (code == 200) {
                        /**
                         * 退出群组
                         */
                        getInstance().groupManager.quitGroup(groupId, new ECGroupManager.OnQuitGroupListener() {
                            @Override
                            public void onQuitGroupComplete(ECError ecError, String quitGroupId) {
                                if (getInstance().isSuccess(ecError)) {
                                    // Uses the group id the SDK listener reports and clears the
                                    // same four stores as dismissGroup.
                                    GroupMemberSqlManager.deleteGroupMembers(quitGroupId);
                                    GroupDao.deleteGroup(quitGroupId);
                                    MessageSqlManager.deleteGroupNotices(quitGroupId);
                                    GroupMessageDao.deleteGroupMessages(quitGroupId);
                                    if (getInstance().syncCallback != null) {
                                        getInstance().syncCallback.onDismissed(quitGroupId);
                                    }
                                } else {
                                    notifyError(ecError.errorCode, "退出群组失败");
                                }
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
                notifyError(-1, "退出群组失败");
            }
        });
    }

    /**
     * Private, unlike the public method of the same name in GroupMemberService.
     */
    private static void refreshManager() {
        getInstance().groupManager = ClientManager.getGroupManager();
    }

}
