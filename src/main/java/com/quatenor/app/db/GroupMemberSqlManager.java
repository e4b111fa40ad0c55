/*
 * Stores and reads group membership rows in the group_members table of the database reached
 * through BaseSqlManager, converting between its columns and MyGroupMember objects. Every public
 * method is static and reaches the database through a lazily created private singleton;
 * closeDatabase releases it and clears the reference, so the next call builds a fresh instance.
 * Writes funnel through insertOrUpdateMember, which runs an existence query with isMemberInGroup
 * and then either inserts or updates. insertMembers wraps many such calls in one transaction, and
 * saveContactsAsMembers builds members from ECContacts before saving them one by one. Rows carry
 * two flags: isban stores 2 for banned and 1 otherwise, and group_member_isRemove is 1 for the
 * rows that the current-member queries return and is set to 0 by markMemberRemoved.
 */
package com.quatenor.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.model.MyGroupMember;
import com.quatenor.app.ui.contact.ECContacts;
import com.quatenor.app.helper.StringUtils;

import java.util.ArrayList;

/**
 * Static facade over a single hidden instance, whose only job is to supply getDatabase, release
 * and the lock monitor used by insertMembers.
 */
public class GroupMemberSqlManager extends BaseSqlManager {
    
    private static final String TAG = "ECDemo.GroupMemberSqlManager";
    /**
     * Monitor held by insertMembers around its transaction; it serializes concurrent insertMembers
     * calls only, since no other method synchronizes on it.
     */
    Object lock = new Object();

    /**
     * Lazily set by getInstance and reset to null by release, so one instance is shared until the
     * database is closed.
     */
    private static GroupMemberSqlManager instance;

