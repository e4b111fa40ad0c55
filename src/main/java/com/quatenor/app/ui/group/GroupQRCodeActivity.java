/*
 * Screen that shows a stored group's name, id, avatar and a QR code encoding the group id.
 * onCreate reads the group_id extra and loads the group from GroupDao, closing if either is
 * missing; only then are views bound and filled. The QR image is written to a file under the app
 * storage directory and decoded back into the image view; if the encoder reports failure, the
 * screen shows a short toast and finishes.
 */
package com.quatenor.app.ui.group;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.quatenor.app.R;
import com.quatenor.app.util.AppStorage;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.DensityUtil;
import com.quatenor.app.db.GroupDao;
import com.quatenor.app.model.MyEcGroup;
import com.quatenor.app.ui.ECSuperActivity;
import com.quatenor.app.util.ImageOptions;
import com.quatenor.app.util.zxing.encoding.QRCodeEncoder;

import java.io.File;

public class GroupQRCodeActivity
        extends ECSuperActivity
        implements View.OnClickListener {
    TextView groupIdText;
    private MyEcGroup group;

    private void refreshGroupInfo() {
        TextView nicknameView = (TextView) findViewById(R.id.tv_nickname);
        String name = this.group.getName();
        if (!TextUtils.isEmpty(name)) {
            nicknameView.setText(name);
        }
        this.groupIdText.setText(this.group.getGroupId());
        ImageView headImage = (ImageView) findViewById(R.id.head_img);
        // The file name joins the user id, the group id and the suffix with no separator, so user
        // u1 and group g9 give a file named u1g9QRCode in the storage directory.
        File qrFile = new File(AppStorage.getStorageDir() + File.separator +
                AccountHelper.getCurrentUser().getUserId() +
                this.group.getGroupId() + "QRCode");
        // Values starting with http load as URLs, and other non-empty values are wrapped in the
        // file scheme as local paths. An empty value loads the group_head drawable, which is also
        // the display placeholder in every branch.
        if (!TextUtils.isEmpty(this.group.getGroupImg())) {
            if (this.group.getGroupImg().startsWith("http")) {
                ImageLoader.getInstance().displayImage(group.getGroupImg(), headImage, ImageOptions.getDisplayOptions(R.drawable.group_head));
            } else {
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(group.getGroupImg()), headImage, ImageOptions.getDisplayOptions(R.drawable.group_head));
            }
        } else {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.group_head), headImage, ImageOptions.getDisplayOptions(R.drawable.group_head));
        }
        // Width and height are both 260 dp converted to pixels for the current display density.
        if (!QRCodeEncoder.createQRImage(this.group.getGroupId(),
                DensityUtil.dip2px(this, 260.0F),
                DensityUtil.dip2px(this, 260.0F),
                null, qrFile.getPath())) {
            Toast.makeText(this, "二维码生成失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.img_erweima)).setImageBitmap(BitmapFactory.decodeFile(qrFile.getPath()));
    }

    private void initViews() {
        // Must run before refreshGroupInfo, which uses groupIdText.
        this.getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1, null, null, getString(R.string.group_qr_code), null, this);
        this.groupIdText = ((TextView) findViewById(R.id.tv_address));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_group_erwema;
    }

    /**
     * Only the top bar's left button, registered with this listener in initViews, is handled; it
     * hides the soft keyboard before closing the screen.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                hideSoftKeyboard();
                finish();
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String groupId = getIntent().getStringExtra("group_id");
        if (TextUtils.isEmpty(groupId)) {
            finish();
            return;
        }
        group = GroupDao.getGroup(groupId);
        if (group == null) {
            finish();
            return;
        }
        initViews();
        refreshGroupInfo();
    }
}
