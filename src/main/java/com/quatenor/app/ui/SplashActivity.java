/*
 * Shows the splash image, then sends the user to LauncherActivity, first syncing the last
 * account's contacts and groups when credentials are stored. onCreate reads the token and user
 * name from the "userInfo" preferences. If both are present, syncContactsAndGroups fetches the
 * server lists and rewrites the local tables on a background executor. It then signals
 * launchHandler, which starts LauncherActivity and closes the splash. Without stored credentials,
 * the launcher opens at once. A non-200 response clears the stored credentials before signalling.
 */
package com.quatenor.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatenor.app.ECApplication;
import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.PreferenceKey;
import com.quatenor.app.common.utils.PreferenceStore;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.db.GroupDao;
import com.quatenor.app.db.GroupMemberSqlManager;
import com.quatenor.app.model.GroupAndMember;
import com.quatenor.app.model.MyEcGroup;
import com.quatenor.app.model.MyGroupMember;
import com.quatenor.app.ui.contact.ECContacts;
import com.quatenor.app.ui.group.GroupHttpClient;
import com.quatenor.app.util.CacheManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";

    private SharedPreferences prefs;
    private String userToken;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        prefs = getSharedPreferences("userInfo", MODE_PRIVATE);
        userToken = prefs.getString("userToken",null);
        userName = prefs.getString("userName",null);

        // Both values must be non-empty; if either is missing the sync is skipped and the launcher
        // opens straight away.
        if((StringUtils.isNotEmpty(userToken) && StringUtils.isNotEmpty(userName))){
            syncContactsAndGroups(userToken,userName,launchHandler);
        }else {
            Intent intent = new Intent(AccountHelper.getContext(), LauncherActivity.class);
            // NEW_TASK is set because the intent is started from the application-wide context that
            // AccountHelper returns, not from this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AccountHelper.getContext().startActivity(intent);
            finish();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        ImageView splashImg = (ImageView) findViewById(R.id.splash_img);
        splashImg.setImageResource(R.drawable.splsh_img);
    }


    // 同步拉取上次登录的账号的联系人/群组信息
    public static void syncContactsAndGroups( String userToken,final String userName, final Handler handler){
        // The network callback only hands the response to the executor, so the JSON parsing and
        // the database writes run off the callback's thread.
        GroupHttpClient.getInstance().fetchFriendList(userToken,new GroupHttpClient.GroupCreateCallback() {
            @Override
            public void onSuccess(final String response) {
                CacheManager.getInstance().executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jo = new JSONObject(response);
                            int code = jo.getInt("code");
                            // Only code 200 updates local data; any other code takes the branch
                            // that clears the stored login.
                            if(code == 200){
                                if(jo.has("data")){
                                    JSONObject dataObject = jo.getJSONObject("data");
                                    if(dataObject.has("friendList")){
                                        // The contact and group sections are independent: a
                                        // missing or empty "friendList" still lets "groupList" be
                                        // processed.
                                        if(!TextUtils.isEmpty(dataObject.getString("friendList"))){
                                            String friendListJson = dataObject.getJSONArray("friendList").toString();
                                            TypeToken<ArrayList<ECContacts>> listType = new TypeToken<ArrayList<ECContacts>>(){};
                                            Gson gson = new Gson();
                                            ArrayList<ECContacts> list = gson.fromJson(friendListJson, listType.getType());
                                            // Local contacts are wiped and replaced only when the
                                            // server list parsed to at least one entry; an empty
                                            // list leaves the old contacts in place.
                                            if(list != null && !list.isEmpty()){
                                                //保存数据库
                                                ContactSqlManager.clearContacts();
                                                ContactSqlManager.saveContacts(list, userName, handler);
                                            }
                                        }
                                    }
                                    if(dataObject.has("groupList")){
                                        if(!TextUtils.isEmpty(dataObject.getString("groupList"))){
                                            String groupListJson = dataObject.getJSONArray("groupList").toString();
                                            TypeToken<ArrayList<GroupAndMember>> groupType = new TypeToken<ArrayList<GroupAndMember>>(){};
                                            Gson gson = new Gson();
                                            ArrayList<GroupAndMember> groupAndMembers = gson.fromJson(groupListJson, groupType.getType());
                                            if(groupAndMembers != null && !groupAndMembers.isEmpty() ){
                                                List<MyEcGroup> groups = com.quatenor.app.util.GroupConverter.toGroups(groupAndMembers);
                                                if(groups != null && !groups.isEmpty()){
                                                    // Both group id lists from GroupDao are merged so
                                                    // the deletion pass below checks them all against
                                                    // the server.
                                                    List<String> localGroupIds = GroupDao.getGroupIds(true);
                                                    localGroupIds.addAll(GroupDao.getDiscussionGroupIds(true));
                                                    ArrayList<String> serverGroupIds = new ArrayList<String>();
                                                    for (MyEcGroup group : groups){
                                                        String groupId = group.getGroupId();
                                                        serverGroupIds.add(groupId);
                                                    }
                                                    // Deletes local groups the server no longer returns.
                                                    // For example, local [A, B] and server [B, C] delete
                                                    // A; saveGroups then stores B and C.
                                                    if(!localGroupIds.isEmpty()){
                                                        for (String localGroupId : localGroupIds) {
                                                            if(!serverGroupIds.contains(localGroupId)){
                                                                // local group no longer on the server
                                                                GroupDao.deleteGroup(localGroupId);
                                                            }
                                                        }
                                                    }
                                                    GroupDao.saveGroups(groups,1);
                                                    // Members are reconciled per group from the raw
                                                    // GroupAndMember entries, not from the converted
                                                    // group list.
                                                    for (int i = 0 ; i < groupAndMembers.size() ; i++) {
                                                        GroupAndMember groupAndMember = groupAndMembers.get(i);

                                                        ArrayList<MyGroupMember> members = com.quatenor.app.util.GroupConverter.toMembers(groupAndMember);
                                                        String groupId = groupAndMember.getGroup_id();
                                                        if(members != null && !members.isEmpty()){
                                                            // Names cached before this sync, read before the
                                                            // inserts below so the comparison sees the old
                                                            // membership.
                                                            ArrayList<String> cacheIds = GroupMemberSqlManager.getCurrentMemberNames(groupId);
                                                            ArrayList<String> newIds = new ArrayList<String>();
                                                                for (int j= 0 ; j< members.size(); j++) {

                                                                        newIds.add(members.get(j).getName());
                                                                        // Each incoming member's role is updated first, and
                                                                        // its name is collected for the removal check.
                                                                        GroupMemberSqlManager.updateMemberRole(groupId,members.get(j).getName(),members.get(j).getRole());

                                                                }
                                                            // Cached names missing from the new list are marked
                                                            // removed. For example, cached [x, y] and new [y, z]
                                                            // mark x; then y and z are inserted.
                                                            if(cacheIds != null && !cacheIds.isEmpty()){
                                                                for (String memName : cacheIds){
                                                                    if(!newIds.contains(memName)){
                                                                        GroupMemberSqlManager.markMemberRemoved(groupId,memName);
                                                                    }
                                                                }
                                                            }
                                                            GroupMemberSqlManager.insertMembers(members);
                                                        }else {
                                                            // A group whose server entry converts to no members
                                                            // has all its local member rows deleted.
                                                            GroupMemberSqlManager.deleteGroupMembers(groupId);
                                                        }

                                                    }
                                                }else {
                                                    // Reached when the server sent group entries but
                                                    // conversion produced no groups; every local group
                                                    // is then cleared.
                                                    GroupDao.clearGroups();
                                                }
                                            }

                                        }
                                    }
                                }
                            }else {
                                // A rejected token clears the auto-register setting and the stored
                                // login, so the next start skips the sync and goes straight to the
                                // launcher.
                                PreferenceStore.put(PreferenceKey.SETTINGS_REGIST_AUTO, "", true);
                                SharedPreferences prefs = ECApplication.getInstance().getSharedPreferences("userInfo", MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("is_login",-1);
                                editor.putString("userToken",null);
                                editor.putString("userName",null);
                                editor.commit();
                                // Still signals the handler so the splash moves on even though the
                                // login was dropped.
                                handler.sendEmptyMessage(0);
                                return;
                            }

                            // The non-200 branch above has already returned, so this signal
                            // follows only a successful pass.
                            if(handler == null){
                                return;
                            }
                            handler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse or database exception is routed to the callback's own
                            // onError, so the user sees the toast and the handler is still
                            // signalled.
                            onError(null);
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // Shown both for a failed request and for an exception during processing.
                ToastUtil.show("同步联系人失败");
                if(handler != null){
                    // A null handler means no caller waits, so only the toast is given.
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }
    /**
     * Every message, whatever its content, starts the launcher and finishes the splash, so each
     * completion path leads to the same screen.
     */
    public Handler launchHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent(AccountHelper.getContext(), LauncherActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AccountHelper.getContext().startActivity(intent);
            finish();
        }
    };
}