    /**
     * Private so that getInstance is the only place an instance is created.
     */
    private GroupMemberSqlManager() {
    	
    }
    /**
     * Returns -1 without touching the database when member is null or its group id (belong) or
     * name is empty, because those two values form the key used to find an existing row.
     */
    public static long insertOrUpdateMember(MyGroupMember member) {

        if (member == null || TextUtils.isEmpty(member.getBelong())
                || TextUtils.isEmpty(member.getName())) {
            return -1;
        }

        ContentValues values = null;
        long result = 0;

        try {
            values = new ContentValues();

            // The column set written here must match the columns the readers below pull back;
            // group_member_grade, for example, is written here and read by getMember and the
            // getCurrentMembers queries but not by getGroupMembers.
            values.put("group_id", member.getBelong());
            values.put("group_member_name", member.getName());
            values.put("group_member_nickname", member.getDisplayName());
            values.put("group_member_tel", member.getMobPhone());
            values.put("group_member_thumbimg", member.getHeadImg());
            // Both image columns receive the same head image value; the readers only read
            // group_member_thumbimg.
            values.put("group_member_routImg", member.getHeadImg());
            values.put("group_member_sex", member.getGender());
            values.put("group_member_birth", member.getBrithday());
            // Encodes the ban flag as 2 for banned and 1 for not banned; every reader treats only
            // 2 as banned, so any other stored value reads back as false.
            values.put("isban", member.isBan() ? 2 : 1);

            values.put("group_member_role", member.getRole());
            values.put("group_member_isRemove", member.getIsRemove());
            values.put("group_member_mail", member.getEmail());
            values.put("group_member_level", member.getLevel());
            values.put("group_member_grade", member.getGrade());
            values.put("group_member_sign", member.getSign());
            values.put("group_member_city", member.getCity());
            values.put("group_member_uid", member.getUid());

            // The existence check is a separate query, so the result has two meanings: on insert
            // it is the new row id (or -1 if SQLite rejects the row), on update it is the number
            // of rows changed for the group and name pair.
            if (!isMemberInGroup(member.getBelong(), member.getName())) {
                result = getInstance().getDatabase().insert("group_members", null,
                        values);
            } else {
                result = getInstance().getDatabase().update(
                        "group_members",
                        values,
                        "group_id =? and group_member_name=?",
                        new String[] { member.getBelong(), member.getName() });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception is logged and reported as -1, the same value used for invalid input,
            // so insertMembers filters both cases out.
            return -1;
        } finally {
            if (values != null) {
                values.clear();
                values = null;
            }
        }

        return result;
    }

    /**
     * Sets only the isban column for one member and returns the number of rows changed, 0 when no
     * row matches, or -1 if the update throws.
     */
    public static long updateMemberBan(String groupId, String memberName,
            boolean isBan) {
        String sql = "group_member_name=? and group_id=?";

        int result = 0;

        try {
            ContentValues cv = new ContentValues();
            cv.put("isban", isBan ? 2 : 1);
            // Arguments are bound name first, then group, matching the placeholder order in the
            // where clause above; String.valueOf turns a null argument into the text null rather
            // than throwing.
            result = getInstance().getDatabase().update("group_members",
                    cv, sql, new String[] { String.valueOf(memberName), String.valueOf(groupId) });
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return result;
    }

    /**
     * 查询群组中的指定成员
     * @param groupId
     * @param memberName
     * @return
     */
    public static MyGroupMember getMember(String groupId, String memberName) {
        String sql = "select * from group_members where group_id =? and group_member_name =?";
        MyGroupMember member = null;
        try {
            // If more than one row matched, the loop leaves the member built from the last row;
            // with no match or on an exception the method returns null.
            Cursor cursor = getInstance().getDatabase().rawQuery(sql,
                    new String[] { String.valueOf(groupId), String.valueOf(memberName) });
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    member = new MyGroupMember();
                    member.setName(cursor.getString(cursor
                            .getColumnIndex("group_member_name")));
                    member.setDisplayName(cursor.getString(cursor
                            .getColumnIndex("group_member_nickname")));
                    member.setMobPhone(cursor.getString(cursor
                            .getColumnIndex("group_member_tel")));
                    member.setHeadImg(cursor.getString(cursor
                            .getColumnIndex("group_member_thumbimg")));
                    // Group id is taken from the argument rather than read from the group_id
                    // column.
                    member.setBelong(groupId);
                    member.setIsBan(cursor.getInt(
                            cursor.getColumnIndex("isban")) == 2 ? true
                            : false);
                    member.setRole(cursor.getInt(cursor
                            .getColumnIndex("group_member_role")));
                    member.setIsRemove(cursor.getInt(cursor
                            .getColumnIndex("group_member_isRemove")));
                    member.setGender(cursor.getInt(cursor
                            .getColumnIndex("group_member_sex")));
                    member.setLevel(cursor.getInt(cursor
                            .getColumnIndex("group_member_level")));
                    member.setGrade(cursor.getInt(cursor
                            .getColumnIndex("group_member_grade")));
                    member.setSign(cursor.getString(cursor
                            .getColumnIndex("group_member_sign")));
                    member.setCity(cursor.getString(cursor
                            .getColumnIndex("group_member_city")));
                    member.setBrithday(cursor.getString(cursor
                            .getColumnIndex("group_member_birth")));
                    member.setEmail(cursor.getString(cursor
                            .getColumnIndex("group_member_mail")));
                    member.setUid(cursor.getString(cursor
                            .getColumnIndex("group_member_uid")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return member;
    }

    /**
     * Always returns a list, empty for a null input; it holds the non-negative results of
     * insertOrUpdateMember, which mix new row ids from inserts with changed-row counts from
     * updates, so it cannot be used to map back to members by position.
     */
    public static ArrayList<Long> insertMembers(ArrayList<MyGroupMember> memberList) {
        long result = 0;
        ArrayList<Long> array = new ArrayList<Long>();
        if (memberList == null) {
            return array;
        }

        try {
            // The lock is taken through getInstance, so the transaction begins on the same
            // singleton database that insertOrUpdateMember later writes through.
            synchronized (getInstance().lock) {
                getInstance().getDatabase().beginTransaction();
                for (MyGroupMember member : memberList) {
                    // Per-member errors are swallowed inside the loop, so one bad member neither
                    // stops the remaining ones nor rolls back the transaction.
                    try {
                        result = insertOrUpdateMember(member);
                        if (result != -1) {
                            array.add(result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Marked successful only after the loop completes; if an exception escapes before
                // this line, endTransaction in the finally block rolls back every write made in
                // the loop.
                getInstance().getDatabase().setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	// Runs even when beginTransaction itself failed, in which case endTransaction is
        	// called with no open transaction.
        	getInstance().getDatabase().endTransaction();
        }
        return array;
    }

    /**
     * 根据联系人列表构建群成员并保存，当前登录用户的角色设为1
     * @param groupID
     * @param contactList
     */
    public static void saveContactsAsMembers(String groupID,
            ArrayList<ECContacts> contactList) {
        // Does nothing for an empty group id or a null or empty list; each contact is saved by its
        // own insertOrUpdateMember call with no enclosing transaction, and return values are
        // ignored, so contacts whose friend name is empty are silently skipped.
        if (!TextUtils.isEmpty(groupID) && null != contactList && contactList.size() > 0) {
            for (int i = 0; i < contactList.size(); i++) {
                MyGroupMember member = new MyGroupMember();
                member.setBelong(groupID);
                member.setName(contactList.get(i).getFriendname());
                // 当前登录用户的角色为1，其他为3
                if(AccountHelper.getCurrentUser() !=null && AccountHelper.getCurrentUserName().equals(contactList.get(i).getFriendname())){
                    member.setRole(1);
                }else{
                    member.setRole(3);
                }
                member.setMobPhone(contactList.get(i).getMoilePhone());
                member.setGender(contactList.get(i).getGender());
                member.setHeadImg(contactList.get(i).getHeadimg());
                member.setEmail(contactList.get(i).getEmail());
                member.setCity(contactList.get(i).getAddress());
                member.setBrithday(contactList.get(i).getBrithday());
                member.setSign(contactList.get(i).getSign());
                member.setLevel(contactList.get(i).getLv());
                member.setDisplayName(contactList.get(i).getNickname());
                // The numeric friend id is stored as text in group_member_uid.
                member.setUid(String.valueOf(contactList.get(i).getFriendid()));
                insertOrUpdateMember(member);
            }
        }
    }

    /**
     * Deletes the named members from one group with a single statement; membersId must not be
     * null, since its length is read before the try block.
     */
    public static void deleteMembers(String groupId, String[] membersId) {
        // Builds one placeholder per member: for members {a, b} the loop yields in(?,?, and the
        // trailing comma is then replaced by a closing parenthesis, giving in(?,?) with args
        // [groupId, a, b].
        StringBuilder sb = new StringBuilder("in(");
        // Slot 0 of args holds the group id because the group_id placeholder comes first in the
        // final clause.
        String[] args = new String[membersId.length + 1];
        args[0] = String.valueOf(groupId);
        for (int i = 0; i < membersId.length; i++) {
            sb.append("?");
            sb.append(",");
            args[i + 1] = String.valueOf(membersId[i]);
        }

        if (sb.toString().endsWith(",")) {
            sb.replace(sb.length() - 1, sb.length(), "");
            sb.append(")");
        } else {
            sb.replace(0, sb.length(), "");
        }

        // The where clause becomes group_id =? and group_member_name in(?,?) for the two-member
        // example, so the group id binds first and the names bind in array order.
        String sql = " group_id =? and group_member_name " + sb.toString();

        try {
            getInstance().getDatabase().delete(
                    "group_members", sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the same role on every row of the group; it returns the role that was passed in, not
     * the number of rows changed, and, unlike updateMemberRole, an exception from the update is
     * not caught here.
     */
    public static int updateRoleForGroup(String groupId, int role) {
        String mTable = "group_members";

        ContentValues values = new ContentValues();
        // The role is put as a string; getMemberRole and the other readers read the column back
        // with getInt.
        values.put("group_member_role", role + "");
        getInstance().getDatabase().update(mTable, values, "group_id = ?",
                new String[] { groupId });
        return role;
    }
    /**
     * Updates one member's role, logs any exception, and always returns the role argument whether
     * or not a row matched.
     */
    public static int updateMemberRole(String groupId, String memberId,
            int role) {
        ContentValues values = new ContentValues();
        try {
            String mTable = "group_members";

            values.put("group_member_role", role + "");
            getInstance().getDatabase().update(mTable, values,
                    "group_id = ? and group_member_name = ?",
                    new String[] { groupId, memberId });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return role;
    }

    /**
     * Returns 0 when no row matches or the query throws; if several rows match, the last row read
     * wins.
     */
    public static int getMemberRole(String groupId, String memberId) {
        String mTable = "group_members";
        String sql = "select group_member_role from " + mTable
                + "  where group_id =? and group_member_name =?";
        int role = 0;
        try {
            Cursor cursor = getInstance().getDatabase().rawQuery(sql,
                    new String[] { String.valueOf(groupId), String.valueOf(memberId) });
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    role = cursor.getInt(cursor
                            .getColumnIndex("group_member_role"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return role;
    }

    /**
     * Joins group members to contacts on contacts.contact_id = group_members.voipaccount and sorts
     * by role; only groupId is bound, and the open cursor is returned for the caller to read and
     * close.
     */
    public static Cursor queryMemberContacts(String groupId) {
        String sql = "select voipaccount ,contacts.username ,contacts.remark ,role ,isban from "
                + "group_members"
                + " ,"
                + "contacts"
                + " where "
                + "group_id"
                + " =?"
                + " and "
                + "contacts"
                + ".contact_id = "
                + "group_members"
                + "."
                + "voipaccount"
                + " order by "
                + "role";
        Cursor c = null;
        c = getInstance().getDatabase().rawQuery(sql, new String[] { String.valueOf(groupId) });
        return c;

    }

    /**
     * 由群成员构建联系人（构建结果未被使用）
     */
    private static void toContact(MyGroupMember user) {
        ECContacts contact = new ECContacts();
        contact.setFriendname(user.getName());
        contact.setNickname(user.getDisplayName());
        contact.setGender(user.getGender());
        contact.setLv(user.getLevel());
        contact.setSign(user.getSign());
        contact.setAddress(user.getCity());
        contact.setBrithday(user.getBrithday());
        contact.setEmail(user.getEmail());
        contact.setMoilePhone(user.getMobPhone());
        contact.setFriendid(Integer.parseInt(user.getUid()));
    }
    /**
     * Returns an open cursor over the active rows (group_member_isRemove = 1) of one group,
     * excluding the logged-in user's own name and sorted by role and then nickname; the caller
     * owns the cursor, and query errors are not caught.
     */
    public static Cursor queryMembersExceptSelf(String groupId) {
        String username = AccountHelper.getCurrentUserName();
        String sql = "select "
                + "group_member_name"
                + " ,"
                + "group_member_nickname"
                + " ,"
                + "group_member_role"
                + " ,"
                + "group_member_thumbimg"
                +" from "
                + "group_members"
                
                + " where group_members.group_member_name  != ? "
                + "  and group_id"
                + " =?"
                + " and group_member_isRemove = 1 "
                + " order by "
                + "group_member_role asc ,group_member_nickname asc";
        
        Cursor c = null;
        // The current user name is bound first and the group id second, matching the order of the
        // two placeholders in the where clause.
        c = getInstance().getDatabase().rawQuery(sql,
                new String[] { String.valueOf(username), String.valueOf(groupId) });
        return c;
    }

    
    /**
     * Matches on member name alone with LIMIT 1, so groupId does not affect the result; returns an
     * empty string when no row is found or the query throws.
     */
    public static String getMemberThumbImg(String groupId, String memberId) {
        String mTable = "group_members";
        String sql = "select group_member_thumbimg from " + mTable
                + "  where  group_member_name =?  LIMIT 1" ;
        String thumbImg = "";
        try {
            Cursor cursor = getInstance().getDatabase().rawQuery(sql,
                    new String[] { String.valueOf(memberId) });
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    thumbImg = cursor.getString(cursor
                            .getColumnIndex("group_member_thumbimg"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return thumbImg;
    }

    /**
     * Returns an empty string when the member is not found or the query throws, and the last
     * matching row's nickname if several match.
     */
    public static String getMemberNickname(String groupId,
            String memberName) {
        String mTable = "group_members";
        String nickname = "";
        String sql =  "select group_member_nickname from " + mTable
                + "  where group_id =? and group_member_name =?";
        
        try {
            Cursor cursor = getInstance().getDatabase().rawQuery(sql,
                    new String[] { String.valueOf(groupId), String.valueOf(memberName) });
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    nickname = cursor.getString(cursor
                            .getColumnIndex("group_member_nickname"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nickname;
    }

    /**
     * Returns null, not an empty list, when the group has no rows or the query fails, so callers
     * must check for null; unlike getCurrentMembersOrdered it includes rows whose
     * group_member_isRemove is 0.
     */
    public static ArrayList<MyGroupMember> getGroupMembers(
            String groupId) {
          String sql =  "select * from group_members where group_id =?";
        ArrayList<MyGroupMember> users = null;
        try {
            Cursor cursor = getInstance().getDatabase().rawQuery(sql,
                    new String[] { String.valueOf(groupId) });
            if (cursor != null && cursor.getCount() > 0) {
                users = new ArrayList<MyGroupMember>();
                while (cursor.moveToNext()) {
                    MyGroupMember user = new MyGroupMember();
                    // Here the group id is read from the row itself rather than copied from the
                    // argument.
                    user.setBelong(cursor.getString(cursor
                            .getColumnIndex("group_id")));
                    user.setName(cursor.getString(cursor
                            .getColumnIndex("group_member_name")));
                    user.setDisplayName(cursor.getString(cursor
                            .getColumnIndex("group_member_nickname")));
                    user.setMobPhone(cursor.getString(cursor
                            .getColumnIndex("group_member_tel")));
                    user.setRole(cursor.getInt(
                            cursor.getColumnIndex("group_member_role")));
                    user.setHeadImg(cursor.getString(cursor
                            .getColumnIndex("group_member_thumbimg")));
                    user.setIsBan(cursor.getInt(
                            cursor.getColumnIndex("isban")) == 2 ? true
                            : false);
                    user.setGender(cursor.getInt(cursor
                            .getColumnIndex("group_member_sex")));
                    user.setLevel(cursor.getInt(cursor
                            .getColumnIndex("group_member_level")));
                    user.setSign(cursor.getString(cursor
                            .getColumnIndex("group_member_sign")));
                    user.setCity(cursor.getString(cursor
                            .getColumnIndex("group_member_city")));
                    user.setBrithday(cursor.getString(cursor
                            .getColumnIndex("group_member_birth")));
                    user.setEmail(cursor.getString(cursor
                            .getColumnIndex("group_member_mail")));
                    user.setUid(cursor.getString(cursor
                            .getColumnIndex("group_member_uid")));
                    user.setIsRemove(cursor.getInt(cursor
                            .getColumnIndex("group_member_isRemove")));
                    users.add(user);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return users;
    }

    /**
     * Lists every member name in the group, including rows marked removed; returns null when there
     * are none or on an error.
     */
    public static ArrayList<String> getMemberNames(String groupId) {
        String sql = "select group_member_name from group_members where group_id =?";
        ArrayList<String> members = null;

        try {
            Cursor cursor = getInstance().getDatabase().rawQuery(sql,
                    new String[] { String.valueOf(groupId) });
            if (cursor != null && cursor.getCount() > 0) {
                members = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    String user = cursor.getString(cursor
                            .getColumnIndex("group_member_name"));
                    members.add(user);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return members;
    }

    /**
     * Releases the shared instance; any later call through getInstance creates a new one.
     */
    public static void closeDatabase() {
        getInstance().release();
    }
    
    /**
     * Returns true only when the existence query yields at least one row; a null cursor or any
     * exception counts as not present, which makes insertOrUpdateMember choose insert.
     */
    public static boolean isMemberInGroup(String groupId, String memberName) {
        String mTable = "group_members";
        String sql = "select group_member_name from " + mTable
                + " where group_id =? and group_member_name=?";

        try {
            Cursor c = getInstance().getDatabase().rawQuery(sql,
                    new String[] { String.valueOf(groupId), String.valueOf(memberName) });
            if (c != null) {
                int count = c.getCount();
                c.close();
                if (count > 0)
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

	/**
	 * 将群成员的 group_member_isRemove 置为0
	 */
	public static long markMemberRemoved(String groupId, String memberId) {
		// Starts at -1 so that invalid input and failures share one return value; otherwise the
		// result is the number of rows changed.
		long result = -1;
		
		// Both ids must pass StringUtils.isNotEmpty; otherwise nothing is written.
		if (!StringUtils.isNotEmpty(groupId) || !StringUtils.isNotEmpty(memberId)) {
			return result;
		}

		ContentValues cv = null;

		try {
			// 构建ContentValues
			cv = new ContentValues();
			// Setting 0 hides the row from every query filtered on group_member_isRemove = 1 while
			// leaving it in place, so getGroupMembers and getMemberNames still return it.
			cv.put("group_member_isRemove", 0);

			result = getInstance().getDatabase().update("group_members", 
					cv, 
					"group_id=?and group_member_name=?", 
					new String[] { groupId, memberId });

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (cv != null) {
				cv.clear();
				cv = null;
			}
		}
		
		return result;
	}

    /**
     * Creates the instance on first use and after each release.
     */
    private static GroupMemberSqlManager getInstance() {
        if (instance == null) {
            instance = new GroupMemberSqlManager();

        }
        return instance;
    }

	/**
	 * 查询 group_member_isRemove = 1 的群成员，按角色升序
	 * @param groupId
	 * @return
	 */
	public static ArrayList<MyGroupMember> getCurrentMembersOrdered(
			String groupId) {
		// Only active rows (group_member_isRemove = 1), sorted by ascending role so lower role
		// values come first; returns null when there are none or on an error.
		String sql = "select * from group_members where group_id =?"
				+ " and  group_member_isRemove = 1 order by group_member_role asc";
		ArrayList<MyGroupMember> users = null;
		try {
			Cursor cursor = getInstance().getDatabase().rawQuery(sql,
					new String[] { String.valueOf(groupId) });
			if (cursor != null && cursor.getCount() > 0) {
				users = new ArrayList<MyGroupMember>();
				while (cursor.moveToNext()) {
					MyGroupMember user = new MyGroupMember();
					user.setName(cursor.getString(cursor
							.getColumnIndex("group_member_name")));
					user.setDisplayName(cursor.getString(cursor
							.getColumnIndex("group_member_nickname")));
					user.setMobPhone(cursor.getString(cursor
							.getColumnIndex("group_member_tel")));
					user.setHeadImg(cursor.getString(cursor
							.getColumnIndex("group_member_thumbimg")));
					user.setBelong(groupId);
					user.setIsBan(cursor.getInt(
							cursor.getColumnIndex("isban")) == 2 ? true
							: false);
					user.setRole(cursor.getInt(cursor
							.getColumnIndex("group_member_role")));
					user.setIsRemove(cursor.getInt(cursor
							.getColumnIndex("group_member_isRemove")));
					user.setGender(cursor.getInt(cursor
							.getColumnIndex("group_member_sex")));
					user.setLevel(cursor.getInt(cursor
							.getColumnIndex("group_member_level")));
					user.setGrade(cursor.getInt(cursor
							.getColumnIndex("group_member_grade")));
					user.setSign(cursor.getString(cursor
							.getColumnIndex("group_member_sign")));
					user.setCity(cursor.getString(cursor
							.getColumnIndex("group_member_city")));
					user.setBrithday(cursor.getString(cursor
							.getColumnIndex("group_member_birth")));
					user.setEmail(cursor.getString(cursor
							.getColumnIndex("group_member_mail")));
					user.setUid(cursor.getString(cursor
							.getColumnIndex("group_member_uid")));
					users.add(user);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return users;
	}

	/**
	 * 查询 group_member_isRemove = 1 的群成员，最多 limit 条
	 * @param groupId
	 * @return
	 */
	public static ArrayList<MyGroupMember> getCurrentMembersLimited(
			String groupId, int limit) {
		// The limit is concatenated into the SQL text instead of being bound; only groupId goes
		// through a placeholder.
		String sql = "select * from group_members where group_id =?"
				+ " and  group_member_isRemove = 1 LIMIT '" + limit + "';";
				
		ArrayList<MyGroupMember> users = null;
		try {
			Cursor cursor = getInstance().getDatabase().rawQuery(sql,
					new String[] { String.valueOf(groupId) });
			if (cursor != null && cursor.getCount() > 0) {
				users = new ArrayList<MyGroupMember>();
				while (cursor.moveToNext()) {
					MyGroupMember user = new MyGroupMember();
					user.setName(cursor.getString(cursor
							.getColumnIndex("group_member_name")));
					user.setDisplayName(cursor.getString(cursor
							.getColumnIndex("group_member_nickname")));
					user.setMobPhone(cursor.getString(cursor
							.getColumnIndex("group_member_tel")));
					user.setHeadImg(cursor.getString(cursor
							.getColumnIndex("group_member_thumbimg")));
					user.setBelong(groupId);
					user.setIsBan(cursor.getInt(
							cursor.getColumnIndex("isban")) == 2 ? true
							: false);
					user.setRole(cursor.getInt(cursor
							.getColumnIndex("group_member_role")));
					user.setIsRemove(cursor.getInt(cursor
							.getColumnIndex("group_member_isRemove")));
					user.setGender(cursor.getInt(cursor
							.getColumnIndex("group_member_sex")));
					user.setLevel(cursor.getInt(cursor
							.getColumnIndex("group_member_level")));
					user.setGrade(cursor.getInt(cursor
							.getColumnIndex("group_member_grade")));
					user.setSign(cursor.getString(cursor
							.getColumnIndex("group_member_sign")));
					user.setCity(cursor.getString(cursor
							.getColumnIndex("group_member_city")));
					user.setBrithday(cursor.getString(cursor
							.getColumnIndex("group_member_birth")));
					user.setEmail(cursor.getString(cursor
							.getColumnIndex("group_member_mail")));
					user.setUid(cursor.getString(cursor
							.getColumnIndex("group_member_uid")));
					users.add(user);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return users;
	}

	/**
	 * 统计 group_member_isRemove = 1 的群成员数量
	 * @param groupId
	 * @return
	 */

	public static int countCurrentMembers(String groupId) {
		// count(*) always yields exactly one row, so the loop reads column 0 once; query errors
		// are not caught here, and 0 is returned only if the cursor is null or empty.
		String sql = " select count(*) from group_members where group_id =?"
				+ " and  group_member_isRemove = 1 ";
		int count = 0;
		Cursor cursor = getInstance().getDatabase().rawQuery(sql,
				new String[] { String.valueOf(groupId) });
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		}
		return count;

	}

	/**
	 * Unlike the other list readers, returns an empty list rather than null when nothing matches,
	 * fills only name, nickname, image and role, and closes the cursor itself.
	 */
	public static ArrayList<MyGroupMember> searchMembers(String username, String groupId) {
		String sql;
		Cursor c = null;
		ArrayList<MyGroupMember> users = null;
		try {
			users = new ArrayList<MyGroupMember>();
			sql = "select group_member_name"
					+ " ," 
					+ "group_member_nickname"
					+ " ,group_member_role"
					+ " ,group_member_thumbimg"
					+" from "
					+ "group_members where ("
					+ "group_member_nickname like ? or " 
					+ "group_member_name like ?) "
					+ " and  group_id =?"
					+ " and group_member_isRemove = 1 "
					+ " order by group_member_role asc" + " ,group_member_nickname asc";

			// Wraps the search text in % wildcards for a substring match on nickname or name; for
			// username ann, both placeholders become %ann%, and a null username becomes %null%.
			String pattern = "%" + username + "%";
			c = getInstance().getDatabase().rawQuery(sql,
					new String[] { pattern, pattern, String.valueOf(groupId) });

			if (c != null && c.getCount() > 0) {

				while (c.moveToNext()) {
					MyGroupMember user = new MyGroupMember();
					user.setName(c.getString(c
							.getColumnIndex("group_member_name")));
					user.setDisplayName(c.getString(c
							.getColumnIndex("group_member_nickname")));
					user.setHeadImg(c.getString(c
							.getColumnIndex("group_member_thumbimg")));
					user.setRole(c.getInt(c
							.getColumnIndex("group_member_role")));
					users.add(user);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return users;
	}
	/**
	 * 判断是否有两个角色为1或2的管理员
	 * @param groupId
	 * @return
	 */
	public static boolean hasTwoAdmins(String groupId) {
		// Counts members with role 1 or 2 among the active rows and stops at the second one; for
		// roles [1, 3, 2] the count reaches 2 at the third member and the result is true.
		int ret = 0;
		ArrayList<MyGroupMember> members = getCurrentMembersOrdered(groupId);
		// A missing or empty member list, which getCurrentMembersOrdered reports as null, means
		// false.
		if(members == null || members.size() == 0){
			return false;
		}
		for(MyGroupMember member : members){
			if(member != null && (member.getRole() == 1 || member.getRole() == 2)){
				ret += 1;
				if(ret == 2){
					break;
				}
			}
		}
		
		return ret >= 2 ? true : false;
	}

	/**
	 * Names of active rows only (group_member_isRemove = 1), in no stated order; returns null when
	 * there are none or on an error.
	 */
	public static ArrayList<String> getCurrentMemberNames(
			String groupId) {
		
		String sql = "select group_member_name from group_members where group_id =?"
                 + " and group_member_isRemove = 1 ";
        ArrayList<String> members = null;

        try {
            Cursor cursor = getInstance().getDatabase().rawQuery(sql,
                    new String[] { String.valueOf(groupId) });
            if (cursor != null && cursor.getCount() > 0) {
                members = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    String user = cursor.getString(cursor
                            .getColumnIndex("group_member_name"));
                    members.add(user);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return members;
	}
    /**
     * 
     * 清理群组的成员信息 
     * 
     *
     * @param groupId   群组组号 
     */
    public static void deleteGroupMembers(String groupId) {
        
        // Removes every row for the group, including rows only marked removed; errors are logged
        // and ignored.
        String sql = "group_id =?";
        try {
            getInstance().getDatabase().delete("group_members",
                    sql, new String[] { String.valueOf(groupId) });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the base release first, then clears the singleton so getInstance builds a new instance
     * on its next call.
     */
    @Override
    protected void release() {
    	super.release();
        instance = null;
    }

}
