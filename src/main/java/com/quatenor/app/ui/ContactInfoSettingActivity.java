/*
 * Edits a friend's remark. It reads the current remark and the friend name from the "NickName" and
 * "FriendName" extras and puts the remark in a text field. The top bar's save button sends the
 * trimmed input to RemarkRequest.modifyRemark together with the friend name and this activity. The
 * back button hides the keyboard and finishes.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quatenor.app.R;
import com.quatenor.app.request.RemarkRequest;

public class ContactInfoSettingActivity extends ECSuperActivity implements View.OnClickListener{
		private static final String LOG_TAG = "ContactInfoSettingActivity";
		private EditText inputEdit;
		public final static String NICK_NAME_KEY="NickName";
		public final static String FRIEND_NAME_KEY="FriendName";


		String nickName;

		private String friendName;

		/**
		 * Caps input at 8 characters. The filter is set before setText, so a longer stored remark
		 * is cut when it is placed in the field. A null or empty remark becomes "" and the field
		 * stays blank.
		 */
		private void setupInput(){
			inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8)});

			if(!TextUtils.isEmpty(nickName)){
				inputEdit.setText(nickName);
			}else{
				nickName ="";
			}
		}

		private void initViews() {
			inputEdit = (EditText)findViewById(R.id.tv_message);

			// Registers this as the listener, so the save and back buttons reach onClick.
			getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt,R.drawable.btn_style_green, null,"保存", "设置备注和标签", null, this);

		}


		@Override
		protected int getLayoutId() {
			return R.layout.activity_modifi_user_info_change;
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.btn_left:
					hideSoftKeyboard();
		            finish();
					break;

				case R.id.text_right:
	                saveSetting();
					break;
			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent intent = getIntent();
			nickName = intent.getStringExtra(NICK_NAME_KEY);
			friendName = intent.getStringExtra(FRIEND_NAME_KEY);

			initViews();
			// initViews must run first, because setupInput uses inputEdit.
			setupInput();
		}

	/** The backend keeps the remark, then the contact; the screen closes with it as its result. */
	private void saveSetting() {
		// Leading and trailing spaces are trimmed. An empty field is still sent as an empty
		// remark.
		new RemarkRequest().modifyRemark(friendName, inputEdit.getText().toString().trim(), this);
	}

		@Override
		protected void onDestroy() {
			super.onDestroy();
		}

}
