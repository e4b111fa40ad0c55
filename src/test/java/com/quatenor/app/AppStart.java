/*
 * Runs the app's startup under Robolectric against a local backend. It hosts the SDK service,
 * optionally seeds a stored login from system properties, starts the splash screen, and then waits
 * for it to start the launcher. It prints what that screen shows and, when logged in, the IM
 * connect state, and it stops the backend at the end.
 */
package com.quatenor.app;

import android.app.Activity;
import android.content.Context;

import com.quatenor.app.common.utils.AppCredentials;
import com.quatenor.app.common.utils.PreferenceKey;
import com.quatenor.app.common.utils.PreferenceStore;
import com.quatenor.app.core.ClientUser;
import com.quatenor.app.ui.ClientManager;
import com.quatenor.app.ui.LauncherActivity;
import com.quatenor.app.ui.SplashActivity;
import com.quatenor.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The app's start (README): the backend stand-in on 127.0.0.1, then the launcher activity under
 * Robolectric. Prints the screen that shows and its visible texts. With -Dstart.user=NAME and
 * -Dstart.token=TOKEN it starts with that stored login.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Also clears the current user and saves the backend's URL as the server address, so every
        // request from the app goes to it.
        BackendServer backend = AppTestSupport.startBackend();
        System.out.println("backend stand-in: " + backend.getBaseUrl());
        // Must come before the splash screen, so the SDK's bind to its service connects under
        // Robolectric.
        AppTestSupport.hostSdkService();
        String user = System.getProperty("start.user");
        // Writes the login into both places it is kept: the userInfo preferences (name and token)
        // and the SETTINGS_REGIST_AUTO record, a ClientUser that carries the app key and token.
        if (user != null) {
            ECApplication.getInstance().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                    .putString("userName", user)
                    .putString("userToken", System.getProperty("start.token")).commit();
            ClientUser stored = new ClientUser(user);
            stored.setAppKey(AppCredentials.getAppKey());
            stored.setAppToken(AppCredentials.getAppToken());
            PreferenceStore.put(PreferenceKey.SETTINGS_REGIST_AUTO, stored.toString(), true);
        }
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Fails if the splash screen does not start an activity within ten seconds, or if it
        // starts anything other than the launcher.
        Activity screen = AppTestSupport.nextActivity(LauncherActivity.class);
        System.out.println("screen: " + screen.getClass().getSimpleName());
        System.out.println("texts: " + AppTestSupport.visibleTexts(screen.getWindow().getDecorView()));
        if (user != null) {
            // Only when a login was seeded: waits until ClientManager reports any connect state,
            // successful or not.
            AppTestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ClientManager.getConnectState() != null;
                }
            });
            System.out.println("IM: " + ClientManager.getConnectState());
        }
        // Stops the backend and resets the app's static state, as the other tests do.
        AppTestSupport.stopBackend(backend);
    }
}
