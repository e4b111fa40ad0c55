/*
 * Finds the profile for one account. It tells the listener the fetch has started, searches users
 * with the account as keyword and the saved token, and passes on each returned user whose
 * friendname equals the account. It then ends with onFetchFinished.
 */
package com.quatenor.app.api;

import com.google.gson.Gson;
import com.quatenor.app.ECApplication;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.ui.contact.ECContacts;
import com.quatenor.app.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Request;

/**
 * Fetches a user's profile from the backend's user search.
 */
public class ContactFetcher {

    public interface ContactFetchListener {
        void onFetchStarted();

        /** The user's profile, as a contact. */
        void onContactsFetched(ECContacts contact);

        /** Called last, whether or not the user was found. */
        void onFetchFinished();
    }

    public void fetchContact(final String account, final ContactFetchListener listener) throws IOException {
        // Runs before the request. If the request throws IOException, that reaches the caller and
        // onFetchFinished is not called.
        listener.onFetchStarted();
        HttpUtil.request(ApiUrls.getFriendsUrl(), new HttpUtil.HttpCallback<String>() {
            @Override
            public void onResult(String response) throws JSONException {
                JSONObject json = new JSONObject(response);
                // Any code other than 200 is handled as no users found.
                JSONArray users = json.getInt("code") == 200 ? json.getJSONArray("data") : new JSONArray();
                for (int i = 0; i < users.length(); i++) {
                    ECContacts contact = new Gson().fromJson(users.getJSONObject(i).toString(), ECContacts.class);
                    // The keyword search can return other users as well. Only an exact,
                    // case-sensitive match is passed on, once for each matching entry, so the
                    // listener may hear zero or several.
                    if (account.equals(contact.getFriendname())) {
                        listener.onContactsFetched(contact);
                    }
                }
                listener.onFetchFinished();
            }

            @Override
            public void onError(Request request, Exception e) {
                // The listener is told only that the fetch ended, not what the error was.
                listener.onFetchFinished();
            }
        }, new HttpUtil.RequestParam("token", StringUtils.getToken(ECApplication.getInstance())),
                new HttpUtil.RequestParam("keyword", account));
    }
}
