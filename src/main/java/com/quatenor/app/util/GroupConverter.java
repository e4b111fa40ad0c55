/*
 * Maps server group records (GroupAndMember) and SDK ECGroup objects onto the app's MyEcGroup and
 * MyGroupMember models, and maps contacts to their account names. The server's numeric codes
 * become booleans here. Every member comes out tied to its group's id and marked isRemove 1.
 */
package com.quatenor.app.util;

import com.quatenor.app.model.GroupAndMember;
import com.quatenor.app.model.MyEcGroup;
import com.quatenor.app.model.MyGroupMember;
import com.quatenor.app.ui.contact.ECContacts;
import com.yuntongxun.ecsdk.im.ECGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the server's group list into local groups and members.
 */
public class GroupConverter {

    public static List<MyEcGroup> toGroups(List<GroupAndMember> groupAndMembers) {
        List<MyEcGroup> groups = new ArrayList<MyEcGroup>();
        for (GroupAndMember item : groupAndMembers) {
            MyEcGroup group = new MyEcGroup();
            group.setGroupId(item.getGroup_id());
            group.setName(item.getGroup_name());
            group.setDeclare(item.getGroup_sign());
            group.setOwner(item.getGroup_owner());
            group.setGroupImg(item.getGroup_img());
            group.setDateCreated(item.getCreate_time());
            // The member count is the size of the listed members; a null list counts as 0.
            group.setCount(item.getGroup_mem() == null ? 0 : item.getGroup_mem().size());
            group.setGroupType(item.getGroup_type());
            // permission is used as an index into the enum's constants in declaration order, so 0
            // maps to the first constant.
            group.setPermission(ECGroup.Permission.values()[item.getPermission()]);
            // Notices are on for every rule value except 2, including 0. A group is a discussion
            // only when group_target is exactly 2.
            group.setIsNotice(item.getRule() != 2);
            group.setIsDiscuss(item.getGroup_target() == 2);
            groups.add(group);
        }
        return groups;
    }

    /** The members the server lists are in the group: each gets isRemove 1. */
    public static ArrayList<MyGroupMember> toMembers(GroupAndMember groupAndMember) {
        // A null member list gives a new empty list rather than null, so callers can iterate the
        // result without a check.
        if (groupAndMember.getGroup_mem() == null) {
            return new ArrayList<MyGroupMember>();
        }
        return toGroupMembers(groupAndMember.getGroup_mem(), groupAndMember.getGroup_id());
    }

    /** The group's members as the server lists them; each gets isRemove 1. */
    public static ArrayList<MyGroupMember> toGroupMembers(List<GroupAndMember.GroupMemEntity> entities, String groupId) {
        ArrayList<MyGroupMember> members = new ArrayList<MyGroupMember>();
        for (GroupAndMember.GroupMemEntity entity : entities) {
            MyGroupMember member = new MyGroupMember();
            member.setBelong(groupId);
            member.setName(entity.getUsername());
            member.setDisplayName(entity.getNickname());
            member.setHeadImg(entity.getHeadimg());
            member.setGender(entity.getGender());
            member.setGrade(entity.getGrade());
            member.setLevel(entity.getLv());
            member.setSign(entity.getSign());
            // A member is banned only when isban is 2. management passes through unchanged as the
            // role.
            member.setIsBan(entity.getIsban() == 2);
            member.setRole(entity.getManagement());
            member.setIsRemove(1);
            members.add(member);
        }
        return members;
    }

    /**
     * Copies the SDK group field by field. Unlike toGroups, this fills city, domain and scope, and
     * it sets no image.
     */
    public static MyEcGroup toMyEcGroup(ECGroup ecGroup) {
        MyEcGroup group = new MyEcGroup();
        group.setGroupId(ecGroup.getGroupId());
        group.setName(ecGroup.getName());
        group.setDeclare(ecGroup.getDeclare());
        group.setOwner(ecGroup.getOwner());
        group.setCity(ecGroup.getCity());
        group.setDateCreated(ecGroup.getDateCreated());
        group.setGroupDomain(ecGroup.getGroupDomain());
        group.setGroupType(ecGroup.getGroupType());
        group.setCount(ecGroup.getCount());
        group.setScope(ecGroup.getScope());
        group.setPermission(ecGroup.getPermission());
        group.setIsDiscuss(ecGroup.isDiscuss());
        group.setIsNotice(ecGroup.isNotice());
        return group;
    }

    /**
     * Names keep the contacts' order; an empty list gives an empty array.
     */
    public static String[] toAccounts(ArrayList<ECContacts> contacts) {
        String[] accounts = new String[contacts.size()];
        for (int i = 0; i < accounts.length; i++) {
            accounts[i] = contacts.get(i).getFriendname();
        }
        return accounts;
    }
}
