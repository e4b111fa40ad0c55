/*
 * Hosts a DiscussionListFragment as the whole content of the window.
 */
package com.quatenor.app.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 讨论组: hosts the discussion list, reached from the 好友 tab beside 群组.
 */
public class DiscussionListActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adding the fragment only on a fresh start keeps a single copy, because after recreation
        // the fragment manager restores the earlier one itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new DiscussionListFragment()).commit();
        }
    }
}
