/*
 * Carries one group's details between the app's components. Android's Parcelable machinery sends
 * it through writeToParcel and rebuilds it through CREATOR, which calls the Parcel constructor.
 * Both sides must handle the same fields in the same order, because a Parcel holds bare values
 * with no names. Scope and Permission travel as ordinals, and booleans travel as 1 or 0.
 */
package com.yuntongxun.ecsdk.im;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group or discussion group as the IM cloud keeps it.
 */
public class ECGroup implements Parcelable {

    /** How long the group lasts and how many members it takes. */
    public enum Scope {
        /**
         * Parcels carry these constants by ordinal, so reordering or inserting a constant changes
         * which value a reader gets from a parcel written before the change.
         */
        NONE, TEMP, NORMAL, NORMAL_SENIOR
    }

    /** How others get in: join at once, after the owner's consent, or only by invitation. */
    public enum Permission {
        NONE, AUTO_JOIN, NEED_AUTH, PRIVATE
    }

    private String groupId;
    private String name;
    private String declare;
    private String owner;
    private String city;
    private String dateCreated;
    private String groupDomain;
    private int groupType;
    private int count;
    /**
     * scope and permission start as NONE, and their setters turn null into NONE, so the ordinal()
     * calls in writeToParcel never meet null.
     */
    private Scope scope = Scope.NONE;
    private Permission permission = Permission.NONE;
    private boolean isDiscuss;
    /**
     * Starts true, so a group made with the no-argument constructor is not silenced until
     * setIsNotice(false) is called.
     */
    private boolean isNotice = true;

    public ECGroup() {
    }

    protected ECGroup(Parcel in) {
        groupId = in.readString();
        name = in.readString();
        declare = in.readString();
        owner = in.readString();
        city = in.readString();
        dateCreated = in.readString();
        groupDomain = in.readString();
        groupType = in.readInt();
        count = in.readInt();
        // values()[n] throws ArrayIndexOutOfBoundsException when the parcel holds an ordinal past
        // the enum's end, for example 4 for Scope.
        scope = Scope.values()[in.readInt()];
        permission = Permission.values()[in.readInt()];
        // Any int other than 1, including 2, reads back as false.
        isDiscuss = in.readInt() == 1;
        isNotice = in.readInt() == 1;
    }

    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDeclare() { return declare; }
    public void setDeclare(String declare) { this.declare = declare; }
    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getDateCreated() { return dateCreated; }
    public void setDateCreated(String dateCreated) { this.dateCreated = dateCreated; }
    /** The group's extra data, such as the address of its uploaded image. */
    public String getGroupDomain() { return groupDomain; }
    public void setGroupDomain(String groupDomain) { this.groupDomain = groupDomain; }
    /** The group's class, a code of the create_group_type_code array. */
    public int getGroupType() { return groupType; }
    public void setGroupType(int groupType) { this.groupType = groupType; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public Scope getScope() { return scope; }
    public void setScope(Scope scope) { this.scope = scope == null ? Scope.NONE : scope; }
    public Permission getPermission() { return permission; }
    public void setPermission(Permission permission) { this.permission = permission == null ? Permission.NONE : permission; }
    public boolean isDiscuss() { return isDiscuss; }
    public void setIsDiscuss(boolean isDiscuss) { this.isDiscuss = isDiscuss; }
    /** False when the user has silenced the group's messages. */
    public boolean isNotice() { return isNotice; }
    public void setIsNotice(boolean isNotice) { this.isNotice = isNotice; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the Parcel constructor field for field, so a new field has to be written and
        // read at the same position in both.
        dest.writeString(groupId);
        dest.writeString(name);
        dest.writeString(declare);
        dest.writeString(owner);
        dest.writeString(city);
        dest.writeString(dateCreated);
        dest.writeString(groupDomain);
        dest.writeInt(groupType);
        dest.writeInt(count);
        dest.writeInt(scope.ordinal());
        dest.writeInt(permission.ordinal());
        dest.writeInt(isDiscuss ? 1 : 0);
        dest.writeInt(isNotice ? 1 : 0);
    }

    /**
     * Parcelable requires a public static field named CREATOR. newArray only allocates, leaving
     * every slot null.
     */
    public static final Creator<ECGroup> CREATOR = new Creator<ECGroup>() {
        @Override
        public ECGroup createFromParcel(Parcel in) {
            return new ECGroup(in);
        }

        @Override
        public ECGroup[] newArray(int size) {
            return new ECGroup[size];
        }
    };
}
