/*
 * Builds POST requests for the backend's friend, password and group calls and hands them to
 * HttpUtil.send. The response string or the exception goes on to the caller's GroupCreateCallback.
 * Most calls send a url-encoded form, while the two calls that carry an image send a multipart
 * form. Group calls start from form(), which adds the stored token and the group id, and token()
 * reads that token afresh on every call. One shared instance comes from getInstance, and it keeps
 * no state between requests.
 */
package com.quatenor.app.ui.group;

import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.model.MyEcGroup;
import com.quatenor.app.util.HttpUtil;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Friend and group requests to the app's backend. Answers reach the callback on the main thread.
 */
public class GroupHttpClient {

    /**
     * Created lazily; getInstance is synchronized so that two threads cannot each create one.
     */
    private static GroupHttpClient instance;

    public static synchronized GroupHttpClient getInstance() {
        if (instance == null) {
            instance = new GroupHttpClient();
        }
        return instance;
    }

    /**
     * Every call in this class uses this callback, not only group creation, and exactly one of its
     * methods answers each request.
     */
    public interface GroupCreateCallback {
        void onSuccess(String response);

        void onError(Exception e);
    }

    /** 拉取好友及群组列表 */
    public void fetchFriendList(String token, GroupCreateCallback callback) {
        // Here the caller passes the token, unlike the group calls, which read the stored token
        // through token().
        post(ApiUrls.friendListUrl(), new FormBody.Builder().add("token", token).build(), callback);
    }

    /** 验证原密码: the password as StringUtil.encode gives it, and the account it belongs to. */
    public void verifyPassword(String password, String account, GroupCreateCallback callback) {
        post(ApiUrls.checkPasswordUrl(), new FormBody.Builder().add("password", password)
                .add("username", account).build(), callback);
    }

    /** 重置密码: the new password as StringUtil.encode gives it. */
    public void resetPassword(String password, String token, GroupCreateCallback callback) {
        post(ApiUrls.resetPasswordUrl(), new FormBody.Builder().add("password", password)
                .add("token", token).build(), callback);
    }

    /**
     * 创建群组: the group's image file goes up with it.
     *
     * @param permission the ordinal of ECGroup.Permission
     */
    public void createGroup(String name, int groupType, int permission, String declare, int target,
            String imagePath, GroupCreateCallback callback) {
        // String.valueOf turns a null path into the text "null", so the File is never built from
        // null. No such file is found, so the group is then created without an image.
        File image = new File(String.valueOf(imagePath));
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token()).addFormDataPart("group_name", name)
                .addFormDataPart("group_type", String.valueOf(groupType))
                .addFormDataPart("permission", String.valueOf(permission))
                .addFormDataPart("group_sign", declare).addFormDataPart("group_target", String.valueOf(target));
        // Only an existing regular file is attached; a missing path or a directory leaves the
        // group_img part out.
        if (image.isFile()) {
            body.addFormDataPart("group_img", image.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), image));
        }
        send(ApiUrls.groupUrl("creategroup"), body.build(), callback);
    }

    /** 修改群组信息: name, notice, class, permission and image address. */
    public void updateGroup(MyEcGroup group, GroupCreateCallback callback) {
        // String.valueOf sends a null notice or a null image address as the text "null" rather
        // than leaving the field out. getPermission() must not be null, because its ordinal is
        // sent.
        post(ApiUrls.groupUrl("updategroup"), form(group.getGroupId()).add("group_name", group.getName())
                .add("group_sign", String.valueOf(group.getDeclare()))
                .add("group_type", String.valueOf(group.getGroupType()))
                .add("permission", String.valueOf(group.getPermission().ordinal()))
                .add("group_img", String.valueOf(group.getGroupDomain())).build(), callback);
    }

    /** 我的群组 of the target (1 groups). */
    public void queryGroups(int target, GroupCreateCallback callback) {
        post(ApiUrls.groupUrl("grouplist"), new FormBody.Builder().add("token", token())
                .add("group_target", String.valueOf(target)).build(), callback);
    }

    public void queryGroupMembers(String groupId, GroupCreateCallback callback) {
        post(ApiUrls.groupUrl("memberlist"), form(groupId).build(), callback);
    }

    public void addGroupMember(String groupId, String account, GroupCreateCallback callback) {
        post(ApiUrls.groupUrl("addmember"), form(groupId).add("username", account).build(), callback);
    }

    /** Removes the member, or the user itself when it quits. */
    public void removeGroupMember(String groupId, String account, GroupCreateCallback callback) {
        post(ApiUrls.groupUrl("delmember"), form(groupId).add("username", account).build(), callback);
    }

    public void dismissGroup(String groupId, GroupCreateCallback callback) {
        post(ApiUrls.groupUrl("delgroup"), form(groupId).build(), callback);
    }

    /** @param rule 2 silences the group's messages for the account, 0 notifies */
    public void setGroupRule(String groupId, String account, int rule, GroupCreateCallback callback) {
        post(ApiUrls.groupUrl("setrule"), form(groupId).add("username", account)
                .add("rule", String.valueOf(rule)).build(), callback);
    }

    /** @param status 1 forbids the member to speak, 0 lifts it */
    public void setSpeakStatus(String groupId, String member, int status, GroupCreateCallback callback) {
        post(ApiUrls.groupUrl("setban"), form(groupId).add("username", member)
                .add("isban", String.valueOf(status)).build(), callback);
    }

    /** 修改群头像 */
    public void uploadGroupImage(MyEcGroup group, String imagePath, GroupCreateCallback callback) {
        // The path must name an existing file, because it is attached without the isFile test that
        // createGroup makes.
        File image = new File(imagePath);
        send(ApiUrls.groupUrl("savegroupimg"), new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token()).addFormDataPart("groupid", group.getGroupId())
                .addFormDataPart("group_img", image.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), image)).build(), callback);
    }

    /** The account's profile. */
    public void fetchContact(String account, String token, GroupCreateCallback callback) {
        post(ApiUrls.groupUrl("userinfo"), new FormBody.Builder().add("token", token)
                .add("username", account).build(), callback);
    }

    /**
     * A missing token becomes the text "null", so the request still goes out with that value.
     */
    private static String token() {
        return String.valueOf(StringUtils.getToken(AccountHelper.getContext()));
    }

    /**
     * Every group call starts with these two fields, and the caller adds its own fields onto the
     * returned builder.
     */
    private static FormBody.Builder form(String groupId) {
        return new FormBody.Builder().add("token", token()).add("group_id", groupId);
    }

    /**
     * Narrows send to url-encoded forms; the multipart calls go to send directly.
     */
    private void post(String url, FormBody body, final GroupCreateCallback callback) {
        send(url, body, callback);
    }

    private void send(String url, RequestBody body, final GroupCreateCallback callback) {
        // Every request is a POST. The adapter drops the Request that HttpUtil passes along with
        // an error and forwards only the exception.
        HttpUtil.send(new Request.Builder().url(url).post(body).build(), new HttpUtil.HttpCallback<String>() {
            @Override
            public void onResult(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                callback.onError(e);
            }
        });
    }
}
