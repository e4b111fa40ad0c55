/*
 * Plays one movie's video from the MovieBean extra, with a top bar for going back and for sharing.
 * onCreate reads the bean and restores the URL, title and position from any saved state. It then
 * percent-encodes the URL with encodeUrl and hands it to a VideoView. onPrepared seeks to
 * seekPosition and hides the top bar three seconds later. seekPosition is shared across the
 * lifecycle: onPause stores the paused position, onResume seeks back to it and restarts, and
 * onSaveInstanceState saves the current position for the next onCreate. The share button opens a
 * popup whose buttons come back through onClick into share, which builds the target URL, image and
 * text for the chosen platform.
 */
package com.quatenor.app.ui.information;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.quatenor.app.R;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.common.dialog.LoadingDialog;
import com.quatenor.app.common.view.TopBarView;
import com.quatenor.app.ui.information.bean.MovieBean;
import com.quatenor.app.view.SharePopupWindow;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.Timer;
import java.util.TimerTask;

/**
 *  视频播放页面
 */
public class PlayActivityMV extends Activity implements OnClickListener {

    private VideoView videoView;
    private String videoUrl;
    /**
     * The start or resume position in milliseconds; it starts at 1, so a fresh start seeks to just
     * past zero and onResume treats the position as set.
     */
    private int seekPosition = 1;
    private TextView errorText;
    private Button switchButton;
    /**
     * The last orientation read at creation or requested through switchButton; updateSystemUi and
     * the button both branch on it.
     */
    private int orientation;
    private LoadingDialog loadingDialog;
    private UMImage shareImage;
    private String thumbUrl;
    private String title;
    private RelativeLayout topBarBg;
    private TopBarView topBar;
    private SharePopupWindow sharePopup;
    private String description;
    private String movieId;
    private ShareAction shareAction;
    private static final String TAG = "PlayActivityMV";

