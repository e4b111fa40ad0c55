/*
 * A single static map from meeting number to native id. buildCallId fills it and getOriginalId
 * reads it, so a number handed to the caller can be turned back into the id the service needs.
 */
package com.yuntongxun.ecsdk.core.call.meeting;

import com.yuntongxun.ecsdk.ECMeetingManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The caller's meeting numbers and the native meeting ids they stand for. A long native id (22 or
 * 30 characters, as MeetingService.trimMeetingNo reads it) is a 14-character prefix and the
 * meeting's number, which the caller sees; a shorter id is its own number.
 */
public class MeetingIdCache {

    /** number -> native id */
    private static final HashMap<String, String> ids = new HashMap<String, String>();

    /** @return the native id of a number built here, or null */
    public static synchronized String getOriginalId(String meetingNo) {
        // Returns null for any number that buildCallId never produced.
        return ids.get(meetingNo);
    }

    /** @return the number of the native id, kept to map back; a shorter id is its own number */
    public static synchronized String buildCallId(ECMeetingManager.ECMeetingType type, String meetingId) {
        String meetingNo = meetingId;
        // An id of 30 or more characters yields the 16 characters from index 14; an id of 22 to 29
        // characters yields 8, so a 25-character id loses its last 3. For example, 14 prefix
        // characters followed by 12345678 gives 12345678.
        if (meetingId.length() >= 30) {
            meetingNo = meetingId.substring(14, 30);
        } else if (meetingId.length() >= 22) {
            meetingNo = meetingId.substring(14, 22);
        }
        // Entries are never removed, and when two ids share a number the later one wins.
        ids.put(meetingNo, meetingId);
        return meetingNo;
    }

    /** @return the numbers of the meetings in the native list {"meetings":[{"confId":...}]} */
    public static List<String> parseMeetingList(ECMeetingManager.ECMeetingType type, String result) {
        List<String> meetings = new ArrayList<String>();
        try {
            // A JSON error anywhere returns an empty list, although numbers already built stay in
            // the map.
            JSONArray array = new JSONObject(result).getJSONArray("meetings");
            for (int i = 0; i < array.length(); i++) {
                meetings.add(buildCallId(type, array.getJSONObject(i).getString("confId")));
            }
        } catch (JSONException e) {
            meetings.clear();
        }
        return meetings;
    }
}
