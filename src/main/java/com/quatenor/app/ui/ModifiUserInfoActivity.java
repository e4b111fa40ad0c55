/*
 * Shows the signed-in user's profile and lets them change the avatar, gender, birth date and
 * signature, with links to a QR code screen and a password reset screen. onCreate binds the views,
 * then showUserInfo takes the ClientUser from AccountHelper and fills them in. Each edit changes
 * that one shared user object, then sends it through UserUpdater; birth date and gender put back
 * the old value in onFailure. An avatar change is a chain of activity results: the camera (request
 * 1) or the gallery (request 2) leads to PhotoHelper's crop, whose result is compressed, saved and
 * uploaded. birthYear, birthMonth and birthDay are shared by the birth text, the managed picker
 * dialog and saveBirthDate.
 */
package com.quatenor.app.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.quatenor.app.R;
import com.quatenor.app.util.AppStorage;
import com.quatenor.app.common.utils.FileUtils;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.dialog.ListDialog;
import com.quatenor.app.common.utils.BitmapUtils;
import com.quatenor.app.common.utils.DateFormats;
import com.quatenor.app.common.utils.ImageCompressor;
import com.quatenor.app.common.utils.StringUtil;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.core.ClientUser;
import com.quatenor.app.ui.group.PhotoHelper;
import com.quatenor.app.util.ImageOptions;
import com.quatenor.app.util.UserUpdater;
import com.quatenor.app.view.AvatarPickPopup;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Click listener for the head, signature, QR code, birth and reset-password rows and the top bar
 * back button; the gender row uses genderClickListener instead.
 */
public class ModifiUserInfoActivity extends ECSuperActivity implements View.OnClickListener {
    private static final String TAG = "ModifiUserInfoActivity";

    private ImageView headImage;
    /**
     * Profile being edited, set in showUserInfo; the edit handlers dereference it without a null
     * check, so they assume a signed-in user was found.
     */
    private ClientUser user;
    private TextView userIdText;
    /**
     * A new popup is built on each click of the head row; photoPickListener dismisses it before
     * acting on a button.
     */
    private AvatarPickPopup avatarPopupWindow;
    private TextView genderText;
    private TextView nicknameText;
    private TextView signatureText;
    private TextView birthText;

    private TextView addressText;


    private RelativeLayout headLayout;


    private RelativeLayout genderLayout;
    private RelativeLayout signatureLayout;
    private RelativeLayout birthLayout;
    private RelativeLayout qrCodeLayout;

    private View resetPasswordParent;

    /**
     * Calendar-style date parts with a zero-based month (0 = January), as both Calendar.MONTH and
     * DatePicker use; the birth text, the picker and saveBirthDate all read them.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;



    /**
     * Request code for the signature screen; the camera and gallery requests use the literals 1
     * and 2 inline.
     */
    private static final int REQUEST_SIGNATURE = 4;
    /**
     * Camera output path: the image dir, a separator, then the user name joined directly to
     * "upDataUserIcon" with no separator; it is built when the activity object is created.
     */
    private File photoFile = new File(AppStorage.getImageDir() + File.separator + com.quatenor.app.common.AccountHelper.getCurrentUserName()
            + "upDataUserIcon");
    private RelativeLayout placeholderLayout;

    /**
     * Id of the managed dialog that goes through showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_BIRTH_PICKER = 1;

    /**
     * 设置昵称
     */
    public static final String NICKNAME_TITLE = "设置昵称";
    /**
     * 个人签名
     */
    public static final String SIGNATURE_TITLE = "个性签名";

    /**
     * The camera button passes EXTRA_OUTPUT, so the full image goes to photoFile and result 1
     * reads that file. The gallery button gets a content Uri back in the result intent instead.
     */
    private View.OnClickListener photoPickListener = new View.OnClickListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            avatarPopupWindow.dismiss();
            Intent intent;
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    startActivityForResult(intent, 1);
                    break;
                case R.id.btn_pick_photo:
                    intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Resets the three date fields from the user's stored birth millis and refreshes the text;
     * with no user, or a birth of 0, it falls back to today's date.
     */
    private void loadBirthDate() {
        // The locale only sets calendar rules such as week start; the time zone stays the device
        // default, so the fields hold the local date of the stored millis.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        Date birthDate = new Date();
        if (user != null && user.getBirth() != 0l) {
            birthDate.setTime(user.getBirth());
        }
        calendar.setTime(birthDate);

        birthYear = calendar.get(Calendar.YEAR);
        birthMonth = calendar.get(Calendar.MONTH);
        birthDay = calendar.get(Calendar.DAY_OF_MONTH);
        updateBirthText();


    }

