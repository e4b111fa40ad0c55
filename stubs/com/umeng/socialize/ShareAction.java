package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng share SDK's ShareAction. There are no WeChat or QQ apps to hand a share
 * to here: share() keeps the share in the list of shares made, closes Config.dialog and reports
 * success to the callback, as the platform's app does once the user has sent it.
 */
public class ShareAction {

    /** The shares made, oldest first. */
    public static final List<ShareAction> shares = new ArrayList<ShareAction>();

    public String title;
    public String text;
    public String targetUrl;
    public UMImage media;
    public SHARE_MEDIA platform;
    private final Activity activity;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The real SDK hands the share to the platform's app and may end in onError or onCancel; here
     * every share ends in onResult, run on the activity's UI thread.
     */
    public void share() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shares.add(ShareAction.this);
                if (Config.dialog != null && Config.dialog.isShowing()) {
                    Config.dialog.dismiss();
                }
                if (callback != null) {
                    callback.onResult(platform);
                }
            }
        });
    }
}
