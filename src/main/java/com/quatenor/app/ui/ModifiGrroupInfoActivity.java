/*
 * Edits a group's name, scope, city, class, declaration, permission and image, and hands the
 * edited group back to the caller. The group and an optional bitmap arrive in the launching
 * intent. Each row opens a picker or an editor under its own request code, and onActivityResult
 * writes the returned string into that row's label. The group object is changed from the labels
 * only when the submit button is pressed; onClick then parses the labels back into the ECGroup and
 * returns it as the result. A new image is handled differently: it is compressed to imageFile and
 * uploaded right away, and the domain returned by the server is stored on the group.
 */
package com.quatenor.app.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatenor.app.R;
import com.quatenor.app.common.utils.StringUtil;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.ui.group.EditGroupInfoActivity;
import com.quatenor.app.util.AppStorage;
import com.quatenor.app.common.dialog.LoadingDialog;
import com.quatenor.app.util.FileUploader;
import com.quatenor.app.util.UserUpdater;
import com.quatenor.app.view.AvatarPickPopup;
import com.yuntongxun.ecsdk.im.ECGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ModifiGrroupInfoActivity extends ECSuperActivity implements
        View.OnClickListener {
    private ImageView moreImageButton;
    private TextView nameText;
    private TextView typeText;
    private TextView addressText;
    private TextView classText;
    private TextView declareText;
    private TextView permissionText;

    private ECGroup group;
    private ImageView groupImage;
    private Intent intent;
    private Bitmap bitmap;
    private LinearLayout permissionLayout;
    /**
     * Static, so all instances of this activity share it; initData recomputes it each time one is
     * created.
     */
    private static String imageName;
    /**
     * The file that compressed photos are written to before upload. Its name is fixed in initData,
     * so every photo chosen while the screen is open overwrites the same file.
     */
    private File imageFile;

    /**
     * Request codes for the camera and the gallery; the editors use the literal codes 102 to 107.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PICK = 2;
    private AvatarPickPopup photoPopup;
    /**
     * A MediaStore entry created before the camera is launched; the camera writes its photo there,
     * and onActivityResult decodes it from this URI.
     */
    private Uri captureUri;
    private Uri pickedUri;
    private LoadingDialog progressDialog;
    /**
     * Parallel arrays from resources, where typeNames[i] is the label for class code typeCodes[i].
     * onCreate loads them before initViews, because fillViews loops over typeCodes and would throw
     * on null.
     */
    String[] typeCodes = null;
    String[] typeNames = null;
    private LinearLayout layoutName;
    private LinearLayout layoutType;
    private LinearLayout layoutCity;
    private LinearLayout layoutClass;
    private LinearLayout layoutDeclare;

    /**
     * 显示更换头像弹出框
     */
    private void showPhotoPopup() {
        // The popup gets this activity as its second argument, the same listener whose onClick
        // handles btn_take_photo and btn_pick_photo and dismisses the popup. It is anchored at the
        // bottom centre of the root layout.
        photoPopup = new AvatarPickPopup(this, this);
        photoPopup.showAtLocation(
                (View) findViewById(R.id.modifi_group_info), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void setTextFromExtra(Intent intent, String extraName, TextView view) {
        // data is null when an editor returns no intent; in that case the label keeps its current
        // text.
        if (intent != null) {
            String value = intent.getStringExtra(extraName);
            view.setText(value);
        }
    }

    /**
     * 上传更换头像
     *
     * @param image 图像
     */
    private void uploadGroupImage(final Bitmap image) {
        // Uploads imageFile, not the image argument, to savegroupimg under the field group_img,
        // along with token and groupid. The bitmap is shown only in onResult, once the server
        // returns, and the returned domain is stored on group so that submit passes it back. On
        // failure or cancel the old image stays on screen.
        try {
            final String token = StringUtils.getToken(this);
            HashMap<String, String> params = new HashMap<>();
            params.put("token", token);
            group.getGroupId();
            params.put("groupid", group.getGroupId());
            String serverPath = ApiUrls.getBaseUrl() + "/index.php/manage/group/savegroupimg/";
            FileUploader.upload(this, imageFile,
                    progressDialog, serverPath, "group_img", params, new UserUpdater.UpdateCallback() {
                        @Override
                        public void onSuccess() {}

                        @Override
                        public void onResult(String domain) {
                            groupImage.setImageBitmap(image);
                            group.setGroupDomain(domain);
                        }

                        @Override
                        public void onFailure() {}

                        @Override
                        public void onCancel() {}
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        nameText = (TextView) findViewById(R.id.group_name);
        typeText = (TextView) findViewById(R.id.group_type001);
        addressText = (TextView) findViewById(R.id.group_address);
        classText = (TextView) findViewById(R.id.group_class);
        declareText = (TextView) findViewById(R.id.group_de);
        permissionText = (TextView) findViewById(R.id.group_permission);
        groupImage = (ImageView) findViewById(R.id.group_img);
        moreImageButton = (ImageView) findViewById(R.id.more_group_img);
        moreImageButton.setOnClickListener(this);
        layoutName = (LinearLayout) findViewById(R.id.layout1);
        layoutName.setOnClickListener(this);
        layoutType = (LinearLayout) findViewById(R.id.layout2);
        layoutType.setOnClickListener(this);
        layoutCity = (LinearLayout) findViewById(R.id.layout3);
        layoutCity.setOnClickListener(this);
        layoutClass = (LinearLayout) findViewById(R.id.layout4);
        layoutClass.setOnClickListener(this);
        layoutDeclare = (LinearLayout) findViewById(R.id.layout5);
        layoutDeclare.setOnClickListener(this);
        permissionLayout = (LinearLayout) findViewById(R.id.layout6);
        permissionLayout.setOnClickListener(this);
        fillViews();
    }

    private void initData() {
        // The intent field first holds the launch intent; the row handlers in onClick later
        // reassign it.
        intent = getIntent();
        group = intent.getParcelableExtra("group");
        bitmap = intent.getParcelableExtra("bitmap");
        // group must be present in the intent: its name plus the current millisecond time is
        // hashed to name imageFile, so each opening of the screen gets a new file name.
        imageName = StringUtil.hash(group.getName() + System.currentTimeMillis());
        imageFile = new File(AppStorage.getImageDir(), imageName + ".jpg");
    }

    private void fillViews() {
        // With no group, every label keeps the layout's own text. Name, city and declaration also
        // keep that text when the group's value is empty.
        if (group != null) {
            if (bitmap != null) {
                groupImage.setImageBitmap(bitmap);
            } else {
                groupImage.setImageResource(R.drawable.ic_launcher);
            }
            if (StringUtils.isNotEmpty(group.getName())) {
                nameText.setText(group.getName());
            }

            if (StringUtils.isNotEmpty(group.getCity())) {
                addressText.setText(group.getCity());
            }

            if (StringUtils.isNotEmpty(group.getDeclare())) {
                declareText.setText(group.getDeclare());
            }

            // Scope and permission are shown as fixed labels, and onClick maps the same labels
            // back, so the strings here and there must match exactly.
            switch (group.getScope()) {
                case NONE:
                    typeText.setText("未知群组");
                    break;
                case TEMP:
                    typeText.setText("临时群组");
                    break;
                case NORMAL:
                    typeText.setText("普通群组");
                    break;
                case NORMAL_SENIOR:
                    typeText.setText("高级群组");
                    break;
            }
            switch (group.getPermission()) {
                case NONE:
                    permissionText.setText("未知");
                    break;
                case AUTO_JOIN:
                    permissionText.setText("公开群");
                    break;
                case NEED_AUTH:
                    permissionText.setText("验证群");
                    break;
                case PRIVATE:
                    permissionText.setText("私有群");
                    break;
            }
            // Matches the group type, as a string, against each code. For example, group type 3
            // equals a code "3" at index i and shows typeNames[i]. If nothing matches, the class
            // label is left unchanged.
            for (int i = 0; i < typeCodes.length; i++) {
                if (String.valueOf(group.getGroupType()).equals(typeCodes[i])) {
                    classText.setText(typeNames[i]);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modifi_group_info;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not OK are ignored, from the editors as well as the photo screens, so a
        // label changes only on RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Both branches decode the photo from captureUri, whatever pickedUri held before.
            case REQUEST_CAMERA:
                if (pickedUri == null) {
                    pickedUri = captureUri;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), pickedUri);
                        if (!imageFile.exists()) {
                            imageFile.createNewFile();
                        }
                        // Writes the decoded photo to imageFile as JPEG at quality 10 out of 100
                        // and uploads that file. The same decoded bitmap is later scaled for the
                        // mdbitmap result.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, new FileOutputStream(imageFile));
                        uploadGroupImage(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    pickedUri = captureUri;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), pickedUri);
                        if (!imageFile.exists()) {
                            imageFile.createNewFile();
                        }
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, new FileOutputStream(imageFile));
                        uploadGroupImage(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_PICK:
                // A pick result that carries no data URI is ignored.
                if (data != null && data.getData() != null) {
                    pickedUri = data.getData();
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), pickedUri);
                        if (!imageFile.exists()) {
                            imageFile.createNewFile();
                        }
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, new FileOutputStream(imageFile));
                        uploadGroupImage(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Editor results are 102 name, 103 scope, 104 city, 105 class, 106 declaration and 107
            // permission, matching the codes started in onClick. Name and declaration both come
            // back as result_data, so only the request code tells them apart.
            case 102:
                setTextFromExtra(data, "result_data", nameText);
                break;
            case 103:
                setTextFromExtra(data, "groupscon", typeText);
                break;
            case 104:
                setTextFromExtra(data, "groupaddress", addressText);
                break;
            case 105:
                setTextFromExtra(data, "groupclass", classText);
                break;
            case 106:
                setTextFromExtra(data, "result_data", declareText);
                break;
            case 107:
                setTextFromExtra(data, "groupperssion", permissionText);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                hideSoftKeyboard();
                finish();

                break;
            case R.id.text_right:
                // Copies each label back into group. Scope and permission change only when their
                // label is one of the three known strings; any other text keeps the group's
                // earlier value.
                group.setName(nameText.getText().toString().trim());
                String typeLabel = typeText.getText().toString().trim();
                if (typeLabel.equals("临时群组")) {
                    group.setScope(ECGroup.Scope.TEMP);
                } else if (typeLabel.equals("普通群组")) {
                    group.setScope(ECGroup.Scope.NORMAL);
                } else if (typeLabel.equals("高级群组")) {
                    group.setScope(ECGroup.Scope.NORMAL_SENIOR);
                }

                String permissionLabel = permissionText.getText().toString().trim();
                if (permissionLabel.equals("公开群")) {
                    group.setPermission(ECGroup.Permission.AUTO_JOIN);
                } else if (permissionLabel.equals("验证群")) {
                    group.setPermission(ECGroup.Permission.NEED_AUTH);
                } else if (permissionLabel.equals("私有群")) {
                    group.setPermission(ECGroup.Permission.PRIVATE);
                }

                group.setCity(addressText.getText().toString().trim());

                String classLabel = classText.getText().toString().trim();
                // The class label is mapped back through typeNames to the code at the same index.
                // A label not in the list leaves the group type unchanged, and a code that is not
                // numeric would make Integer.parseInt throw.
                for (int i = 0; i < typeNames.length; i++) {
                    if (classLabel.equals(typeNames[i])) {
                        group.setGroupType(Integer.parseInt(typeCodes[i]));
                    }
                }
                group.setDeclare(declareText.getText().toString().trim());
                Log.i(TAG, "onClick:  " + intent);
                // The caller receives the edited group as mdgroup and the bitmap as mdbitmap; the
                // bitmap is either the one passed in or the last photo decoded here.
                intent.putExtra("mdgroup", group);
                // A thumbnail: a full-size photo is too large to pass in an Intent.
                intent.putExtra("mdbitmap", bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, 192, 192));
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.layout1:
                // Name and declaration both use EditGroupInfoActivity, differing only in the type
                // and arg extras and the request code. The current text is passed as
                // edit_default_data only when it is not empty.
                intent = new Intent(this, EditGroupInfoActivity.class);
                String name = nameText.getText().toString();
                if (!TextUtils.isEmpty(name)) {
                    intent.putExtra("edit_default_data", name);
                }
                intent.putExtra("type", 1);
                intent.putExtra("arg", 1);
                startActivityForResult(intent, 102);
                break;
            case R.id.layout2:
                intent = new Intent(this, SelectGroupTypeActivity.class);
                // Every picker receives type 100, and its choice comes back under the extra name
                // read in onActivityResult.
                intent.putExtra("type", 100);
                startActivityForResult(intent, 103);
                break;
            case R.id.layout6:
                intent = new Intent(this, SelectGroupPermissionActivity.class);
                intent.putExtra("type", 100);
                startActivityForResult(intent, 107);
                break;
            case R.id.layout3:
                intent = new Intent(this, CityPickerActivity.class);
                intent.putExtra("type", 100);
                startActivityForResult(intent, 104);
                break;
            case R.id.layout4:
                intent = new Intent(this, SelectGroupClassActivity.class);
                intent.putExtra("type", 100);
                startActivityForResult(intent, 105);
                break;
            case R.id.layout5:
                intent = new Intent(this, EditGroupInfoActivity.class);
                String declare = declareText.getText().toString();
                if (!TextUtils.isEmpty(declare)) {
                    intent.putExtra("edit_default_data", declare);
                }
                intent.putExtra("type", 2);
                intent.putExtra("arg", 5);
                startActivityForResult(intent, 106);
                break;
            case R.id.more_group_img:
                showPhotoPopup();
                break;
            case R.id.btn_take_photo: {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 指定调用相机拍照后照片的储存路径
                ContentValues values = new ContentValues();
                // The MediaStore entry is titled with the same group-name-plus-time hash scheme as
                // imageFile; the URI it returns becomes the camera's output target.
                values.put(MediaStore.Images.Media.TITLE,
                        StringUtil.hash(group.getName() + System.currentTimeMillis()));
                captureUri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                startActivityForResult(intent, REQUEST_CAMERA);
                // The popup is dismissed after the camera or gallery is started, because
                // photoPopup was created by showPhotoPopup, which is how these buttons are
                // reached.
                photoPopup.dismiss();
                break;
            }
            case R.id.btn_pick_photo: {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, REQUEST_PICK);
                photoPopup.dismiss();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The right button of the top bar reaches onClick as text_right and submits.
        getTopBarView().setTopBarToStatus(1, R.drawable.back_icon, "提交", "群组信息", this);
        // The arrays are loaded first, and initData runs before initViews, because fillViews reads
        // typeCodes, group and bitmap.
        typeCodes = getResources().getStringArray(R.array.create_group_type_code);
        typeNames = getResources().getStringArray(R.array.create_group_type_content);
        initData();
        initViews();

    }
}
