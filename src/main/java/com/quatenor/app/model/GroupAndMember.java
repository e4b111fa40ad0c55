/*
 * Model for a group together with its member list: group identity, image, owner, sign, target and
 * type codes, plus per-user values such as isban, management, permission, quest and rule. Members
 * are held as GroupMemEntity objects in a List that setGroup_mem stores by reference. Neither
 * class implements Parcelable or Serializable. Values reach these objects through the setters, and
 * the objects are passed around as ordinary Java objects.
 */
package com.quatenor.app.model;

import java.util.List;

public class GroupAndMember {
    /**
     * create_time is held as a string and is not parsed into a time value here.
     */
    private String create_time;
    private int delsign;
    private String group_id;
    private String group_img;
    /**
     * Null until setGroup_mem is called; nothing initialises it to an empty list, so callers
     * iterating it must handle null.
     */
    private List<GroupMemEntity> group_mem;
    private String group_name;
    private String group_owner;
    private String group_sign;
    private int group_target;
    private int group_type;
    private String groupnickname;

    public String getCreate_time() {
        return create_time;
    }

    public int getDelsign() {
        return delsign;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getGroup_img() {
        return group_img;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up through this object.
     */
    public List<GroupMemEntity> getGroup_mem() {
        return group_mem;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getGroup_owner() {
        return group_owner;
    }

    public String getGroup_sign() {
        return group_sign;
    }

    public int getGroup_target() {
        return group_target;
    }

    public int getGroup_type() {
        return group_type;
    }

    public String getGroupnickname() {
        return groupnickname;
    }

    public int getIsban() {
        return isban;
    }

    public String getManagement() {
        return management;
    }

    public int getPermission() {
        return permission;
    }

    public int getQuest() {
        return quest;
    }

    public int getRule() {
        return rule;
    }

    public String getUsername() {
        return username;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDelsign(int delsign) {
        this.delsign = delsign;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setGroup_img(String group_img) {
        this.group_img = group_img;
    }

    /**
     * Keeps the caller's list reference rather than copying it.
     */
    public void setGroup_mem(List<GroupMemEntity> group_mem) {
        this.group_mem = group_mem;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setGroup_owner(String group_owner) {
        this.group_owner = group_owner;
    }

    public void setGroup_sign(String group_sign) {
        this.group_sign = group_sign;
    }

    public void setGroup_target(int group_target) {
        this.group_target = group_target;
    }

    public void setGroup_type(int group_type) {
        this.group_type = group_type;
    }

    public void setGroupnickname(String groupnickname) {
        this.groupnickname = groupnickname;
    }

    public void setIsban(int isban) {
        this.isban = isban;
    }

    public void setManagement(String management) {
        this.management = management;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setQuest(int quest) {
        this.quest = quest;
    }

    public void setRule(int rule) {
        this.rule = rule;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * These six fields are declared after the accessors but belong to the group record just like
     * the ones at the top; management is a string here, while the member class stores it as an
     * int.
     */
    private int isban;
    private String management;
    private int permission;
    private int quest;
    private int rule;
    private String username;

    /**
     * One member of the group with profile strings, two image paths and numeric codes such as
     * grade, lv, isban, rule and management; it has no behaviour beyond accessors.
     */
    public static class GroupMemEntity {
        /**
         * delsign : 0
         * gender : 1
         * grade : 1
         * group_id : 4
         * headimg : /Uploads/Picture/uid_40/ba5a70eab3329f9.png
         * isban : 2
         * lv : 1
         * management : 3
         * nickname :
         * rule : 2
         * sign :
         * thumbimg : /Uploads/Picture/uid_40/s_ba5a70eab3329f9.png
         * username :
         */

        private int delsign;
        /**
         * gender, grade, lv and the other codes are ints, so an unset value reads as 0 rather than
         * null.
         */
        private int gender;
        private int grade;
        private String group_id;
        private String headimg;
        private int isban;
        private int lv;
        private int management;
        private String nickname;
        private int rule;
        private String sign;
        private String thumbimg;
        private String username;

        public int getDelsign() {
            return delsign;
        }

        public int getGender() {
            return gender;
        }

        public int getGrade() {
            return grade;
        }

        public String getGroup_id() {
            return group_id;
        }

        public String getHeadimg() {
            return headimg;
        }

        public int getIsban() {
            return isban;
        }

        public int getLv() {
            return lv;
        }

        /**
         * Returns the member's management code as an int, unlike the string form on the enclosing
         * group.
         */
        public int getManagement() {
            return management;
        }

        public String getNickname() {
            return nickname;
        }

        public int getRule() {
            return rule;
        }

        public String getSign() {
            return sign;
        }

        public String getThumbimg() {
            return thumbimg;
        }

        public String getUsername() {
            return username;
        }

        public void setDelsign(int delsign) {
            this.delsign = delsign;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public void setGrade(int grade) {
            this.grade = grade;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }

        public void setHeadimg(String headimg) {
            this.headimg = headimg;
        }

        public void setIsban(int isban) {
            this.isban = isban;
        }

        public void setLv(int lv) {
            this.lv = lv;
        }

        public void setManagement(int management) {
            this.management = management;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setRule(int rule) {
            this.rule = rule;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setThumbimg(String thumbimg) {
            this.thumbimg = thumbimg;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
