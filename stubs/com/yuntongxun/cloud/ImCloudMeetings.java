package com.yuntongxun.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the IM cloud's meetings: voice, video and intercom meetings with their members,
 * roles, speak and listen rights and the intercom's mic, each under its 8-digit number. Accounts
 * act on them through the
 * SDK's native meeting engine, or, as other devices would, through these methods; the members
 * that a change concerns are told through the Device with a notification JSON ("meetingType",
 * "msgType", "meetingNo" and the change's fields).
 */
public class ImCloudMeetings {

    /** Types as the native engine numbers them. */
    public static final int VOICE = 1, INTERCOM = 2, VIDEO = 3;
    public static final int NO_MEETING = 707001, NO_RIGHT = 707002, NO_MEMBER = 707003, MIC_BUSY = 707004;

    public static class Member {
        public String account;
        public String role = "member";
        public boolean joined;
        public boolean canSpeak = true;
        public boolean canListen = true;
    }

    public static class Meeting {
        public String id;
        public int type;
        public String name;
        public String creator;
        public boolean mobile;
        /** Who holds the intercom's mic, or null. */
        public String mic;
        public final Map<String, Member> members = new LinkedHashMap<String, Member>();
    }

    /** Where the notifications for an account go: the device the account is logged in on. */
    public interface Device {
        void onNotice(String account, String json);
    }

    private static ImCloudMeetings instance;
    private Device device;
    private final Map<String, Meeting> meetings = new LinkedHashMap<String, Meeting>();
    private int lastNo = 80000000;

    public static synchronized ImCloudMeetings getInstance() {
        if (instance == null) {
            instance = new ImCloudMeetings();
        }
        return instance;
    }

    public synchronized void setDevice(Device device) {
        this.device = device;
    }

    /** @return the meeting with this number, or null */
    public synchronized Meeting find(String id) {
        return meetings.get(id);
    }

    /** Creates a meeting whose admin is its creator, inviting the members; @return its id */
    public synchronized String create(int type, String name, String creator, boolean mobile, String[] invited) {
        Meeting meeting = new Meeting();
        meeting.id = String.valueOf(++lastNo);
        meeting.type = type;
        meeting.name = name;
        meeting.creator = creator;
        meeting.mobile = mobile;
        member(meeting, creator).role = "admin";
        meetings.put(meeting.id, meeting);
        if (invited != null) {
            invite(meeting.id, creator, invited);
        }
        return meeting.id;
    }

    /** The account's call reaches the meeting. */
    public synchronized int join(String id, String account) {
        Meeting meeting = find(id);
        if (meeting == null) {
            return NO_MEETING;
        }
        member(meeting, account).joined = true;
        JsonObject notice = notice(meeting, "JOIN");
        if (meeting.type == INTERCOM) {
            notice.addProperty("who", account);
        } else {
            notice.add("whos", array(account));
        }
        tell(meeting, account, notice);
        return 200;
    }

    /** The account's call leaves the meeting; a mic it held is free again. */
    public synchronized int exit(String id, String account) {
        Meeting meeting = find(id);
        Member member = meeting == null ? null : meeting.members.get(account);
        if (member == null || !member.joined) {
            return NO_MEMBER;
        }
        member.joined = false;
        if (account.equals(meeting.mic)) {
            meeting.mic = null;
        }
        JsonObject notice = notice(meeting, "EXIT");
        if (meeting.type == INTERCOM) {
            notice.addProperty("who", account);
        } else {
            notice.add("whos", array(account));
        }
        tell(meeting, account, notice);
        return 200;
    }

    /** @return 200 when the account's call is in the meeting, else NO_MEETING or NO_RIGHT */
    public synchronized int checkJoined(String id, String account) {
        Meeting meeting = find(id);
        Member member = meeting == null ? null : meeting.members.get(account);
        return meeting == null ? NO_MEETING : member != null && member.joined ? 200 : NO_RIGHT;
    }

    /** @return a joined member of the meeting other than the account, whose video it can ask for; or null */
    public synchronized String otherMember(String id, String account) {
        Meeting meeting = find(id);
        if (meeting != null) {
            for (Member member : meeting.members.values()) {
                if (member.joined && !member.account.equals(account)) {
                    return member.account;
                }
            }
        }
        return null;
    }

    /** Adds the accounts as members and invites each of them. */
    public synchronized int invite(String id, String inviter, String[] accounts) {
        Meeting meeting = find(id);
        if (meeting == null) {
            return NO_MEETING;
        }
        for (String account : accounts) {
            member(meeting, account);
            JsonObject notice = notice(meeting, meeting.type == INTERCOM ? "INVITE" : "JOIN");
            notice.addProperty("from", inviter);
            notice.addProperty("time", System.currentTimeMillis());
            notice.addProperty("inviter", inviter);
            notice.add("whos", array(account));
            send(account, notice);
        }
        return 200;
    }

    /** The admin removes a member; @param notifyRemoved whether the removed member is told */
    public synchronized int remove(String id, String operator, String account, boolean notifyRemoved) {
        Meeting meeting = find(id);
        int code = check(meeting, operator);
        if (code == 200 && meeting.members.remove(account) == null) {
            code = NO_MEMBER;
        }
        if (code == 200) {
            JsonObject notice = notice(meeting, "REMOVE_MEMBER");
            notice.addProperty("who", account);
            tell(meeting, operator, notice);
            if (notifyRemoved) {
                send(account, notice);
            }
        }
        return code;
    }

    /** The admin ends the meeting; the other members are told. */
    public synchronized int dismiss(String id, String operator) {
        Meeting meeting = find(id);
        int code = check(meeting, operator);
        if (code == 200) {
            meetings.remove(meeting.id);
            tell(meeting, operator, notice(meeting, meeting.type == INTERCOM ? "OVER" : "DELETE"));
        }
        return code;
    }

    /** A joined member of an intercom takes the free mic, or gives back the mic it holds. */
    public synchronized int controlMic(String id, String account, boolean on) {
        Meeting meeting = find(id);
        Member member = meeting == null ? null : meeting.members.get(account);
        if (member == null || !member.joined) {
            return meeting == null ? NO_MEETING : NO_MEMBER;
        }
        if (on && meeting.mic != null && !meeting.mic.equals(account)) {
            return MIC_BUSY;
        }
        if (on || account.equals(meeting.mic)) {
            meeting.mic = on ? account : null;
            JsonObject notice = notice(meeting, on ? "CONTROL_MIC" : "RELEASE_MIC");
            notice.addProperty("who", account);
            tell(meeting, account, notice);
        }
        return 200;
    }

    /** The admin lets a member speak and listen, or not. */
    public synchronized int setSpeakListen(String id, String operator, String account, boolean canSpeak,
                                           boolean canListen) {
        Meeting meeting = find(id);
        int code = check(meeting, operator);
        Member member = code == 200 ? meeting.members.get(account) : null;
        if (code == 200 && member == null) {
            code = NO_MEMBER;
        }
        if (code == 200) {
            member.canSpeak = canSpeak;
            member.canListen = canListen;
            JsonObject notice = notice(meeting, "SPEAK_OPT");
            notice.addProperty("who", account);
            notice.addProperty("canSpeak", canSpeak);
            notice.addProperty("canListen", canListen);
            tell(meeting, operator, notice);
        }
        return code;
    }

    /** @return {"members":[{"account","role","online","mic","canSpeak","canListen"}]}, or null */
    public synchronized String members(String id) {
        Meeting meeting = find(id);
        if (meeting == null) {
            return null;
        }
        JsonArray array = new JsonArray();
        for (Member member : meeting.members.values()) {
            JsonObject item = new JsonObject();
            item.addProperty("account", member.account);
            item.addProperty("role", member.role);
            item.addProperty("online", member.joined);
            item.addProperty("mic", member.account.equals(meeting.mic));
            item.addProperty("canSpeak", member.canSpeak);
            item.addProperty("canListen", member.canListen);
            array.add(item);
        }
        JsonObject list = new JsonObject();
        list.add("members", array);
        return list.toString();
    }

    /** @return {"meetings":[{"confId","name","creator"}]} of the type, those with the account or all */
    public synchronized String list(int type, String account) {
        JsonArray array = new JsonArray();
        for (Meeting meeting : meetings.values()) {
            if (meeting.type == type && (account == null || account.isEmpty()
                    || meeting.members.containsKey(account))) {
                JsonObject item = new JsonObject();
                item.addProperty("confId", meeting.id);
                item.addProperty("name", meeting.name);
                item.addProperty("creator", meeting.creator);
                array.add(item);
            }
        }
        JsonObject list = new JsonObject();
        list.add("meetings", array);
        return list.toString();
    }

    private static int check(Meeting meeting, String operator) {
        if (meeting == null) {
            return NO_MEETING;
        }
        Member member = meeting.members.get(operator);
        return member != null && "admin".equals(member.role) ? 200 : NO_RIGHT;
    }

    private static Member member(Meeting meeting, String account) {
        Member member = meeting.members.get(account);
        if (member == null) {
            member = new Member();
            member.account = account;
            meeting.members.put(account, member);
        }
        return member;
    }

    private static JsonObject notice(Meeting meeting, String msgType) {
        JsonObject notice = new JsonObject();
        notice.addProperty("meetingType", meeting.type);
        notice.addProperty("msgType", msgType);
        notice.addProperty("meetingNo", meeting.id);
        notice.addProperty("mobile", meeting.mobile);
        return notice;
    }

    private static JsonArray array(String account) {
        JsonArray array = new JsonArray();
        array.add(account);
        return array;
    }

    /** Tells the joined members other than the one who acted. */
    private void tell(Meeting meeting, String actor, JsonObject notice) {
        List<String> accounts = new ArrayList<String>();
        for (Member member : meeting.members.values()) {
            if (member.joined && !member.account.equals(actor)) {
                accounts.add(member.account);
            }
        }
        for (String account : accounts) {
            send(account, notice);
        }
    }

    private void send(String account, JsonObject notice) {
        if (device != null) {
            device.onNotice(account, notice.toString());
        }
    }
}