    /**
     * 更新界面
     */
    private void updateBirthText() {
        birthText.setText(formatDate(birthYear, birthMonth, birthDay));
    }

    @Nullable
    private DatePickerDialog createBirthDialog() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                DatePickerDialog.THEME_HOLO_LIGHT, null, birthYear, birthMonth, birthDay);
        datePickerDialog.setCancelable(true);
        datePickerDialog.setCanceledOnTouchOutside(true);
        // On confirm, the picker's current values are read; cancel, back and an outside touch just
        // dismiss the dialog.
        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveBirthDate(datePickerDialog);
            }
        });
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("Picker", "取消");
            }
        });
        return datePickerDialog;

    }

    /**
     * Passes the zero-based month through unchanged, so callers must pass Calendar or DatePicker
     * values and not a 1-based month.
     */
    public static String formatDate(int year, int month, int day) {
        return DateFormats.formatDate(year, month, day);
    }


    /**
     * Takes the picker values, formats them, and parses the text back to millis, so the stored
     * value is what parseDate gives for that text. The fields take the picked date before the
     * checks run, so a rejected pick stays in them until loadBirthDate runs again.
     */
    private void saveBirthDate(DatePickerDialog datePickerDialog) {
        final DatePicker datePicker = datePickerDialog.getDatePicker();
        birthYear = datePicker.getYear();
        birthMonth = datePicker.getMonth();
        birthDay = datePicker.getDayOfMonth();
        final String formattedDate = formatDate(birthYear, birthMonth, birthDay);
        long date = DateFormats.parseDate(formattedDate);
        final long oldBirth = user.getBirth();
        // Example: picking tomorrow parses to a time after now, so only a toast is shown and
        // nothing is sent.
        if (date > DateFormats.getCurrentTime()) {
            ToastUtil.show("你选择的日期大于当前时间、请重新选择");
            return;
        }
        // Counts as unchanged only on an exact millisecond match with the stored birth.
        if (date == oldBirth) {
            ToastUtil.show("你未做修改");
            return;
        }
        // Set before the call because UserUpdater sends the whole user object; onFailure restores
        // oldBirth.
        user.setBirth(date);
        UserUpdater.updateInfo(ModifiUserInfoActivity.this, user, new UserUpdater.UpdateCallback() {
            @Override
            public void onSuccess() {
                birthText.setText(formattedDate);
                // Reloads the fields from the saved user value and formats the text again.
                loadBirthDate();
            }

            @Override
            public void onResult(String s) {

            }

            @Override
            public void onFailure() {
                user.setBirth(oldBirth);
            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * Handles the crop result: it reads the bitmap in the "data" extra, compresses it, and saves
     * it under avatarDir/<user name>/upDataUserIcon. It passes that saved path to updateHead.
     * Nothing happens when the intent has no extras.
     */
    private void updateAvatar(Intent data) {
        final Bundle extras = data.getExtras();
        if (extras != null) {
            // 压缩bitmap
            final Bitmap userBitmap = ImageCompressor.compress((Bitmap) extras.getParcelable("data"));
            final String iconUrl = StringUtil.saveBitmap(AppStorage.avatarDir + File.separator
                    + com.quatenor.app.common.AccountHelper.getCurrentUserName() + File.separator + "upDataUserIcon", userBitmap);
            // 更新用户头像
            UserUpdater.updateHead(ModifiUserInfoActivity.this, user, iconUrl, new UserUpdater.UpdateCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(ModifiUserInfoActivity.this, "图像修改成功", Toast.LENGTH_SHORT).show();
                    // Only on success is the view changed, to the compressed bitmap with a corner
                    // radius of 10.
                    headImage.setImageBitmap(BitmapUtils.toRoundCorner(userBitmap, 10.0F));
                }

                @Override
                public void onResult(String s) {

                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modifi_user_info;
    }

    /**
     * Must run after initViews, since it writes into those views. If there is no user it returns
     * early, leaving the texts empty and the birth fields at 0.
     */
    private void showUserInfo() {
        user = com.quatenor.app.common.AccountHelper.getClientUser();
        if (user == null) {
            return;
        }
        if (TextUtils.isEmpty(user.getHeadimg())) {
            headImage.setImageResource(R.drawable.icon_touxiang_persion_gray);
        } else {
            // 是否是本地头像
            if (FileUtils.fileExists(user.getHeadimg())) {
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(user.getHeadimg()), headImage,
                        ImageOptions.getAvatarOptions());
            } else {
                headImage.setImageResource(R.drawable.icon_touxiang_persion_gray);
            }
        }

        Log.i(TAG, "setdata: " + user.getHeadimg());
        // 设置昵称
        nicknameText.setText(TextUtils.isEmpty(user.getUserName()) ? "" : user.getUserName());
        userIdText.setText(TextUtils.isEmpty(user.getUserId()) ? "" : StringUtils.toDisplayId(user
                .getUserId()));
        // 设置性别
        genderText.setText(TextUtils.isEmpty(user.getGender()) ? "保密"
                : user.getGender().equals("1") ? "男"
                : user.getGender().equals("2") ? "女" : "保密");
        // 设置个人签名
        signatureText.setText(TextUtils.isEmpty(user.getSignature()) ? "" : user.getSignature());

        // 设置地址
        addressText.setText(TextUtils.isEmpty(user.getAddress()) ? "" : user.getAddress());

        // The reset-password row is only shown and given a click listener when the user id starts
        // with "39_"; otherwise it stays in its layout state with no listener.
        if (user.getUserId().startsWith("39_")) {
            resetPasswordParent.setVisibility(View.VISIBLE);
            resetPasswordParent.setOnClickListener(this);
        }

        // Runs last so the date fields come from the user just loaded.
        loadBirthDate();
    }

    /**
     * Finds and wires the row views; the reset-password view is only looked up here, and its
     * listener is added in showUserInfo.
     */
    private void initViews() {
        // 头像
        headImage = (ImageView) findViewById(R.id.img_head);
        headLayout = (RelativeLayout) findViewById(R.id.head_layout);
        headLayout.setOnClickListener(this);

        // 性别
        genderLayout = (RelativeLayout) findViewById(R.id.gender_layout);
        genderLayout.setOnClickListener(genderClickListener);

        // 签名
        signatureLayout = (RelativeLayout) findViewById(R.id.signature_layout);
        signatureLayout.setOnClickListener(this);

        // 二维码
        qrCodeLayout = (RelativeLayout) findViewById(R.id.erweima_layout);
        qrCodeLayout.setOnClickListener(this);

        //生日
        birthLayout = (RelativeLayout) findViewById(R.id.birth_layout);
        birthLayout.setOnClickListener(this);

        // 昵称
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        userIdText = (TextView) findViewById(R.id.user_userNameID);

        // 性别
        genderText = (TextView) findViewById(R.id.user_gender);

        // 签名
        signatureText = (TextView) findViewById(R.id.tv_signature);

        // 地址
        addressText = (TextView) findViewById(R.id.tv_address);

        // 生日
        birthText = (TextView) findViewById(R.id.birth_tv);
        // 顶部栏
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1, null, null,
                getString(R.string.app_title_setting_persioninfo), null, this);

        //重置密碼
        resetPasswordParent = findViewById(R.id.reset_passWord_parent);

    }

    /**
     * The ACTION_DOWN of any tap that StringUtil.isFastClick flags is consumed before any view
     * sees it, so a rapid repeated tap opens no second dialog or screen. All other actions pass
     * through.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (StringUtil.isFastClick()) {
                    return true;
                }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 选择性别
     */
    private View.OnClickListener genderClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Positions map to gender codes as position + 1: 男 = "1", 女 = "2", 保密 = "3". The
            // current code is mapped back the same way (e.g. "2" → 1, an unset one as "3") so an
            // unchanged choice sends nothing.
            final String[] genderItems = new String[]{"男", "女", "保密"};
            ListDialog listDialog = new ListDialog(ModifiUserInfoActivity.this, genderItems);
            listDialog.setOnItemClickListener(new ListDialog.ListDialogItemListener() {
                @Override
                public void onItemClick(Dialog dialog, int position) {
                    Log.i(TAG, "onClick: " + position + "");
                    Toast.makeText(ModifiUserInfoActivity.this, "性别为：" + genderItems[position], Toast.LENGTH_SHORT).show();
                    // Computed inside the item callback, so it reflects the gender as it stands
                    // when an item is picked.
                    final int oldgender = Integer.parseInt(TextUtils.isEmpty(user.getGender()) ? "3" : user.getGender()) - 1;
                    if (oldgender != position) {
                        // Changed before the call, because UserUpdater sends the whole user
                        // object.
                        user.setGender((position + 1) + "");


                        UserUpdater.updateInfo(ModifiUserInfoActivity.this, user, new UserUpdater.UpdateCallback() {
                            @Override
                            public void onSuccess() {
                                genderText.setText(user.getGender().equals("1") ? "男"
                                        : user.getGender().equals("2") ? "女" : "保密");
                            }

                            @Override
                            public void onResult(String s) {

                            }

                            @Override
                            public void onFailure() {
                                // Restores through the same mapping, so an empty gender comes back
                                // as "3" (oldgender 2 + 1), not as empty.
                                user.setGender((oldgender) + 1 + "");
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }

                }
            });
            listDialog.setTitle("更改性别");
            listDialog.show();
        }
    };

    /**
     * Non-OK results stop here, so a cancelled camera, gallery, crop or signature screen leaves
     * everything unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
                // The rotation comes from the saved camera file, so the bitmap can be turned
                // upright before cropping.
                int degree = PhotoHelper.getInstance().readPictureDegree(photoFile.getAbsolutePath());
                Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                bitmap = PhotoHelper.getInstance().rotateBitmap(degree, bitmap);
                if (bitmap != null) {
                    if (photoFile.exists()) {
                        photoFile.delete();
                    }
                    // Rebuilt with the same naming as the field, using the current user name, and
                    // then overwritten with the rotated image.
                    photoFile = new File(
                            AppStorage.getImageDir() + File.separator + AccountHelper.getCurrentUserName() + "upDataUserIcon");
                    try {
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(photoFile));
                        // Writes the rotated image back as JPEG at quality 100, so the crop step
                        // reads an upright image from the same file.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The crop starts from the file path even when decoding gave null, in which case
                // the file is left as the camera wrote it.
                PhotoHelper.getInstance().startPhotoZoom(this, Uri.fromFile(photoFile));
                break;
            case 2:
                try {
                    // A null result intent or Uri throws here and is caught, so no crop is
                    // started.
                    PhotoHelper.getInstance().startPhotoZoom(this, data.getData());
                } catch (NullPointerException e1) {
                    // 没有选择任何图片
                    e1.printStackTrace();
                }
                break;
            // The crop request carries the final avatar image in its extras, read by updateAvatar.
            case PhotoHelper.REQUEST_CROP:
                if (data != null) {
                    updateAvatar(data);
                }
                break;
            case REQUEST_SIGNATURE:
                // 修改签名返回
                signatureText.setText(TextUtils.isEmpty(user.getSignature()) ? "" : user.getSignature());
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_left:
                hideSoftKeyboard();
                finish();
                break;

            case R.id.head_layout:
                // 设置修改图像的界面
                avatarPopupWindow = new AvatarPickPopup(ModifiUserInfoActivity.this, photoPickListener);
                // The anchor view only supplies the window token; the popup sits at the bottom
                // centre of the window.
                avatarPopupWindow.showAtLocation((View) findViewById(R.id.top_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.erweima_layout:
                startActivity(new Intent(this, QRCodeActivity.class));
                break;
            case R.id.signature_layout:
                // 设置个人签名
                intent = new Intent(ModifiUserInfoActivity.this, ModifiUserChangeActivity.class);
                intent.putExtra("title", SIGNATURE_TITLE);
                startActivityForResult(intent, REQUEST_SIGNATURE);
                break;
            case R.id.birth_layout:

                // Reloads from the user first, so a pick rejected by saveBirthDate is not shown
                // again in the picker.
                loadBirthDate();
                // The first call builds the dialog through onCreateDialog; every call then goes
                // through onPrepareDialog.
                showDialog(DIALOG_BIRTH_PICKER);
                break;
            case R.id.reset_passWord_parent:
                hideSoftKeyboard();
                startActivity(new Intent(ModifiUserInfoActivity.this, CheckOriginalPassWordActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        showUserInfo();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_BIRTH_PICKER:
                return createBirthDialog();

            default:
                return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_BIRTH_PICKER:
                DatePickerDialog pickerDialog = (DatePickerDialog) dialog;
                pickerDialog.updateDate(birthYear, birthMonth, birthDay);
                break;
        }
        super.onPrepareDialog(id, dialog);
    }


}
