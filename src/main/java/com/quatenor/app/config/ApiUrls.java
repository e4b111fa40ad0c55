package com.quatenor.app.config;

import com.quatenor.app.common.utils.PreferenceKey;
import com.quatenor.app.common.utils.PreferenceStore;

/**
 * Addresses of the app's backend. The base is a setting, so that the app can be pointed at
 * another server.
 */
public class ApiUrls {

    /** Shared secret sent with the service pages' requests. */
    public static final String SALT = "YOUR_SALT";

    public static String getBaseUrl() {
        return PreferenceStore.getString(PreferenceKey.SETTINGS_SERVER_URL);
    }

    /** 登录 */
    public static String loginUrl() {
        return getBaseUrl() + "/index.php/api/user/login";
    }

    /** 注册页面 */
    public static String registerPageUrl() {
        return getBaseUrl() + "/mobile/user.php?act=app_register";
    }

    /** 好友及群组列表 */
    public static String friendListUrl() {
        return getBaseUrl() + "/index.php/api/friends/friendlist";
    }

    /** 验证原密码 */
    public static String checkPasswordUrl() {
        return getBaseUrl() + "/index.php/manage/user/checkpassword";
    }

    /** 重置密码 */
    public static String resetPasswordUrl() {
        return getBaseUrl() + "/index.php/manage/user/resetpassword";
    }

    /** 搜索用户: users whose account, nickname or phone holds the keyword */
    public static String getFriendsUrl() {
        return getBaseUrl() + "/index.php/manage/friends/getfriends";
    }

    /** 同意好友请求 */
    public static String agreeFriendsUrl() {
        return getBaseUrl() + "/index.php/manage/friends/agreefriends";
    }

    /** 修改好友备注 */
    public static String remarkUrl() {
        return getBaseUrl() + "/index.php/api/friends/remark";
    }

    /** 删除好友 */
    public static String deleteFriendUrl() {
        return getBaseUrl() + "/index.php/api/friends/delfriend";
    }
}
