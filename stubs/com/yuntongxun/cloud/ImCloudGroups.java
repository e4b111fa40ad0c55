package com.yuntongxun.cloud;

import com.google.gson.JsonObject;
import com.yuntongxun.ecsdk.SdkErrorCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the IM cloud's groups: groups and discussion groups with their members, roles,
 * bans, message rules, cards, pending invitations and join requests. The SDK service acts on them
 * for its logged-in account; the app's backend acts on them through the cloud's server API (the
 * same methods, with the backend as operator or without one). The accounts concerned get each
 * change as a group notice through ImCloud.
 */
public class ImCloudGroups {

    /** The operator may not do this to the group or member. */
    public static final int NO_RIGHT = 590007;
    /** The join request waits for the owner's answer. */
    public static final int REQUEST_PENDING = 590050;

    public static final int OWNER = 1, MANAGER = 2, MEMBER = 3;
    /** The group's permission: others join at once, after consent, or only when invited. */
    public static final int AUTO_JOIN = 1, NEED_AUTH = 2, PRIVATE = 3;

    public static class Member {
        public String account;
        public int role = MEMBER;
        public String card;
        public boolean banned;
        public boolean silenced;
    }

    public static class Group {
        public String id;
        public String name;
        public String declare;
        public String owner;
        public String dateCreated;
        public String city;
        public String domain;
        public int type;
        public int scope;
        public int permission;
        public boolean discussion;
        public final Map<String, Member> members = new LinkedHashMap<String, Member>();
        /** invited account -> its inviter */
        public final Map<String, String> invited = new HashMap<String, String>();
        public final Set<String> applied = new HashSet<String>();
    }

    /** The app's server, told of each change the cloud makes to a group (the group, or null once gone). */
    public interface Listener {
        void onGroupChanged(String groupId, Group group);
    }

    private static ImCloudGroups instance;
    private Listener listener;

    private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    private int lastId = 90000;

    public static synchronized ImCloudGroups getInstance() {
        if (instance == null) {
            instance = new ImCloudGroups();
        }
        return instance;
    }

    public synchronized void setListener(Listener listener) {
        this.listener = listener;
    }

    private int changed(String groupId, int code) {
        if (code == 200 && listener != null) {
            listener.onGroupChanged(groupId, groups.get(groupId));
        }
        return code;
    }

    /** Drops every group. */
    public synchronized void clear() {
        groups.clear();
    }

    /**
     * Creates the group with the owner as its only member; a new id when the group has none.
     *
     * @return the group as stored
     */
    public synchronized Group create(Group group) {
        if (group.id == null || group.id.isEmpty()) {
            group.id = "g" + (++lastId);
        }
        if (group.dateCreated == null || group.dateCreated.isEmpty()) {
            group.dateCreated = String.valueOf(System.currentTimeMillis());
        }
        addMember(group, group.owner, OWNER);
        groups.put(group.id, group);
        changed(group.id, 200);
        return group;
    }

    /** The app's server changes the group's profile; null leaves a field as it is. */
    public synchronized int update(String groupId, String name, String declare, Integer type, Integer permission,
            String domain) {
        Group group = groups.get(groupId);
        if (group == null) {
            return SdkErrorCode.GROUP_NON_EXISTENT;
        }
        group.name = name == null ? group.name : name;
        group.declare = declare == null ? group.declare : declare;
        group.type = type == null ? group.type : type;
        group.permission = permission == null ? group.permission : permission;
        group.domain = domain == null ? group.domain : domain;
        return 200;
    }

    /** @return the group, or null */
    public synchronized Group get(String groupId) {
        return groupId == null ? null : groups.get(groupId);
    }

    /** @return the groups (or, for discussion true/false, only those kinds) the account is in */
    public synchronized List<Group> groupsOf(String account, Boolean discussion) {
        List<Group> list = new ArrayList<Group>();
        for (Group group : groups.values()) {
            if (group.members.containsKey(account) && (discussion == null || discussion == group.discussion)) {
                list.add(group);
            }
        }
        return list;
    }

