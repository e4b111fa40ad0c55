/*
 * Screen for editing a friend's remark name (备注) when the intent's "type" is EDIT_COMMENT.
 * onCreate reads the intent extras first and only then builds the views, because initViews depends
 * on type and commentName. A text watcher caps the remark at 10 characters, keeps the cursor
 * inside the cut text and updates an "n/10" counter. The top bar's right text sends a trimmed,
 * changed, non-empty name through RemarkRequest, and the left button hides the keyboard and closes
 * the screen.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatenor.app.R;
import com.quatenor.app.request.RemarkRequest;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.common.base.CCPClearEditText;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description：个人中属性编辑相关界面
 */
public class EditConfigActiviy extends ECSuperActivity implements OnClickListener {

	/**
	 * 修改备注信息名
	 */
	public static final int EDIT_COMMENT = 1;

	/**
	 * 正常状态的编辑
	 */
	private LinearLayout normalEditLayout;
	/**
	 * 修改备注的编辑
	 */
	private LinearLayout commentEditLayout;

	private LinearLayout hideSoftLayout;
	/**
	 * 不同的编辑类型
	 */
	private int type;
	private String friendName;
	/**
	 * 正常状态下(即直接从个人中心按钮进入)
	 */
	private CCPClearEditText normalEditText;
	/**
	 * 修改备注编辑框
	 */
	private CCPClearEditText commentEditText;
	/**
	 * 修改备注的字数
	 */
	private TextView numberText;
	private String commentName;
	private int requestType;
	private String pendingText;
	private Intent intent;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_edit_config;
	}

	/*
	 * Responsible for loading the incoming parameters
	 * 负责加载传入的参数
	 */
	private void loadIntentExtras() {
		// A missing "type" extra becomes -1, which matches no edit mode, so initViews then leaves
		// the normal layout visible and does not set the top bar.
		intent = getIntent();
		// Acquire the type from the intent
		// 从传递的intent里面获取type类型
		type = intent.getIntExtra("type", -1);
		// 好友名字
		friendName = intent.getStringExtra("FriendName");
		// 备注名称获得
		commentName = intent.getStringExtra("comment_name");

		if (type < 0 || friendName == null || commentName != null) {
			return;
		}

	}

	private void initViews() {
		hideSoftLayout = (LinearLayout) findViewById(R.id.hideSoft);
		// Returning false leaves the touch unconsumed, so the layout still gets it after the
		// keyboard is hidden.
		hideSoftLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				hideSoftKeyboard();
				return false;
			}
		});
		normalEditLayout = (LinearLayout) findViewById(R.id.layoutType01);
		commentEditLayout = (LinearLayout) findViewById(R.id.layoutType02);
		// Comment mode sets a back icon, a "完成" action and the title "备注信息", and hides the normal
		// layout so only the remark editor shows.
		if (type == EDIT_COMMENT) {// 如果为修改备注界面
			getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, "完成", "备注信息", this);
			normalEditLayout.setVisibility(View.GONE);
		}
		commentEditText = (CCPClearEditText) findViewById(R.id.clear_edittext000);
		normalEditText = (CCPClearEditText) findViewById(R.id.edittext001);
		normalEditText.findFocus();
		numberText = (TextView) findViewById(R.id.text_number1);
		// 设置固定时间，显示软键盘
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				showSoftKeyboard();
			}
		};
		// The task runs once, 500 ms later, on the Timer's own thread rather than in this call.
		timer.schedule(task, 500);
		if (type == EDIT_COMMENT) {// 编辑备注
			commentEditText.setText(commentName);
			// The counter starts from the current remark, for example "Tom" shows "3/10".
			numberText.setText(commentName.length() + "/10");
			commentEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					Editable editable = commentEditText.getText();
					int len = editable.length();

					// Example: pasting text that makes 12 characters with the cursor at 12 cuts it
					// to 10 and moves the cursor to 10. The setText inside this branch fires this
					// callback again, but the text is then 10 long, so that second pass only
					// updates the counter.
					if (len > 10) {
						int selEndIndex = Selection.getSelectionEnd(editable);
						String str = editable.toString();
						// 截取新字符串
						String newStr = str.substring(0, 10);
						commentEditText.setText(newStr);
						editable = commentEditText.getText();

						// 新字符串的长度
						int newLen = editable.length();
						// 旧光标位置超过字符串长度
						if (selEndIndex > newLen) {

							selEndIndex = editable.length();
						}
						// 设置新光标所在的位置
						Selection.setSelection(editable, selEndIndex);

					}
					// The counter reads the editable again, so after a cut it shows 10/10.
					numberText.setText(editable.length() + "/10");
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
		// 光标所在位置
		commentEditText.setSelection(commentEditText.getText().toString().length());


	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_left:
				hideSoftKeyboard();
				finish();
				break;

			case R.id.text_right:
				if (type == EDIT_COMMENT) {// 备注提交
					String remarkName = commentEditText.getText().toString().trim();
					// 空或者同原来一致时不提交
					if (!StringUtils.isNotEmpty(remarkName) || remarkName.equals(commentName)) {
						ToastUtil.show("修改内容为空或未修改");
						return;
					} else {
						// 请求修改备注
						new RemarkRequest().modifyRemark(friendName, remarkName, this);
					}
				}
				break;
			default:
				return;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initViews, which reads type, friendName and commentName.
		loadIntentExtras();
			initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancel();
	}

}
