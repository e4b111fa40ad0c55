/*
 * Collects the connect, LVS and file-server hosts and ports plus an app key and token, and on save
 * applies them as a custom server. The two top-bar buttons both land in onClick: the left one
 * closes without saving, the right one validates and saves. A valid save writes the key, token and
 * a custom-server flag to PreferenceStore, builds one config string from the six host and port
 * fields, hands it to ECDevice.initServer, and closes the screen.
 */
package com.quatenor.app.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quatenor.app.R;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.common.utils.ServerConfigBuilder;
import com.quatenor.app.common.utils.PreferenceKey;
import com.quatenor.app.common.utils.PreferenceStore;
import com.quatenor.app.ui.ECSuperActivity;
import com.yuntongxun.ecsdk.ECDevice;

import java.io.InvalidClassException;

/**
 * Description:  [变更服务器地址]
 */

public class ECSetUpServerActivity extends ECSuperActivity implements View.OnClickListener{


    private EditText appTokenInput;


    /**
     * Looks up the eight inputs in the inflated layout, so it must run after super.onCreate;
     * onCreate calls it last, after the top bar is set up.
     */
    private void bindViews() {
        serverInput = (EditText) findViewById(R.id.setup_connect);
        serverPortInput = (EditText) findViewById(R.id.setup_connect_port);
        lvsInput = (EditText) findViewById(R.id.setup_lvs);
        lvsPortInput = (EditText) findViewById(R.id.setup_lvs_port);
        fileServerInput= (EditText) findViewById(R.id.setup_fileserver);
        fileServerPortInput = (EditText) findViewById(R.id.setup_fileserver_port);
        appIdInput = (EditText) findViewById(R.id.setup_appid);
        appTokenInput = (EditText) findViewById(R.id.setup_apptoken);
    }
    private EditText serverInput;
    private EditText serverPortInput;
    private EditText lvsInput;
    private EditText lvsPortInput;
    private EditText fileServerInput;
    private EditText fileServerPortInput;
    private EditText appIdInput;


    @Override
    protected int getLayoutId() {
        return  R.layout.setup_server_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes this as the listener, so clicks on the back button (btn_left) and the save text
        // (text_right) both arrive in onClick.
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt
                , R.drawable.btn_style_green, null,getString(R.string.save),getString(R.string.setup_server),null,this);
        bindViews();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                hideSoftKeyboard();
                finish();
                break;
            case R.id.text_right:
                String chost = serverInput.getText().toString().trim();
                String cport = serverPortInput.getText().toString().trim();
                String lvshost = lvsInput.getText().toString().trim();
                String lvsport = lvsPortInput.getText().toString().trim();
                String fileserver = fileServerInput.getText().toString().trim();
                String fileserverport = fileServerPortInput.getText().toString().trim();
                String appKey = appIdInput.getText().toString().trim();
                String token = appTokenInput.getText().toString().trim();
                // All eight fields must be non-empty after trimming, so a field of only spaces
                // counts as empty; if any is blank, nothing is stored and the server is not
                // changed.
                if (!TextUtils.isEmpty(chost) && !TextUtils.isEmpty(cport) && !TextUtils.isEmpty(lvshost)
                        && !TextUtils.isEmpty(lvsport) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(token)
                        && !TextUtils.isEmpty(fileserver) && !TextUtils.isEmpty(fileserverport)) {
                    try {
                        PreferenceStore.put(PreferenceKey.SETTINGS_CUSTOM_APPKEY, appKey, true);
                        PreferenceStore.put(PreferenceKey.SETTINGS_CUSTOM_TOKEN, token, true);
                        PreferenceStore.put(PreferenceKey.SETTINGS_SERVER_CUSTOM, true, true);
                    } catch (InvalidClassException e) {
                        e.printStackTrace();
                    }
                    // Only the six host and port values go into the config; the app key and token
                    // are kept only in the preferences written above.
                    String serverConfig = ServerConfigBuilder.build(chost, cport, lvshost, lvsport, fileserver, fileserverport);
                    ECDevice.initServer(this, serverConfig);
                    ToastUtil.show("保存成功");
                    finish();
                } else {
                    ToastUtil.show("请输入完整信息!");
                    // Returns without finishing, so the screen stays open with the user's input
                    // intact.
                    return;
                }
                break;
        }
    }


}
