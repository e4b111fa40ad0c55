/*
 * Main activity that keeps one fragment per bottom tab in tabFragments, creating each on first
 * use, and switches between them with hide and show in a single transaction. It opens on the news
 * tab and starts ClientManager when AccountHelper reports a client user. It also registers
 * HomeKeyEventBroadCastReceiver for ACTION_CLOSE_SYSTEM_DIALOGS and exposes a static
 * HomeKeyHandler that logs the current tab.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.LogUtil;
import com.quatenor.app.ui.information.InformationFragment;
import com.quatenor.app.ui.product.ProductShowFragment;

/**
 * Main screen: the bottom tab bar and the screen of the selected tab.
 */
public class LauncherActivity extends FragmentActivity implements BottomLayout.OnTabClickListener {

    private static final String TAG = LogUtil.getLogTag(LauncherActivity.class);

    /** Told by HomeKeyEventBroadCastReceiver when the home key sends the app to the background. */
    public static HomeKeyHandler homeKeyHandler;

    private BottomLayout bottomLayout;
    /**
     * Indexed by the BottomLayout tab constants, so they must lie in 0 to 4; a null slot means
     * that tab has not been opened yet.
     */
    private final Fragment[] tabFragments = new Fragment[5];
    private HomeKeyEventBroadCastReceiver homeKeyReceiver;

    public interface HomeKeyHandler {
        void onHomeKeyPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_activity);
        bottomLayout = (BottomLayout) findViewById(R.id.bottom_layout);
        bottomLayout.setOnUITabViewClickListener(this);
        // Called after the tab listener is set, so the news screen is the first fragment added.
        onTabClick(BottomLayout.TAB_NEWS);
        if (AccountHelper.getClientUser() != null) {
            ClientManager.start();
        }

        // Static so the receiver can reach it without holding this activity; onDestroy sets it
        // back to null.
        homeKeyHandler = new HomeKeyHandler() {
            @Override
            public void onHomeKeyPressed() {
                LogUtil.d(TAG, "home key, tab " + bottomLayout.getCurrentSelectedTab());
            }
        };
        homeKeyReceiver = new HomeKeyEventBroadCastReceiver();
        // Stays registered until onDestroy.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(homeKeyReceiver);
        // Cleared so the static field does not keep a destroyed activity alive through the
        // handler.
        homeKeyHandler = null;
        super.onDestroy();
    }

    /**
     * Shows the screen of the tapped tab and marks the tab selected. The other tabs' screens are
     * hidden, not removed, so that the answers of the requests they sent still find them.
     */
    @Override
    public void onTabClick(int tab) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hiding every created tab, the target included, does no harm, because show below undoes
        // it in the same transaction.
        for (Fragment fragment : tabFragments) {
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        // A tab's fragment is created only on its first tap and reused after that; for example,
        // tapping the friends tab twice adds ContactListFragment once.
        if (tabFragments[tab] == null) {
            tabFragments[tab] = createTabFragment(tab);
            transaction.add(R.id.tab_content, tabFragments[tab]);
        }
        // commitAllowingStateLoss lets a tab change go through even after state was saved, though
        // that change may then be lost on recreation.
        transaction.show(tabFragments[tab]).commitAllowingStateLoss();
        bottomLayout.setCurrentSelectedTab(tab);
    }

    private Fragment createTabFragment(int tab) {
        switch (tab) {
            case BottomLayout.TAB_NEWS:
                return new InformationFragment();
            case BottomLayout.TAB_INTRODUCE:
                return new IntroduceFragment();
            case BottomLayout.TAB_PRODUCT:
                return new ProductShowFragment();
            case BottomLayout.TAB_FRIENDS:
                return new ContactListFragment();
            case BottomLayout.TAB_MY:
                return new UserInfoFragment();
            // Any other index gets an empty fragment instead of failing.
            default:
                return new Fragment();
        }
    }
}
