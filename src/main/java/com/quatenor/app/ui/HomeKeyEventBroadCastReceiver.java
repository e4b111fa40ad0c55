/*
 * Forwards every received broadcast to the launcher's static home-key handler, if one is set,
 * without checking the intent action.
 */
package com.quatenor.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LauncherActivity.homeKeyHandler != null) {
            LauncherActivity.homeKeyHandler.onHomeKeyPressed();
        }
    }
}