    /**
     * Invites the accounts: a discussion, or FORCE_PULL, adds them at once; otherwise each waits
     * for its own consent (ackInvite).
     */
    public synchronized int invite(String groupId, String inviter, String[] accounts, boolean confirm) {
        Group group = groups.get(groupId);
        int code = check(group, inviter, group != null && (group.discussion || !confirm) ? MEMBER : MANAGER);
        if (code != 200) {
            return changed(groupId, code);
        }
        for (String account : accounts) {
            if (group.members.containsKey(account)) {
                continue;
            }
            if (confirm && !group.discussion) {
                group.invited.put(account, inviter);
                tell(Collections.singleton(account), "INVITE", group, account, inviter);
            } else {
                addMember(group, account, MEMBER);
                tell(others(group, account), "JOIN", group, account, inviter);
            }
        }
        return changed(groupId, 200);
    }

    /** The invited account's answer. */
    public synchronized int ackInvite(String groupId, String account, boolean agree) {
        Group group = groups.get(groupId);
        if (group == null) {
            return SdkErrorCode.GROUP_NON_EXISTENT;
        }
        if (group.invited.remove(account) == null) {
            return NO_RIGHT;
        }
        if (agree) {
            addMember(group, account, MEMBER);
            tell(others(group, account), "JOIN", group, account, null);
        }
        return changed(groupId, 200);
    }

    /** Joins an open group at once, asks in one that needs consent; a private group refuses. */
    public synchronized int join(String groupId, String account) {
        Group group = groups.get(groupId);
        if (group == null) {
            return SdkErrorCode.GROUP_NON_EXISTENT;
        }
        if (group.members.containsKey(account)) {
            return SdkErrorCode.MEMBER_ALREADY_EXIST;
        }
        if (group.permission == PRIVATE || group.discussion) {
            return NO_RIGHT;
        }
        if (group.permission == NEED_AUTH) {
            group.applied.add(account);
            List<String> managers = new ArrayList<String>();
            for (Member member : group.members.values()) {
                if (member.role <= MANAGER) {
                    managers.add(member.account);
                }
            }
            tell(managers, "PROPOSE", group, account, null);
            return REQUEST_PENDING;
        }
        addMember(group, account, MEMBER);
        tell(others(group, account), "JOIN", group, account, null);
        return changed(groupId, 200);
    }

    /** The owner's or a manager's answer to the account's join request. */
    public synchronized int ackJoin(String groupId, String operator, String account, boolean agree) {
        Group group = groups.get(groupId);
        int code = check(group, operator, MANAGER);
        if (code != 200) {
            return changed(groupId, code);
        }
        if (!group.applied.remove(account)) {
            return NO_RIGHT;
        }
        if (agree) {
            addMember(group, account, MEMBER);
            tell(others(group, account), "JOIN", group, account, operator);
        }
        return changed(groupId, 200);
    }

    /**
     * Removes the member; an operator must rank above it (a lower role number), and a null
     * operator is the app's backend.
     */
    public synchronized int remove(String groupId, String operator, String account) {
        Group group = groups.get(groupId);
        Member member = group == null ? null : group.members.get(account);
        int code = member == null ? check(group, account, MEMBER) : outranks(group, operator, member);
        if (code != 200) {
            return changed(groupId, code);
        }
        group.members.remove(account);
        List<String> told = others(group, null);
        told.add(account);
        tell(told, "REMOVE_MEMBER", group, account, operator);
        return changed(groupId, 200);
    }

    /** The account leaves the group; the owner can't, it can only dismiss it. */
    public synchronized int quit(String groupId, String account) {
        Group group = groups.get(groupId);
        int code = check(group, account, MEMBER);
        if (code != 200) {
            return changed(groupId, code);
        }
        if (group.members.get(account).role == OWNER && !group.discussion) {
            return NO_RIGHT;
        }
        group.members.remove(account);
        tell(group.members.keySet(), "QUIT", group, account, null);
        return changed(groupId, 200);
    }

