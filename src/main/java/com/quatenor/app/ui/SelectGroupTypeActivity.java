/*
 * Shows three group-type rows that either report the picked type back to the caller or start
 * creating a group of that type. onCreate prepares one ECGroup owned by the current user and reads
 * the request type from the starting intent. onClick then picks the path. With a type extra, the
 * row's label goes back in the caller's own intent. Without it, the agree checkbox must be ticked,
 * and the row sets the scope on the shared group and opens the naming screen. The row is disabled
 * until onResume.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.ui.settings.WebAboutActivity;
import com.yuntongxun.ecsdk.im.ECGroup;

public class SelectGroupTypeActivity extends ECSuperActivity implements View.OnClickListener{
	private RelativeLayout tempGroupLayout;
	private RelativeLayout normalGroupLayout;
	private RelativeLayout seniorGroupLayout;
	private CheckBox agreeCheckBox;
	private TextView declarationTextView;
	/**
	 * One ECGroup instance is reused for every tap, so each row only overwrites its scope before
	 * the group is handed to the naming screen.
	 */
	private ECGroup group;
	private Intent nextIntent;
	/**
	 * Stays -1 when the caller sent no "type" extra; any other value switches the rows into
	 * pick-and-return mode.
	 */
	private int requestType;
	private Intent callerIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt,
				null, "选择群类型", this);

		group = new ECGroup();
		group.setOwner(AccountHelper.getCurrentUserName());
		group.setIsDiscuss(false);
		group.setIsNotice(true);

		callerIntent = getIntent();
		requestType = callerIntent.getIntExtra("type",-1);

		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from the naming screen, the row tapped to open it is usable again.
		tempGroupLayout.setEnabled(true);
		normalGroupLayout.setEnabled(true);
		seniorGroupLayout.setEnabled(true);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_select_group_type;
	}

	private void initViews() {
		tempGroupLayout = (RelativeLayout) findViewById(R.id.layoutType1);
		tempGroupLayout.setOnClickListener(this);
		normalGroupLayout = (RelativeLayout) findViewById(R.id.layoutType2);
		normalGroupLayout.setOnClickListener(this);
		seniorGroupLayout = (RelativeLayout) findViewById(R.id.layoutType3);
		seniorGroupLayout.setOnClickListener(this);
		agreeCheckBox = (CheckBox) findViewById(R.id.checkbox);
		declarationTextView = (TextView) findViewById(R.id.textview);
		declarationTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutType1:
			// Pick-and-return mode: the label goes back under "groupscon" in the caller's own
			// intent, and the checkbox is not consulted.
			if(requestType != -1){
				callerIntent.putExtra("groupscon","临时群组");
				setResult(RESULT_OK,callerIntent);
				finish();
				return;
			}

			// Creation needs the agreement box ticked; an unticked tap does nothing at all.
			if (!agreeCheckBox.isChecked()) {
				return;
			}
			// Disabling the row stops a second tap from opening a second naming screen; onResume
			// re-enables it.
			tempGroupLayout.setEnabled(false);
			group.setScope(ECGroup.Scope.TEMP);
			startCreateGroupName(group);

			break;
		case R.id.layoutType2:
			if(requestType != -1){
				callerIntent.putExtra("groupscon","普通群组");
				setResult(RESULT_OK,callerIntent);
				finish();
				return;
			}

			if (!agreeCheckBox.isChecked()) {
				return;
			}
			normalGroupLayout.setEnabled(false);
			group.setScope(ECGroup.Scope.NORMAL);
			startCreateGroupName(group);
			break;
		case R.id.layoutType3:
			if(requestType != -1){
				callerIntent.putExtra("groupscon","高级群组");
				setResult(RESULT_OK,callerIntent);
				finish();
				return;
			}

			if (!agreeCheckBox.isChecked()) {
				return;
			}

			seniorGroupLayout.setEnabled(false);
			group.setScope(ECGroup.Scope.NORMAL_SENIOR);
			startCreateGroupName(group);
			break;
		case R.id.textview:
			nextIntent = new Intent(this, WebAboutActivity.class);
			nextIntent.putExtra("linkUrl", "");
			startActivity(nextIntent);
			break;
		// The top bar's back button, routed here because setTopBarToStatus got this activity as
		// its listener.
		case R.id.btn_left:
			hideSoftKeyboard();
			finish();
			break;
		}
	}

	private void startCreateGroupName(ECGroup group) {
		nextIntent = new Intent(this, CreateGroupNameActivity.class);
		nextIntent.putExtra("EcGroup", group);
		startActivity(nextIntent);
	}
}
