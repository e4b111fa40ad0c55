/*
 * Extends the SDK group with an image and a joined flag, and fills itself either from a groups2
 * cursor row or from a Parcel. setCursor reads each column by name, turns 1/0 ints into booleans,
 * and uses ordinal ints to pick Permission and Scope enum values. For parcels, writeToParcel
 * writes the parent's fields first and then the image and the joined flag, and the Parcel
 * constructor reads them back in the same order, so the two must change together.
 */
package com.quatenor.app.model;

import android.database.Cursor;
import android.os.Parcel;

import com.yuntongxun.ecsdk.im.ECGroup;

/**
 * One row of the local groups2 table: the SDK's group with its image and whether the user has
 * joined it.
 */
public class MyEcGroup extends ECGroup {

    private String groupImg;
    /**
     * Defaults to joined, so a group built with the plain constructor counts as joined until told
     * otherwise.
     */
    private boolean isJoin = true;

    public MyEcGroup() {
    }

    protected MyEcGroup(Parcel in) {
        super(in);
        groupImg = in.readString();
        // The flag travels as an int, 1 for joined and 0 otherwise, matching writeToParcel.
        isJoin = in.readInt() == 1;
    }

    public String getGroupImg() { return groupImg; }
    public void setGroupImg(String groupImg) { this.groupImg = groupImg; }
    public boolean isJoin() { return isJoin; }
    public void setIsJoin(boolean isJoin) { this.isJoin = isJoin; }

    /** Reads the group from the cursor's row of groups2. */
    public void setCursor(Cursor cursor) {
        setGroupId(cursor.getString(cursor.getColumnIndex("groupid")));
        setName(cursor.getString(cursor.getColumnIndex("group_name")));
        setDeclare(cursor.getString(cursor.getColumnIndex("group_declare")));
        setOwner(cursor.getString(cursor.getColumnIndex("group_owner")));
        setGroupImg(cursor.getString(cursor.getColumnIndex("group_Img")));
        setDateCreated(cursor.getString(cursor.getColumnIndex("group_date_created")));
        setCount(cursor.getInt(cursor.getColumnIndex("group_count")));
        setGroupType(cursor.getInt(cursor.getColumnIndex("group_type")));
        // The stored int is used as an index into Permission.values(), so 0 maps to the first
        // constant, and a value outside the array throws ArrayIndexOutOfBoundsException; Scope
        // below works the same way.
        setPermission(Permission.values()[cursor.getInt(cursor.getColumnIndex("group_permission"))]);
        setScope(Scope.values()[cursor.getInt(cursor.getColumnIndex("group_scope"))]);
        setGroupDomain(cursor.getString(cursor.getColumnIndex("group_domain")));
        // Only a stored 1 means true; 0 or any other value means false.
        setIsNotice(cursor.getInt(cursor.getColumnIndex("isnotice")) == 1);
        setIsDiscuss(cursor.getInt(cursor.getColumnIndex("isdiscuss")) == 1);
        isJoin = cursor.getInt(cursor.getColumnIndex("isjoin")) == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(groupImg);
        dest.writeInt(isJoin ? 1 : 0);
    }

    /**
     * The creator builds MyEcGroup, not the plain SDK group, so unparcelling keeps the image and
     * joined flag.
     */
    public static final Creator<MyEcGroup> CREATOR = new Creator<MyEcGroup>() {
        @Override
        public MyEcGroup createFromParcel(Parcel in) {
            return new MyEcGroup(in);
        }

        @Override
        public MyEcGroup[] newArray(int size) {
            return new MyEcGroup[size];
        }
    };
}
