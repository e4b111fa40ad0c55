/*
 * Asks for the user's current password before letting them go on to reset it. The top bar gets a
 * back button and an OK text action, both handled in onClick. OK trims the input and checks it
 * locally; if it passes, the encoded password and the login account go to
 * GroupHttpClient.verifyPassword. A JSON reply with code 200 opens ResetPassWordActivity, any
 * other code shows an inline error, and network or parse failures show a toast. Errors appear in a
 * tip view that hides again as soon as the text changes.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quatenor.app.R;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.common.utils.AccountValidator;
import com.quatenor.app.common.utils.StringUtil;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.common.base.CCPClearEditText;
import com.quatenor.app.ui.group.GroupHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOriginalPassWordActivity extends ECSuperActivity implements View.OnClickListener {
    private TextView tip;
    private View showPasswordView ;
    private CCPClearEditText password;
    private CheckBox showPasswordCheckBox;
    /**
     * The message stays visible until the next edit of the password.
     */
    private void showTip(String message) {
        tip.setText(message);
        tip.setVisibility(View.VISIBLE);
    }
    private void initViews() {

        tip = (TextView) findViewById(R.id.check_password_tip);
        password = (CCPClearEditText) findViewById(R.id.password);
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any edit clears a shown error, so the tip never refers to old input.
                tip.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Tapping the whole row flips the checkbox, whose listener then switches the input type.
        showPasswordView = findViewById(R.id.can_show);
        showPasswordView.setOnClickListener(this);

        showPasswordCheckBox = (CheckBox) findViewById(R.id.change_can_show);


        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    // Visible uses the visible-password variation alone; hidden combines the
                    // password variation with the text class.
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else {
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT);
                }
                // Puts the caret back at the end after the input type change.
                password.setSelection(password.getText().toString().length());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_original_password;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.can_show:
                showPasswordCheckBox.setChecked(! showPasswordCheckBox.isChecked());
                break;
            case R.id.btn_left:
                hideSoftKeyboard();
                finish();
                break;
            case R.id.text_right:
                // Checks run on the trimmed text in order, and the first failure shows its tip and
                // stops. Example: "  abc12 " trims to 5 characters and fails the 6 to 16 length
                // rule, and a 17-character entry fails it too.
                final String passString = password.getText().toString().trim();
                if (TextUtils.isEmpty(passString)) {
                    showTip(getString(R.string.un_input_pass));
                    return;
                }

                if (passString.length() < 6 ||passString.length() > 16) {
                    showTip(getString(R.string.length_err));
                    return;
                }

                // Only input that passed the length rule reaches AccountValidator.
                if(!AccountValidator.isValidPassword(passString)){
                    showTip(getString(R.string.format_err));
                    return;
                }

                // Both callbacks dismiss this dialog before any result is shown.
                showProgressDialog("正在验证...");
                // The password is sent encoded by StringUtil.encode, together with the stored
                // login account.
                GroupHttpClient.getInstance().verifyPassword(StringUtil.encode(passString), StringUtils.getLoginAccount(CheckOriginalPassWordActivity.this), new GroupHttpClient.GroupCreateCallback() {
                    @Override
                    public void onError(Exception exception) {
                        dismissProgressDialog();
                        ToastUtil.show("验证失败");
                    }

                    @Override
                    public void onSuccess(String response) {
                        dismissProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A reply without an integer code throws JSONException and ends in the
                            // same toast as a network error.
                            int resultCode = jsonObject.getInt("code");
                            if(resultCode == 200){
                                startActivity(new Intent(CheckOriginalPassWordActivity.this , ResetPassWordActivity.class));
                            }else {
                                showTip(getString(R.string.password_err));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.show("验证失败");

                        }
                    }
                });

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes this activity as the top bar's listener before initViews runs; onClick handles
        // btn_left by hiding the keyboard and finishing, and text_right by verifying.
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt,getString(R.string.button_ok ), getString(R.string.check_pass), this);
        initViews();
    }
}
