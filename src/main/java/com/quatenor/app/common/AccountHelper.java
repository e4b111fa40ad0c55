package com.quatenor.app.common;

import android.content.Context;
import android.content.Intent;

import com.quatenor.app.ECApplication;
import com.quatenor.app.common.utils.PreferenceKey;
import com.quatenor.app.common.utils.PreferenceStore;
import com.quatenor.app.core.ClientUser;
import com.quatenor.app.ui.chatting.ChattingActivity;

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

    public static boolean isLoggedIn() {
        return getClientUser() != null;
    }

    /**
     * Opens the chat with the contact.
     *
     * @param single true for a one-to-one chat
     */
    public static void startChat(Context context, String contactId, String nickname, boolean single) {
        context.startActivity(new Intent(context, ChattingActivity.class)
                .putExtra(ChattingActivity.EXTRA_SESSION_ID, contactId)
                .putExtra(ChattingActivity.EXTRA_NICKNAME, nickname)
                .putExtra(ChattingActivity.EXTRA_SINGLE, single));
    }
}
