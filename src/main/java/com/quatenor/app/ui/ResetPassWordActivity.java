/*
 * Lets the user set a new password: both fields pass the same checks, the password is submitted
 * with the login token, and a response code of 200 starts a logout. The logout broadcast,
 * registered in onCreate, then drives handleReceiver. handleReceiver clears stored login state,
 * closes every tracked activity and reopens the launcher with the login screen on top. Each field
 * has a tip view that shows the first validation error and hides on the next edit. A checkbox,
 * also toggled by tapping its row, switches both fields between masked and visible input.
 */
package com.quatenor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.base.CCPClearEditText;
import com.quatenor.app.common.utils.AccountValidator;
import com.quatenor.app.common.utils.AppManager;
import com.quatenor.app.common.utils.PreferenceKey;
import com.quatenor.app.common.utils.PreferenceStore;
import com.quatenor.app.common.utils.StringUtil;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.ui.account.LoginActivity;
import com.quatenor.app.ui.group.GroupHttpClient;
import com.yuntongxun.ecsdk.ECDevice;

import java.io.InvalidClassException;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码界面
 *
 */
public class ResetPassWordActivity extends ECSuperActivity implements OnClickListener {
    private TextView passwordTip;
    private TextView repeatPasswordTip;

    private CheckBox showPasswordCheckBox;

    private CCPClearEditText passwordEdit;
    private CCPClearEditText repeatPasswordEdit;
    private View showPasswordView;


    /**
     * Shows the error under the password field. The text watcher on that field hides it again on
     * the next edit.
     */
    private void showPasswordTip(String tip) {
        passwordTip.setText(tip);
        passwordTip.setVisibility(View.VISIBLE);
    }

    private void showRepeatPasswordTip(String tip) {
        repeatPasswordTip.setText(tip);
        repeatPasswordTip.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopBarView().setTopBarToStatus(1 ,R.drawable.topbar_back_bt ,getString(R.string.button_ok),getString(R.string.new_pass),this);
        initViews();
        // This screen listens for the logout action. The rest of the success flow runs in
        // handleReceiver when that action arrives.
        registerBroadcastActions(new String[]{"com.yuntongxun.ECDemo_logout"});
    }

    private void initViews() {
        passwordEdit = (CCPClearEditText) findViewById(R.id.input_password);
        passwordTip = (TextView) findViewById(R.id.input_password_tip);
        repeatPasswordTip = (TextView) findViewById(R.id.repeat_password_tip);

        // Any change to the text hides the field's tip, so an old error does not stay on screen
        // while the user corrects it.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordTip.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        repeatPasswordEdit = (CCPClearEditText) findViewById(R.id.repeat_password);

        repeatPasswordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                repeatPasswordTip.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
        // Tapping the whole row flips the checkbox in onClick, and the checkbox listener below
        // does the actual switch.
        showPasswordView = findViewById(R.id.can_show);
        showPasswordView.setOnClickListener(this);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.change_can_show);
        showPasswordCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    // When checked, both fields use the visible-password type. When unchecked,
                    // they return to masked text.
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    repeatPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else {
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    repeatPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // Puts each field's cursor back at the end of its text after the input type
                // changes.
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
                repeatPasswordEdit.setSelection(repeatPasswordEdit.getText().toString().length());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.can_show:
                showPasswordCheckBox.setChecked(!showPasswordCheckBox.isChecked());
                break;
            case R.id.btn_left:
                this.hideSoftKeyboard();
                this.finish();
                break;
            // The checks run in a fixed order: empty, length 6 to 16 inclusive, format, then the
            // same three for the repeat field, and finally equality. Each failure shows one tip
            // and returns, so only the first error appears. For example, "abc" stops at the length
            // check, since 3 < 6.
            case R.id.text_right:
                // The input is trimmed before checking, so " abcdef " is measured as "abcdef", has
                // length 6, and passes the length check.
                String passwordStr = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(passwordStr)) {
                    showPasswordTip(getString(R.string.input_pass));
                    return ;
                }
                if(passwordStr.length()<6 || passwordStr.length()>16){
                    showPasswordTip(getString(R.string.length_err));
                    return ;
                }
                if (!AccountValidator.isValidPassword(passwordStr)) {
                    showPasswordTip(getString(R.string.format_err));
                    return ;
                }

