package com.quatenor.app.common;

import android.content.Context;

import com.quatenor.app.ECApplication;
import com.quatenor.app.common.utils.PreferenceKey;
import com.quatenor.app.common.utils.PreferenceStore;
import com.quatenor.app.core.ClientUser;

/**
 * The logged-in user and the app context.
 */
public class AccountHelper {

    private static ClientUser clientUser;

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
}
