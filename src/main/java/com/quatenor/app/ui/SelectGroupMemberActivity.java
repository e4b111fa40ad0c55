/*
 * Plain Activity that inflates activity_select_group_member as its content and attaches no
 * behavior to it.
 */
package com.quatenor.app.ui;

import android.app.Activity;
import android.os.Bundle;

import com.quatenor.app.R;

public class SelectGroupMemberActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_group_member);
	}

}
