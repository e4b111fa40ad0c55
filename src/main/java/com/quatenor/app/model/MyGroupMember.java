/*
 * Plain holder for one group member as stored locally. It keeps the group the member belongs to
 * (belong), the member's name and display name, profile fields, a ban flag, a role, and whether
 * the member is still in the group. Every setter stores its value unchanged and every getter
 * returns it, and nothing is checked. As a result, role and isRemove hold whatever int is set, not
 * only the values their notes list.
 */
package com.quatenor.app.model;

/**
 * One row of the local group_members table.
 */
public class MyGroupMember {

    private String belong;
    private String name;
    private String displayName;
    private String mobPhone;
    private String headImg;
    /**
     * Stored as a plain int with no mapping in this class; it is 0 until set.
     */
    private int gender;
    /**
     * Kept as a string, with no date format enforced here.
     */
    private String brithday;
    /**
     * False by default, so a new member is not banned.
     */
    private boolean isBan;
    /** 1 群主, 2 管理员, 3 成员 */
    private int role;
    /** 1 在群中, 0 已移除; a new member is in the group. */
    private int isRemove = 1;
    private String email;
    private int level;
    private int grade;
    private String sign;
    private String city;
    private String uid;

    public String getBelong() { return belong; }
    public void setBelong(String belong) { this.belong = belong; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getMobPhone() { return mobPhone; }
    public void setMobPhone(String mobPhone) { this.mobPhone = mobPhone; }
    public String getHeadImg() { return headImg; }
    public void setHeadImg(String headImg) { this.headImg = headImg; }
    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }
    public String getBrithday() { return brithday; }
    public void setBrithday(String brithday) { this.brithday = brithday; }
    public boolean isBan() { return isBan; }
    public void setIsBan(boolean isBan) { this.isBan = isBan; }
    public int getRole() { return role; }
    public void setRole(int role) { this.role = role; }
    /**
     * Returns 1 for a member built here and never changed, following the field's default, and 0
     * once the member has been marked as removed.
     */
    public int getIsRemove() { return isRemove; }
    public void setIsRemove(int isRemove) { this.isRemove = isRemove; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public int getGrade() { return grade; }
    public void setGrade(int grade) { this.grade = grade; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
}
