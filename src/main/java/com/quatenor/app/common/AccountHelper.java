package com.quatenor.app.common;

import android.content.Context;
import android.content.Intent;

import com.quatenor.app.ECApplication;
import com.quatenor.app.common.utils.PreferenceKey;
import com.quatenor.app.common.utils.PreferenceStore;
import com.quatenor.app.core.ClientUser;

/**
 * The logged-in user and the app context.
 */
public class AccountHelper {

    private static ClientUser clientUser;

    /** Set once the login screen has had an answer from the backend. */
    public static boolean loginAttempted;

    /** Set to send the push registration again on the next profile load. */
    public static boolean forcePushUpdate;

    public static Context getContext() {
        return ECApplication.getInstance();
    }

    /** @return the logged-in user, read from the settings on first use; null when logged out */
    public static ClientUser getClientUser() {
        if (clientUser == null) {
            clientUser = new ClientUser("").from(PreferenceStore.getString(PreferenceKey.SETTINGS_REGIST_AUTO));
        }
        return clientUser;
    }

    public static void setClientUser(ClientUser user) {
        clientUser = user;
    }

    public static ClientUser getCurrentUser() {
        return getClientUser();
    }

    public static String getCurrentUserName() {
        ClientUser user = getClientUser();
        return user == null ? null : user.getUserId();
    }

    /**
     * Opens the chat with the contact (ui.chatting.ChattingActivity, with the extras sessionId,
     * nickname and single).
     */
    public static void startChat(Context context, String id, String nickname, boolean single) {
        context.startActivity(new Intent().setClassName(context, "com.quatenor.app.ui.chatting.ChattingActivity")
                .putExtra("sessionId", id).putExtra("nickname", nickname).putExtra("single", single));
    }

    public static boolean isLoggedIn() {
        return getClientUser() != null;
    }
}
