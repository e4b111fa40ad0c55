package com.quatenor.app.api;

import com.quatenor.app.db.FriendDao;
import com.quatenor.app.model.NewFriend;
import com.quatenor.app.ui.contact.ECContacts;
import com.yuntongxun.ecsdk.ECMessage;

import java.io.IOException;

/**
 * Friend requests received as IM messages.
 */
public class FriendSearchApi {

    /**
     * Stores a friend request from a non-contact as a new friend waiting for an answer, with the
     * sender's note (the user data after the sender's id) and profile.
     */
    public static void handleFriendRequest(ECMessage msg) {
        final NewFriend friend = new NewFriend();
        String sender = msg.getForm();
        String note = msg.getUserData() == null ? "" : msg.getUserData();
        friend.setUserName(sender);
        friend.setRemark(note.startsWith(sender) ? note.substring(sender.length()) : note);
        friend.setNickName(msg.getNickName());
        FriendDao.saveFriend(friend);
        try {
            new ContactFetcher().fetchContact(sender, new ContactFetcher.ContactFetchListener() {
                @Override
                public void onFetchStarted() {
                }

                @Override
                public void onContactsFetched(ECContacts contact) {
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
}
