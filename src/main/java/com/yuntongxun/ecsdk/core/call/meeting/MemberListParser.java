/*
 * Reads the native member-list JSON into ECInterPhoneMeetingMember objects for intercom meetings,
 * or ECMeetingMember objects for every other type. The configured receiver prefix is stripped from
 * each account. The prefix is static and shared by all calls, so it must be set before parsing for
 * it to take effect.
 */
package com.yuntongxun.ecsdk.core.call.meeting;

import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.meeting.ECMeetingMember;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMember;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the native member list {"members":[{"account","role","online","mic"}]} into the members
 * of the meeting's type.
 */
public class MemberListParser {

    /** A third-party platform's prefix on its members' accounts ("prefix$account"). */
    private static String receiverPrefix = "";

    public static void setReceiverPrefix(String prefix) {
        receiverPrefix = prefix;
    }

    /** @return the members; none when the list can't be read */
    public static List parseMembers(ECMeetingManager.ECMeetingType type, String result) {
        List<ECMeetingMember> members = new ArrayList<ECMeetingMember>();
        try {
            JSONArray array = new JSONObject(result).getJSONArray("members");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String account = item.getString("account");
                // Example: with prefix "abc", the account "abc$user1" becomes "user1", taken from
                // index 4, which is the prefix length plus the "$". An empty prefix leaves every
                // account unchanged.
                if (receiverPrefix.length() > 0 && account.startsWith(receiverPrefix + "$")) {
                    account = account.substring(receiverPrefix.length() + 1);
                }
                if (type == ECMeetingManager.ECMeetingType.MEETING_INTERCOM) {
                    ECInterPhoneMeetingMember member = new ECInterPhoneMeetingMember(account);
                    // A missing "mic" or "online" reads as false, giving MIC_UN_CONTROLLER or
                    // UN_ONLINE.
                    member.setMic(item.optBoolean("mic") ? ECInterPhoneMeetingMember.Mic.MIC_CONTROLLER
                            : ECInterPhoneMeetingMember.Mic.MIC_UN_CONTROLLER);
                    member.setOnline(item.optBoolean("online") ? ECInterPhoneMeetingMember.Online.ONLINE
                            : ECInterPhoneMeetingMember.Online.UN_ONLINE);
                    members.add(member);
                } else {
                    ECMeetingMember member = new ECMeetingMember();
                    member.setNumber(account);
                    // Role is "" when absent.
                    member.setRole(item.optString("role"));
                    members.add(member);
                }
            }
        } catch (JSONException e) {
            // One unreadable entry discards the members already read, so callers get either the
            // full list or an empty one, never part of a list.
            members.clear();
        }
        return members;
    }
}
