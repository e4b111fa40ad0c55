/*
 * Activity whose onCreate calls initViews then initData, both empty, and whose getLayoutId returns
 * 0.
 */
package com.quatenor.app.ui;

import android.os.Bundle;

public class MorefirendactionActivity extends ECSuperActivity {
	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();
		initData();
	}

	private void initData() {

	}

	private void initViews() {

	}

}