                String passwordRepeatStr = repeatPasswordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(passwordRepeatStr)) {
                    showRepeatPasswordTip(getString(R.string.un_repeat_pass));
                    return ;
                }

                if(passwordRepeatStr.length()<6 || passwordRepeatStr.length()>16){
                    showRepeatPasswordTip(getString(R.string.length_err));
                    return ;
                }

                if (!AccountValidator.isValidPassword(passwordRepeatStr)) {
                    showRepeatPasswordTip(getString(R.string.format_err));
                    return ;
                }

                // Equality is checked only after both fields have passed their own checks, so a
                // mismatch tip always refers to two well-formed passwords.
                if (!passwordStr.equals(passwordRepeatStr)) {
                    showRepeatPasswordTip(getString(R.string.repeat_pass_err));
                    return ;
                }
                showProgressDialog("正在提交...");
                // The password is passed through StringUtil.encode before sending. The progress
                // dialog stays up until a branch below dismisses it, or, on success, until the
                // logout flow replaces the screen.
                GroupHttpClient.getInstance().resetPassword(StringUtil.encode(passwordStr), StringUtils.getToken(this), new GroupHttpClient.GroupCreateCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only code 200 counts as success. On success the progress dialog is
                            // left up while logout and handleReceiver take over.
                            if(object.getInt("code") == 200){
                                onResetSuccess();
                            }else {
                                showRepeatPasswordTip(getString(R.string.reset_err));
                                dismissProgressDialog();
                            }
                        } catch (JSONException e) {
                           e.printStackTrace();
                            dismissProgressDialog();
                            ToastUtil.show("修改失败");
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        dismissProgressDialog();
                        ToastUtil.show("修改失败");
                    }
                });
                break;
        }
    }

    private void onResetSuccess(){
        // Passes false to logout. The success toast and navigation happen in handleReceiver, on the
        // logout action registered in onCreate.
        ClientManager.logout(false);
    }

    /**
     * The loading dismissal and the success toast run for every broadcast delivered here. Only the
     * logout action goes on to reset the session.
     */
    @Override
    protected void handleReceiver(Context context, Intent intent)  {
        super.handleReceiver(context, intent);
        LoginActivity.dismissLoading();
        ToastUtil.show("修改成功，请重新登录");
        if ("com.yuntongxun.ECDemo_logout".equals(intent.getAction())) {
            try {
                Intent introIntent = new Intent(ResetPassWordActivity.this, LauncherActivity.class);
                introIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ECDevice.unInitial();
                // Clears the auto-login setting and the "userInfo" preferences: is_login becomes
                // -1, and userToken and userName become null.
                PreferenceStore.put(PreferenceKey.SETTINGS_REGIST_AUTO, "", true);
                SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                Editor editor = preferences.edit();
                editor.putInt("is_login", -1);
                editor.putString("userToken", null);
                editor.putString("userName", null);
                editor.commit();

                // Every tracked activity is finished first. startActivities then opens the
                // launcher with the login screen on top, since the last intent in the array ends
                // up foremost.
                AppManager.getInstance().finishAllActivities();
                startActivities(new Intent[] { introIntent,
                        new Intent(ResetPassWordActivity.this, LoginActivity.class) });
                // The cached client user is cleared only after the new screens have been started.
                AccountHelper.setClientUser(null);
                ShortcutBadger.removeCount(ResetPassWordActivity.this.getApplicationContext());
                finish();
            } catch (InvalidClassException e) {
                e.printStackTrace();
            }
        }
    }
}
