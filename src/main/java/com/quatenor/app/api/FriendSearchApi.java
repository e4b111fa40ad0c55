/*
 * Turns an incoming friend-request message into a stored NewFriend, first as the message gives it
 * and then again with the profile that ContactFetcher finds. The search sends the keyword and
 * saved token to the given address. It shows a toast for a failure code, an empty result or a
 * network error, and otherwise opens AddFriendActivity with the first user found.
 */
package com.quatenor.app.api;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.quatenor.app.R;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.db.FriendDao;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.model.NewFriend;
import com.quatenor.app.ui.AddFriendActivity;
import com.quatenor.app.ui.contact.ECContacts;
import com.quatenor.app.util.HttpUtil;
import com.yuntongxun.ecsdk.ECMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Request;

/**
 * Friend requests received as IM messages, and the search for users to send one to.
 */
public class FriendSearchApi {

    /**
     * Stores a friend request from a non-contact as a new friend waiting for an answer, with the
     * sender's note (the user data after the sender's id) and profile.
     */
    public static void handleFriendRequest(ECMessage msg) {
        final NewFriend friend = new NewFriend();
        String sender = msg.getForm();
        // A missing note becomes "" so the startsWith below cannot throw.
        String note = msg.getUserData() == null ? "" : msg.getUserData();
        friend.setUserName(sender);
        // The sender's id is cut from the front of the note: sender "abc" with user data "abcHi"
        // gives remark "Hi". A note that does not start with the id is kept whole.
        friend.setRemark(note.startsWith(sender) ? note.substring(sender.length()) : note);
        friend.setNickName(msg.getNickName());
        // Saved before the profile lookup so the request is kept even if the lookup fails or finds
        // nobody.
        FriendDao.saveFriend(friend);
        try {
            new ContactFetcher().fetchContact(sender, new ContactFetcher.ContactFetchListener() {
                @Override
                public void onFetchStarted() {
                }

                @Override
                public void onContactsFetched(ECContacts contact) {
                    // The same object is saved again, now with its profile, once for each matching
                    // user ContactFetcher reports.
                    friend.setProfile(contact);
                    FriendDao.saveFriend(friend);
                }

                @Override
                public void onFetchFinished() {
                }
            });
        } catch (IOException e) {
            // the request stays without the profile
        }
    }

    /**
     * Looks the keyword up among the users at the address (the backend's getfriends) and opens the
     * first user found in AddFriendActivity.
     */
    public static void search(final Activity activity, String keyword, String url) {
        // A thrown IOException and a reported error show the same network toast.
        try {
            HttpUtil.request(url, new HttpUtil.HttpCallback<String>() {
                @Override
                public void onResult(String response) throws JSONException {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") != 200) {
                        // Failure codes show the backend's own message.
                        ToastUtil.show(json.getString("message"));
                        return;
                    }
                    JSONArray users = json.getJSONArray("data");
                    if (users.length() == 0) {
                        ToastUtil.show(R.string.search_user_none);
                        return;
                    }
                    // Only the first user is opened, passed under the extra "newfriend".
                    activity.startActivity(new Intent(activity, AddFriendActivity.class).putExtra("newfriend",
                            new Gson().fromJson(users.getJSONObject(0).toString(), ECContacts.class)));
                }

                @Override
                public void onError(Request request, Exception e) {
                    ToastUtil.show(R.string.network_error);
                }
            }, new HttpUtil.RequestParam("token", StringUtils.getToken(activity)),
                    new HttpUtil.RequestParam("keyword", keyword));
        } catch (IOException e) {
            ToastUtil.show(R.string.network_error);
        }
    }
}