    /** Ends the group; only its owner (or the backend, operator null) may. */
    public synchronized int dismiss(String groupId, String operator) {
        Group group = groups.get(groupId);
        int code = operator == null ? (group == null ? SdkErrorCode.GROUP_NON_EXISTENT : 200)
                : check(group, operator, OWNER);
        if (code == 200) {
            groups.remove(groupId);
            tell(group.members.keySet(), "DISMISS", group, null, operator == null ? group.owner : operator);
        }
        return changed(groupId, code);
    }

    /** The owner makes the member a manager (2) or a plain member again (3). */
    public synchronized int setRole(String groupId, String operator, String account, int role) {
        Group group = groups.get(groupId);
        int code = check(group, operator, OWNER);
        Member member = code == 200 ? group.members.get(account) : null;
        if (code == 200 && (member == null || member.role == OWNER || role < MANAGER)) {
            code = member == null ? SdkErrorCode.NON_GROUP_MEMBER : NO_RIGHT;
        }
        if (code == 200) {
            member.role = role;
        }
        return changed(groupId, code);
    }

    /** Forbids the member to speak, or lets it again; the operator must outrank the member. */
    public synchronized int setBan(String groupId, String operator, String account, boolean banned) {
        Group group = groups.get(groupId);
        Member member = group == null ? null : group.members.get(account);
        int code = member == null ? check(group, account, MEMBER) : outranks(group, operator, member);
        if (code == 200) {
            member.banned = banned;
        }
        return changed(groupId, code);
    }

    /** The account's own message rule in the group. */
    public synchronized int setRule(String groupId, String account, boolean silence) {
        Group group = groups.get(groupId);
        int code = check(group, account, MEMBER);
        if (code == 200) {
            group.members.get(account).silenced = silence;
        }
        return changed(groupId, code);
    }

    /** The account's own card (display name) in the group. */
    public synchronized int setCard(String groupId, String account, String card) {
        Group group = groups.get(groupId);
        int code = check(group, account, MEMBER);
        if (code == 200) {
            group.members.get(account).card = card;
        }
        return changed(groupId, code);
    }

    /** @return 200 when the group exists and the account holds at least the role (1 is highest) */
    private int check(Group group, String account, int role) {
        if (group == null) {
            return SdkErrorCode.GROUP_NON_EXISTENT;
        }
        Member member = group.members.get(account);
        if (member == null) {
            return SdkErrorCode.NON_GROUP_MEMBER;
        }
        return member.role <= role ? 200 : NO_RIGHT;
    }

    private int outranks(Group group, String operator, Member member) {
        if (operator == null) {
            return 200;
        }
        int code = check(group, operator, MANAGER);
        if (code == 200 && group.members.get(operator).role >= member.role) {
            code = NO_RIGHT;
        }
        return code;
    }

    /** @return the group's members but the account */
    private static List<String> others(Group group, String account) {
        List<String> others = new ArrayList<String>(group.members.keySet());
        others.remove(account);
        return others;
    }

    /** Sends the accounts, but the admin, the group's notice of the kind about the member. */
    private static void tell(Iterable<String> accounts, String type, Group group, String member, String admin) {
        JsonObject notice = new JsonObject();
        notice.addProperty("groupNotice", type);
        notice.addProperty("groupId", group.id);
        notice.addProperty("groupName", group.name);
        notice.addProperty("member", member);
        notice.addProperty("admin", admin);
        notice.addProperty("msgDateCreated", String.valueOf(System.currentTimeMillis()));
        for (String account : accounts) {
            if (!account.equals(admin)) {
                ImCloud.getInstance().notice(account, notice.toString());
            }
        }
    }

    private static void addMember(Group group, String account, int role) {
        Member member = new Member();
        member.account = account;
        member.role = role;
        group.members.put(account, member);
        group.invited.remove(account);
        group.applied.remove(account);
    }
}