    public static StringBuilder encodeUrl(String url) {
        StringBuilder encoded = new StringBuilder("");
        if (!TextUtils.isEmpty(url)) {
            for (int i = 0; i < url.length(); i++) {
                String urlTemp = url.substring(i, i + 1);
                if (urlTemp.matches("[\\u0391-\\uFFE5,\\s]")) {
                    try {
                        urlTemp = Uri.encode(urlTemp, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }  //汉字  以及符号的编码 UTF-8

                }
                encoded.append(urlTemp);
            }
        }
        return encoded;
    }

    class ShareListener implements UMShareListener {

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.i(TAG, "onCancel: ");
        }

        /**
         * @param platform 平台类型
         * @descrip 分享成功的回调
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            com.umeng.socialize.utils.Log.d("plat", "platform" + platform);
            // The favorite target gets a different toast from the other platforms, and each toast
            // names the platform.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(PlayActivityMV.this, platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PlayActivityMV.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * @param platform 平台类型
         * @param t        错误原因
         * @descrip 分享失败的回调
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }
    }

    private void share(SHARE_MEDIA platform) {
        // Builds the detail-page link for movieId as the share target.
        String url = ApiUrls.movieDetailUrl() + "/id/" + movieId;
        // A trailing .html or .htm extension is stripped before any share parameter is added.
        if (url.endsWith(".html")) {
            url = url.substring(0, url.lastIndexOf("."));
        } else if (url.endsWith(".htm")) {
            url = url.substring(0, url.lastIndexOf("."));
        }
        String shareUrl = url;
        // Links under the mobile path are kept as they are. The two other recognised prefixes get
        // sharetype=2, one as query text and one as a path segment, and any other URL is shared
        // unchanged.
        if (url.startsWith("https://www.sharehost.example/mobile/")) {
            shareUrl = url;
        } else {

            if (url.startsWith("https://www.sharehost.example/")) {
                shareUrl = url + "&sharetype=2";
            } else if (url.startsWith("http://www.portal.example/")) {
                shareUrl = url + "/sharetype/2";
            }
        }
        shareAction = new ShareAction(this);
        shareAction.withTitle(title);
        // A null thumbnail falls back to the app icon.
        if (thumbUrl == null) {
            shareImage = new UMImage(this, R.drawable.ic_launcher);
        } else {
            shareImage = new UMImage(this, thumbUrl);
        }

        shareAction.withTargetUrl(shareUrl);
        shareAction.withMedia(shareImage);
        // An empty description is replaced by the title, and the field keeps that value for later
        // shares.
        if (TextUtils.isEmpty(description)) {
            description = title;
        }
        shareAction.withText(description);
        shareAction.setPlatform(platform).setCallback(new ShareListener()).share();
        // The popup is dismissed after the share starts; the null check covers a share that runs
        // without the popup having been opened.
        if (sharePopup != null) {
            sharePopup.dismiss();
        }
    }

    private void hideTopBarLater() {
        // Hides the top bar after 3000 ms; the timer thread posts the change to the UI thread
        // because views may only be changed there.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                PlayActivityMV.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        topBar.setVisibility(View.GONE);
                    }
                });

            }
        }, 3000);
    }

    private void showTopBar() {
        // Acts only when the bar is hidden, so repeated touches while it is visible do not
        // schedule more hide timers.
        if (topBar.getVisibility() == View.GONE) {
            topBar.setVisibility(View.VISIBLE);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    PlayActivityMV.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            topBar.setVisibility(View.GONE);
                        }
                    });

                }
            }, 3000);
        }
    }

    private void updateSystemUi() {
        // Portrait clears the system UI flags and landscape requests full screen; any other
        // orientation value leaves the flags as they are.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }


    public void hideLoading() {
        // Dismisses only a dialog that is showing, then drops the reference, so a second call does
        // nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

    }

    public void showLoading(String msg) {
        loadingDialog = new LoadingDialog(this, msg);
        loadingDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            // Opens the popup at the bottom of the web_layout view. This activity is passed as the
            // popup's click listener, so its platform buttons come back to the cases below.
            case R.id.text_right:


                // 自定义的弹出框类
                sharePopup = new SharePopupWindow(this, this);
                sharePopup.showAtLocation((View) findViewById(R.id.web_layout),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.share_wechat:
                // Each platform case sets Config.dialog to a new LoadingDialog before calling
                // share, for the sharing library to use during the share.
                Config.dialog = new LoadingDialog(this);
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.share_friendcircle:
                Config.dialog = new LoadingDialog(this);
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.share_QQ:
                Config.dialog = new LoadingDialog(this);
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.share_QQzone:
                Config.dialog = new LoadingDialog(this);
                share(SHARE_MEDIA.QZONE);
                break;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int ori = getResources().getConfiguration().orientation;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MovieBean movie = null;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);//横竖屏方向传感器  根据重力方向横竖屏
        setContentView(R.layout.videoview);
        // A missing bean or an empty video URL closes the activity before any view is set up.
        movie = getIntent().getParcelableExtra("MovieBean");
        if (movie == null) {
            finish();
            return;
        }
        videoUrl = movie.getUrl();
        if (TextUtils.isEmpty(videoUrl)) {
            finish();
            return;
        }
        title = movie.getName();
        thumbUrl = ApiUrls.imageBaseUrl() + movie.getThumb();
        description = movie.getDescription();
        movieId = movie.getId();
        // After recreation, the saved URL and title override the bean's values, and playback
        // resumes 5 seconds before the saved position. For example, 65000 ms restarts at 60000 ms,
        // while positions of 5000 ms or less keep the default of 1.
        if (savedInstanceState != null) {
            videoUrl = savedInstanceState.getString("STR_URL");
            int seekPosition = savedInstanceState.getInt("STR_URL_Current");
            if (seekPosition > 5000) {
                this.seekPosition = seekPosition - 5000; //设置开始播放的位置 但是会从关键帧的位置开始播放
            }
            title = savedInstanceState.getString("STR_URL_title");
        }
        // The title can be null from the bean or from the saved state, so a default title is used.
        if (title == null) {
            title = "悦享视频";
        }

        topBar = (TopBarView) findViewById(R.id.topbar);
        topBarBg = (RelativeLayout) topBar.findViewById(R.id.bg);
        topBarBg.setBackgroundColor(getResources().getColor(R.color.t_black));
        topBar.setVisibility(View.VISIBLE);
        topBar.setTopBarToStatus(1, R.drawable.topbar_back_bt, "分享", title, this);
        topBar.getRightText().setBackgroundResource(R.color.transparent);
        errorText = (TextView) findViewById(R.id.tv);
        switchButton = (Button) findViewById(R.id.switch_btn);
        orientation = getResources().getConfiguration().orientation;
        // Toggles between portrait and landscape by request and records the choice in orientation,
        // so the next press goes the other way.
        switchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    orientation = Configuration.ORIENTATION_PORTRAIT;
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    orientation = Configuration.ORIENTATION_LANDSCAPE;
                }

            }
        });
        // Reached only if the restored URL is empty: the error text is shown, no player is set up
        // and videoView stays null.
        if (TextUtils.isEmpty(videoUrl)) {
            errorText.setVisibility(View.VISIBLE);
            return;
        }

        showLoading("视频加载中,请您稍候...");
        videoView = (VideoView) findViewById(R.id.surface_view);
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);//把控制器绑定到VideoView
        // videoUrl keeps the encoded form, and onSaveInstanceState stores that form.
        videoUrl = encodeUrl(videoUrl).toString();
        Log.i(TAG, "onCreate: " + videoUrl);
        videoView.setVideoPath(videoUrl);
        // Returning true marks the error as handled, so VideoView shows no dialog of its own; the
        // loading dialog is closed and the error text is shown.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                hideLoading();
                errorText.setVisibility(View.VISIBLE);
                return true;
            }
        });
        videoView.start();//自动播放
        //播放之前
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            //只是 准备好开始播放   但是没有开始播放
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Seeks to the restored or default position once the media is ready.
                mp.seekTo(seekPosition);

                hideTopBarLater();
                hideLoading();
            }
        });
        // Any touch on the video shows the top bar again; returning false lets the view go on
        // handling the event as well.
        videoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showTopBar();
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses a playing video before the reference is dropped.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        videoView = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved only if the video was playing, so a video that was already paused
        // keeps the older seekPosition.
        if (videoView.isPlaying()) {
            videoView.pause();
            seekPosition = videoView.getCurrentPosition();//保存暂停时候的 播放位置
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because seekPosition starts at 1, the first onResume after onCreate also calls seekTo
        // and start.
        if (!videoView.isPlaying()) {
            if (seekPosition > 0) {
                videoView.seekTo(seekPosition);
                videoView.start();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match the ones read in onCreate; the raw current position is saved, and
        // onCreate subtracts 5000 ms from it on restore.
        if (videoView.isPlaying() == true) {
            videoView.pause();
        }
        // 存储重要数据
        outState.putString("STR_URL", videoUrl);
        outState.putInt("STR_URL_Current", videoView.getCurrentPosition());
        outState.putString("STR_URL_title", title);
    }


}
