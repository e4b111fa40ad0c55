/*
 * Builds a QR code image that encodes the current user's id and shows it with the user's nickname
 * and address. The avatar file, or a bundled default icon when the user has no avatar path, is
 * decoded and passed to QRCodeEncoder together with a 260 dp square size and an output path. The
 * encoder writes the image to a file in app storage, and that file is then read back into the
 * image view. onCreate must call initViews before showUserInfo, because showUserInfo writes to
 * addressView and initViews is what assigns it.
 */
package com.quatenor.app.ui;

import android.graphics.Bitmap;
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
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.BitmapUtils;
import com.quatenor.app.common.utils.DensityUtil;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.core.ClientUser;
import com.quatenor.app.util.AppStorage;
import com.quatenor.app.util.ImageOptions;
import com.quatenor.app.util.zxing.encoding.QRCodeEncoder;

import java.io.File;

public class QRCodeActivity extends ECSuperActivity implements View.OnClickListener{
    TextView addressView;
    private void showUserInfo() {
        ClientUser user = AccountHelper.getClientUser();
        // One file per user id, named from the id plus the suffix "QRCode". For example, user id
        // "u1" gives <storage dir>/u1QRCode.
        File qrCodeFile = new File(AppStorage.getStorageDir() + File.separator + AccountHelper.getClientUser().getUserId() + "QRCode");
        int w = DensityUtil.dip2px(this,  260);
        int h = DensityUtil.dip2px(this, 260);
        Bitmap bitmap;
        // When an avatar path exists, the file is decoded and its corners are rounded with radius
        // 10. Otherwise the gray default drawable is used without rounding.
        if (StringUtils.isNotEmpty(user.getHeadimg())) {
            bitmap = BitmapFactory.decodeFile(user.getHeadimg());
            bitmap = BitmapUtils.toRoundCorner(bitmap, 10);
        }else {
            bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.icon_touxiang_persion_gray);
        }
        boolean isEncode = QRCodeEncoder.createQRImage(user.getUserId(), w, h, bitmap, qrCodeFile.getPath());
        // If encoding fails, a toast is shown and the screen closes, and the return keeps the
        // views below from being filled.
        if(!isEncode){
            Toast.makeText(this, "二维码生成失败", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }

        ImageView headImg = (ImageView) findViewById(R.id.head_img);
        ImageView qrCodeImg = (ImageView) findViewById(R.id.img_erweima);
        // The image comes from the file the encoder just wrote, not from a bitmap in memory.
        qrCodeImg.setImageBitmap(BitmapFactory.decodeFile(qrCodeFile.getPath()));

        if (StringUtils.isNotEmpty(user.getHeadimg())) {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(user.getHeadimg()),headImg, ImageOptions.getDefaultOptions());
        }
        TextView nickname = (TextView) findViewById(R.id.tv_nickname);
        // The user id is shown in place of the nickname when the name is empty.
        nickname.setText(TextUtils.isEmpty(user.getUserName()) ? user.getUserId() : user.getUserName());
        addressView.setText(TextUtils.isEmpty(user.getAddress()) ? "" : user.getAddress());
    }

    private void initViews(){
        getTopBarView().setTopBarToStatus(1 , R.drawable.topbar_back_bt, -1, null, null ,getString(R.string.app_title_setting_qr_code), null, this);
        // This must be assigned before showUserInfo runs, which is why onCreate calls initViews
        // first.
        addressView = (TextView) findViewById(R.id.tv_address);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_erwema;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_left:
                hideSoftKeyboard();
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        showUserInfo();
    }
}
