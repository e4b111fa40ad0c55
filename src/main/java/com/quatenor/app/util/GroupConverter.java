package com.quatenor.app.util;

import com.quatenor.app.model.GroupAndMember;
import com.quatenor.app.model.MyEcGroup;
import com.quatenor.app.model.MyGroupMember;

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
            group.setCount(item.getGroup_mem() == null ? 0 : item.getGroup_mem().size());
            group.setType(item.getGroup_type());
            group.setPermission(item.getPermission());
            groups.add(group);
        }
        return groups;
    }

    /** The members the server lists are in the group: each gets isRemove 1. */
    public static ArrayList<MyGroupMember> toMembers(GroupAndMember groupAndMember) {
        ArrayList<MyGroupMember> members = new ArrayList<MyGroupMember>();
        if (groupAndMember.getGroup_mem() == null) {
            return members;
        }
        for (GroupAndMember.GroupMemEntity entity : groupAndMember.getGroup_mem()) {
            MyGroupMember member = new MyGroupMember();
            member.setBelong(groupAndMember.getGroup_id());
            member.setName(entity.getUsername());
            member.setDisplayName(entity.getNickname());
            member.setHeadImg(entity.getHeadimg());
            member.setGender(entity.getGender());
            member.setGrade(entity.getGrade());
            member.setLevel(entity.getLv());
            member.setSign(entity.getSign());
            member.setIsBan(entity.getIsban() == 2);
            member.setRole(entity.getManagement());
            member.setIsRemove(1);
            members.add(member);
        }
        return members;
    }
}
