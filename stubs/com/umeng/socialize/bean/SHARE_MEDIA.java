package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK: the platforms a share goes to.
 */
public enum SHARE_MEDIA {
    /**
     * The real enum has more platforms.
     */
    WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, QQ, QZONE
}
