/*
 * Asks GroupHttpClient for the friend list with the saved token and stores each friend as a
 * contact under the current user name. The listener always hears onFetchStarted first and
 * onFetchCompleted last, whether the result is success, another code, bad JSON or a transport
 * error. The stored contacts are only added to or updated, never cleared here.
 */
package com.quatenor.app.api;

import com.google.gson.Gson;
import com.quatenor.app.ECApplication;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.ui.contact.ECContacts;
import com.quatenor.app.ui.group.GroupHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Brings the stored contacts up to date with the backend's friend list.
 */
public class ContactGroupFetcher {

    public interface ContactGroupFetchListener {
        void onFetchStarted();

        /** Called when the fetch has ended, stored or not. */
        void onFetchCompleted();
    }

    /** @param account the contact the caller is about to deal with */
    public static void fetchGroups(String account, final ContactGroupFetchListener listener) {
        listener.onFetchStarted();
        GroupHttpClient.getInstance().fetchFriendList(StringUtils.getToken(ECApplication.getInstance()),
                new GroupHttpClient.GroupCreateCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Any other code leaves the stored contacts as they were.
                            if (json.getInt("code") == 200) {
                                JSONArray friends = json.getJSONObject("data").getJSONArray("friendList");
                                for (int i = 0; i < friends.length(); i++) {
                                    // Each friend is stored as soon as it is parsed, so a JSON
                                    // error partway through keeps the friends saved before it.
                                    ContactSqlManager.saveContact(new Gson().fromJson(friends.getJSONObject(i)
                                            .toString(), ECContacts.class), AccountHelper.getCurrentUserName());
                                }
                            }
                        } catch (JSONException e) {
                            // the stored contacts stay as they were
                        }
                        // Placed outside the try so it runs whatever the parse did.
                        listener.onFetchCompleted();
                    }

                    @Override
                    public void onError(Exception e) {
                        listener.onFetchCompleted();
                    }
                });
    }
}
