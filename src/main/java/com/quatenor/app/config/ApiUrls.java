/*
 * Builds every backend address by appending a fixed path to a base read from preferences on each
 * call, so a changed server setting applies to the next request without a restart. Most methods
 * return complete addresses. newsDetailUrl, goodsDetailUrlFormat and mettingDetailUrl return
 * format strings whose %s placeholders the caller fills with String.format. groupUrl takes the
 * last path segment as an argument.
 */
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
        // Read on every call and never cached here, so each address follows the current setting.
        return PreferenceStore.getString(PreferenceKey.SETTINGS_SERVER_URL);
    }

    /** 登录 */
    public static String loginUrl() {
        // Every path starts with "/", so the stored base is expected without a trailing slash; one
        // would give a doubled slash.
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

    /** Fixed token of the public news and video requests. */
    public static final String TOKEN = "YOUR_API_TOKEN";

    /** Images and thumbnails: the base their paths are relative to. */
    public static String imageBaseUrl() {
        // Ends with "/", so relative image paths are appended with no separator.
        return getBaseUrl() + "/Uploads/";
    }

    /** 资讯轮播 */
    public static String newsHeadUrl() {
        return getBaseUrl() + "/index.php/api/information/banner";
    }

    /** 资讯列表 */
    public static String newsListUrl() {
        return getBaseUrl() + "/index.php/api/information/newslist";
    }

    /** 资讯详情页, by the item's id */
    public static String newsDetailUrl() {
        // One %s for the id: String.format(newsDetailUrl(), "42") ends in
        // "/index.php/api/information/detail/id/42".
        return getBaseUrl() + "/index.php/api/information/detail/id/%s";
    }

    /** 资讯搜索, by the token and the text ("search") */
    public static String newsSearchUrl() {
        return getBaseUrl() + "/index.php/api/information/search";
    }

    /** 资讯搜索 of the staff side, as newsSearchUrl */
    public static String manageNewsSearchUrl() {
        return getBaseUrl() + "/index.php/manage/information/search";
    }

    /** 视频首页: recommended videos and the categories */
    public static String homeDataUrl() {
        return getBaseUrl() + "/index.php/api/movie/index";
    }

    /** 分类视频列表 */
    public static String movieListUrl() {
        return getBaseUrl() + "/index.php/api/movie/lists";
    }

    /** 视频详情页 */
    public static String movieDetailUrl() {
        return getBaseUrl() + "/index.php/api/movie/detail";
    }

    /** 商品分类 */
    public static String goodsCategoryUrl() {
        return getBaseUrl() + "/_goods/category";
    }

    /** 分类商品 */
    public static String goodsListUrl() {
        return getBaseUrl() + "/_goods/list";
    }

    /** 商品搜索, by the salt and the words ("keywords") */
    public static String goodsSearchUrl() {
        return getBaseUrl() + "/_goods/search";
    }

    /** 商品详情页, by the goods id */
    public static String goodsDetailUrlFormat() {
        // The id goes into the query string, e.g. "...goods.php?id=42".
        return getBaseUrl() + "/mobile/goods.php?id=%s";
    }



    /** 大事记 */
    public static String bigEventUrl() {
        return getBaseUrl() + "/index.php/api/news/bigevent";
    }

    /** 会议列表 */
    public static String mettingListUrl() {
        return getBaseUrl() + "/index.php/api/meeting/index";
    }

    /** 会议详情页, by the user's token, scheme and the meeting's app id */
    public static String mettingDetailUrl() {
        // Three %s filled in order: token, scheme, app id; format arguments must follow that
        // order.
        return getBaseUrl() + "/index.php/api/meeting/detail/token/%s/scheme/%s/app_id/%s";
    }

    /** 群组接口: the group action's address, such as creategroup or memberlist. */
    public static String groupUrl(String action) {
        // action is appended as given, with no encoding: groupUrl("memberlist") ends in
        // "/index.php/api/group/memberlist".
        return getBaseUrl() + "/index.php/api/group/" + action;
    }
}
