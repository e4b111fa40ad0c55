package com.quatenor.app.model;

/**
 * One row of the local groups2 table.
 */
public class MyEcGroup {

    private String groupId;
    private String name;
    private String declare;
    private String owner;
    private String groupImg;
    private String dateCreated;
    private int count;
    private int type;
    private int permission;

    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDeclare() { return declare; }
    public void setDeclare(String declare) { this.declare = declare; }
    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    public String getGroupImg() { return groupImg; }
    public void setGroupImg(String groupImg) { this.groupImg = groupImg; }
    public String getDateCreated() { return dateCreated; }
    public void setDateCreated(String dateCreated) { this.dateCreated = dateCreated; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getPermission() { return permission; }
    public void setPermission(int permission) { this.permission = permission; }
}
