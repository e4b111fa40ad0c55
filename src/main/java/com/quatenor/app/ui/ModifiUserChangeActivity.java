/*
 * Edits a single field of the signed-in user, chosen by the title extra, and saves it through
 * UserUpdater. Only the signature title gets an input setup and checks. For that title,
 * setupSignatureInput preloads the current text, caps it at 30 characters and keeps a live
 * counter, and submit checks the text before sending. With any other title, submit sends the user
 * without changes. On success the screen closes with RESULT_OK; on failure the earlier name and
 * signature are written back into the user object.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.StringUtil;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.core.ClientUser;
import com.quatenor.app.util.UserUpdater;

import java.util.Timer;
import java.util.TimerTask;

public class ModifiUserChangeActivity extends ECSuperActivity implements
        View.OnClickListener {
    private static final String TAG = "ModifiUserChangeActivity";
    /**
     * Taken from the launch intent; both setupSignatureInput and submit compare it with the
     * signature title.
     */
    String title;
    private LinearLayout hideSoftLayout;
    private EditText contentEdit;
    private ClientUser user;
    private TextView countText;

    private void setupSignatureInput() {
        if ("个性签名".equals(title)) {
            // The LengthFilter stops input past 30 characters. The counter shows the current
            // length over 30, for example "12/30".
            contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            contentEdit.setText(TextUtils.isEmpty(user.getSignature()) ? "" : user.getSignature());
            // Puts the cursor after the preloaded signature.
            contentEdit.setSelection(contentEdit.getText().toString().length());
            countText.setText(contentEdit.getText().length() + "/30");
            contentEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Editable editable = contentEdit.getText();
                    int len = editable.length();

                    if (len > 30) {
                        int selEndIndex = Selection.getSelectionEnd(editable);
                        String str = editable.toString();
                        //截取新字符串
                        String newStr = str.substring(0, 10);
                        contentEdit.setText(newStr);
                        editable = contentEdit.getText();
                        //新字符串的长度
                        int newLen = editable.length();
                        //旧光标位置超过字符串长度
                        if (selEndIndex > newLen) {
                            selEndIndex = editable.length();
                        }
                        //设置新光标所在的位置
                        Selection.setSelection(editable, selEndIndex);

                    }
                    // The counter is rewritten on every text change.
                    countText.setText(len + "/30");
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    private void initViews() {
        contentEdit = (EditText) findViewById(R.id.tv_message);
        hideSoftLayout = (LinearLayout) findViewById(R.id.hideSoft);
        hideSoftLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false, so the touch is not consumed after the keyboard is hidden.
                hideSoftKeyboard();
                return false;
            }
        });
        contentEdit.setFocusableInTouchMode(true);
        contentEdit.requestFocus();
        countText = (TextView) findViewById(R.id.number);
        // The keyboard is requested 500 ms later, after the EditText has taken focus.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                showSoftKeyboard();
            }
        };
        timer.schedule(task, 500);
    }

    private void submit() {
        final String content = contentEdit.getText().toString().trim();
        Log.i(TAG, "onClick: " + content + "");
        // The old values are saved because user is changed in place before the request; onFailure
        // writes them back.
        final String name = TextUtils.isEmpty(user.getUserName()) ? "" : user.getUserName();
        final String signature = TextUtils.isEmpty(user.getSignature()) ? "" : user
                .getSignature();
        if ("个性签名".equals(title)) {
            Log.i(TAG, "onClick222: " + title);
            // Checks run on the trimmed text: an empty signature or one equal to the current
            // signature shows a toast and sends nothing.
            if (TextUtils.isEmpty(content)) {
                ToastUtil.show("请输入您的签名内容");
                return;
            }
            if (signature.equals(content)) {
                ToastUtil.show("信息未修改");
                return;
            }
            user.setSignature(content);
        }
        Log.i(TAG, "onClick: " + user.toString());
        UserUpdater.updateInfo(ModifiUserChangeActivity.this, user, new UserUpdater.UpdateCallback() {
            @Override
            public void onSuccess() {
                // Only a successful update closes the screen, with RESULT_OK; a failure keeps it
                // open so the user can try again.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onResult(String path) {
            }

            @Override
            public void onFailure() {
                user.setSignature(signature);
                user.setUserName(name);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While StringUtil.isFastClick() reports true, a new press is consumed before any view
        // sees it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && StringUtil.isFastClick()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modifi_user_info_change;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                hideSoftKeyboard();
                finish();
                break;
            case R.id.text_right:
                submit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        user = AccountHelper.getClientUser();
        // Without a signed-in user, onCreate stops here, leaving the top bar, the views and the
        // signature input unset.
        if (user == null) return;
        title = intent.getStringExtra("title");
        // The right button, labelled for saving, reaches onClick as text_right and calls submit.
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1, null, "保存", title, null, this);
        initViews();
        setupSignatureInput();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToastUtil.cancel();

    }
}
