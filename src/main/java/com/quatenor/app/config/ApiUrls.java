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

    /** 群组接口: the group action's address, such as creategroup or memberlist. */
    public static String groupUrl(String action) {
        return getBaseUrl() + "/index.php/api/group/" + action;
    }
}
