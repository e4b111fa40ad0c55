/*
 * Lets the user take or pick a photo for the ECGroup passed in the launching Intent, uploads it as
 * that group's head image, and then forwards the group to CreateGroupSuceedAvtivity. onCreate
 * reads the group and derives a hashed JPEG file name under AppStorage's image directory. The
 * commit button opens an AvatarPickPopup whose two buttons start the camera or the gallery for a
 * result. onActivityResult decodes the returned image, writes it to imageFile and hands it to
 * uploadGroupImage, whose result callback shows the image and stores the returned domain on the
 * group that the top bar's right button later sends on.
 */
package com.quatenor.app.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quatenor.app.R;
import com.quatenor.app.common.dialog.LoadingDialog;
import com.quatenor.app.common.utils.StringUtil;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.util.AppStorage;
import com.quatenor.app.util.GroupConverter;
import com.quatenor.app.util.FileUploader;
import com.quatenor.app.util.UserUpdater;
import com.quatenor.app.view.AvatarPickPopup;
import com.yuntongxun.ecsdk.im.ECGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CommitGroupImgActivity extends ECSuperActivity implements View
        .OnClickListener {

    private Button commitButton;
    private ImageView groupImage;
    private Intent intent;
    /**
     * Read from the "group" extra; its id goes into the upload request, and a successful upload
     * writes the returned domain into it before text_right sends it on.
     */
    private ECGroup group;
    /**
     * Full-size image of the last accepted photo; it is null until a result is decoded, and in
     * that case text_right puts a null bitmap extra.
     */
    private Bitmap selectedBitmap;
    // 拍照
    private static final int REQUEST_TAKE_PHOTO = 1;
    //读出相册一张图片
    private static final int REQUEST_PICK_PHOTO = 2;
    private AvatarPickPopup popupWindow;
    private Uri selectedUri;
    /**
     * MediaStore row created just before the camera starts; the camera writes into it through
     * EXTRA_OUTPUT, and onActivityResult reads the photo back from this URI rather than from the
     * result Intent.
     */
    private Uri captureUri;
    /**
     * 图片文件名
     */
    private static String imageName;
    /**
     * The JPEG file that FileUploader sends; its name is fixed once in loadIntentData, so each
     * later photo in the same visit overwrites it.
     */
    private File imageFile;
    public static final String EXTRA_BITMAP = "bitmap";
    private LoadingDialog loadingDialog;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_commit_group_img;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadIntentData();
        initView();
        getTopBarView().setTopBarToStatus(1, R.drawable.back_icon, "提交", "上传群头像", this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery run ends here and keeps the previous bitmap, file and
        // preview.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                // Both branches take the photo from captureUri, so an earlier gallery selection
                // does not change what is read.
                if (selectedUri == null) {
                    selectedUri = captureUri;
                    try {
                        // An IOException from decoding, creating or opening the file is caught
                        // below, and then no upload starts.
                        selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedUri);
                        if (!imageFile.exists()) {
                            imageFile.createNewFile();
                        }
                        // Quality 10 on the 0 to 100 scale keeps the upload small; only the file
                        // is uploaded, while the full bitmap stays for the preview and the
                        // thumbnail.
                        selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 10, new FileOutputStream(imageFile));
                        uploadGroupImage(selectedBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    selectedUri = captureUri;
                    try {
                        selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedUri);
                        if (!imageFile.exists()) {
                           imageFile.createNewFile();
                        }
                        selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 10, new FileOutputStream(imageFile));
                        uploadGroupImage(selectedBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_PICK_PHOTO:
                // The gallery returns the chosen image's content URI as the result data; a result
                // without one changes nothing.
                if (data != null && data.getData() != null) {
                    selectedUri = data.getData();
                    try {
                        selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedUri);
                        if (!imageFile.exists()) {
                            imageFile.createNewFile();
                        }
                        selectedBitmap.compress(Bitmap.CompressFormat.JPEG,10,new FileOutputStream(imageFile));
                        uploadGroupImage(selectedBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bt_commit_img:
                showPopup();
                break;

            case R.id.btn_left:
                hideSoftKeyboard();
                finish();
                break;

            case R.id.text_right:
                // Forwards the group whether or not an image was uploaded.
                intent = new Intent(this, CreateGroupSuceedAvtivity.class);
                intent.putExtra("group", GroupConverter.toMyEcGroup(group));
                // A thumbnail: a full-size photo is too large to pass in an Intent.
                intent.putExtra(EXTRA_BITMAP, selectedBitmap == null ? null : ThumbnailUtils.extractThumbnail(selectedBitmap, 192, 192));
                startActivity(intent);
                break;

            case R.id.btn_take_photo:
                Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentValues values = new ContentValues();
                // Hashing the group name with the current time gives each capture a different
                // title.
                values.put(MediaStore.Images.Media.TITLE, StringUtil.hash(group.getName() + System.currentTimeMillis()));
                captureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                startActivityForResult(takeIntent, REQUEST_TAKE_PHOTO);
                popupWindow.dismiss();
                break;

            case R.id.btn_pick_photo:
                Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(pickIntent, REQUEST_PICK_PHOTO);
                popupWindow.dismiss();
                break;
        }

    }

    /**
     * Sends imageFile as the "headimg" part together with the token and the group id; the bitmap
     * is used only once the server answers. An exception while starting the upload is printed and
     * leaves the preview and the group unchanged.
     */
    private void uploadGroupImage(final Bitmap bitmap) {
        try {
            String token = StringUtils.getToken(this);
            Map<String,Object> map = new HashMap<>();
            map.put("token",token);
            map.put("groupid",group.getGroupId());
            FileUploader.upload(this, imageFile,loadingDialog, ApiUrls.getBaseUrl() + "/index.php/manage/group/addgroup/","headimg", map, new UserUpdater.UpdateCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onResult(String domain) {
                    groupImage.setImageBitmap(bitmap);
                    group.setGroupDomain(domain);
                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Must run before any photo result is handled, because it sets imageFile; without a group
     * extra it returns early and imageFile stays null.
     */
    private void loadIntentData() {
        intent = getIntent();
        group = intent.getParcelableExtra("group");
        if (group == null)
            return;
        imageName = StringUtil.hash(group.getName() + System.currentTimeMillis()) ;
        imageFile = new File(AppStorage.getImageDir(), imageName+".jpg");
    }

    /**
     * Only the commit button gets its listener here; the top bar and the popup are handed this
     * activity as their listener elsewhere.
     */
    private void initView() {
        groupImage = (ImageView) findViewById(R.id.group_img);

        commitButton = (Button) findViewById(R.id.bt_commit_img);

        commitButton.setOnClickListener(this);
    }


    private void showPopup() {
        popupWindow = new AvatarPickPopup(this, this);
        popupWindow.showAtLocation((View) findViewById(R.id.top_layout),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

}
