/*
 * Stores, looks up and groups rows of the "contacts" table through the database of a lazily
 * created singleton reached with getInstance(). Writes go through toContentValues, which maps an
 * ECContacts to columns. contactExists then picks between an update and an insert keyed on
 * friendName. Reads turn rows back into objects with cursorToContact or a hand-written copy.
 * loadContactGroups sorts rows by grade into static lists shared across calls, and
 * searchChatThreads joins contacts and groups2 onto im_thread. reset closes the database and drops
 * the singleton, so the next getInstance call builds a fresh one.
 */
package com.quatenor.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.core.ClientUser;
import com.quatenor.app.core.ContactsCache;
import com.quatenor.app.core.ECArrayLists;
import com.quatenor.app.model.MyGroupMember;
import com.quatenor.app.ui.chatting.model.ChatSessionInfo;
import com.quatenor.app.image.AvatarLoader;
import com.quatenor.app.ui.contact.ECContacts;

import java.util.ArrayList;
import java.util.List;

/**
 * Every public method is static and reaches the database as getInstance().getDatabase(), so the
 * database used is always that of the current singleton.
 */
public class ContactSqlManager extends BaseSqlManager {
	private static final String LOG_TAG = "ContactSqlManager";
	/**
	 * Filled by loadContactGroups with every grouped contact, in the same order as the returned
	 * groups. Being static, it keeps the last call's result until the next call clears it.
	 */
	static ECArrayLists<ECContacts> sortedContacts = new ECArrayLists<ECContacts>();
	/**
	 * Per-grade buckets filled by loadContactGroups: grade 1 myFriends, 2 serviceContacts, 3
	 * strategyContacts, 4 colleagueContacts, 5 seniorContacts, 6 regionalManagers. The returned
	 * outer list holds these same list objects, so the clear() at the start of the next call also
	 * empties lists a caller still holds.
	 */
	static ECArrayLists<ECContacts> serviceContacts = new ECArrayLists<ECContacts>();
	static ECArrayLists<ECContacts> seniorContacts = new ECArrayLists<ECContacts>();
	static ECArrayLists<ECContacts> colleagueContacts = new ECArrayLists<ECContacts>();
	static ECArrayLists<ECContacts> myFriends = new ECArrayLists<ECContacts>();
	static ECArrayLists<ECContacts> strategyContacts = new ECArrayLists<ECContacts>();
	static ECArrayLists<ECContacts> regionalManagers = new ECArrayLists<ECContacts>();

	/**
	 * Monitor held by saveContacts for its whole batch transaction. It belongs to the current
	 * singleton, so after reset a new object is locked.
	 */
	Object lock = new Object();

	/**
	 * Upsert keyed on friendName. It returns the updated-row count when the row exists (e.g. 1,
	 * not a row id), the new row id on insert, and -1 for a null contact, an empty friendName or
	 * any exception.
	 */
	public static long saveContact(ECContacts contact, String userName) {
		if (contact == null)
			return -1;

		if (TextUtils.isEmpty(contact.getFriendname())) {
			return -1;
		}

		ContentValues values = null;
		try {
			values = toContentValues(contact, userName);

			// contactExists has no userName filter. A row saved under another userName is
			// therefore updated, and its userName is rewritten to the one passed here.
			if (contactExists(contact.getFriendname()) == 1) {
				String id = contact.getFriendname() + "";
				return ContactSqlManager.getInstance().getDatabase()
						.update("contacts", values, "friendName=?", new String[]{id});
			} else {
				return ContactSqlManager.getInstance().getDatabase().insert("contacts", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (values != null) {
				values.clear();
			}
		}
		return -1;
	}

	/**
	 * Sets comment on every row with this friendName and returns the number of rows changed. That
	 * is 0 when no such contact exists, and -1 for a null name or an exception. A null comment is
	 * stored as SQL NULL.
	 */
	public static long updateComment(String friendName, String comment) {
		if (friendName == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		try {
			values.put("comment", comment);
			return ContactSqlManager.getInstance().getDatabase().update("contacts", values, "friendName=?",
					new String[]{friendName});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (values != null) {
				values.clear();
			}
		}
		return -1;
	}

	/**
	 * Copies the cursor's current row into a new ECContacts by column name. The cursor must
	 * already sit on a row, and its query must return every listed column (the callers use select
	 * *). Otherwise getColumnIndex yields -1 and the read throws. The spellings thunbimg, brithday
	 * and moilePhone must match the table's columns.
	 */
	private static ECContacts cursorToContact(Cursor cursor) {
		ECContacts contact = new ECContacts();
		contact.setFriendid(cursor.getInt(cursor.getColumnIndex("friendId")));
		contact.setFriendname(cursor.getString(cursor.getColumnIndex("friendName")));
		contact.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
		contact.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
		contact.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
		contact.setToken(cursor.getString(cursor.getColumnIndex("token")));
		contact.setVoipaccount(cursor.getString(cursor.getColumnIndex("subAccount")));
		contact.setSubToken(cursor.getString(cursor.getColumnIndex("subToken")));
		contact.setType(cursor.getInt(cursor.getColumnIndex("type")));
		contact.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		contact.setLv(cursor.getInt(cursor.getColumnIndex("level")));
		contact.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
		contact.setSign(cursor.getString(cursor.getColumnIndex("sign")));
		contact.setThumbimg(cursor.getString(cursor.getColumnIndex("thunbimg")));
		contact.setHeadimg(cursor.getString(cursor.getColumnIndex("headimg")));
		contact.setAddress(cursor.getString(cursor.getColumnIndex("address")));
		contact.setBrithday(cursor.getString(cursor.getColumnIndex("brithday")));
		contact.setEmail(cursor.getString(cursor.getColumnIndex("email")));
		contact.setMoilePhone(cursor.getString(cursor.getColumnIndex("moilePhone")));
		contact.setVoippwd(cursor.getString(cursor.getColumnIndex("voippwd")));
		contact.setMark(cursor.getInt(cursor.getColumnIndex("mark")));
		contact.setComment(cursor.getString(cursor.getColumnIndex("comment")));
		contact.setGrade(cursor.getInt(cursor.getColumnIndex("grade")));
		contact.setScheme_name(cursor.getString(cursor.getColumnIndex("scheme")));

		return contact;
	}

	/**
	 * Ignores id and never touches the database. Every call returns a fresh, empty ECContacts.
	 */
	public static ECContacts getContactById(Long id) {
		return new ECContacts();
	}

	/**
	 * Sets type on every row with this friendName and returns the row count, or -1 on an
	 * exception. Within this class it is the only writer of a type other than 2. The next
	 * saveContact of the same contact resets type to 2.
	 */
	public static Long updateType(String account, int type) {
		ContentValues values = new ContentValues();
		try {
			values.put("type", type);
			Log.i(LOG_TAG, "updateNewFiendInfo: " + account);
			return Long.valueOf(ContactSqlManager.getInstance().getDatabase().update("contacts", values,
					"friendName=?", new String[]{account}));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (values != null) {
				values.clear();
			}
		}
		return Long.valueOf(-1L);
	}

	/**
	 * Rebuilds the grade groups for userName and returns them with the top group first. A label is
	 * prepended to names for each non-empty group, so names[i] labels group i and any entries the
	 * caller already had end up after them. With rows of grade 1 and 5 only, myFriends is inserted
	 * at 0 and then seniorContacts at 0. The result is [senior, friends], with labels in the same
	 * order. With every grade present the final order is grade 5, 3, 6, 2, 4, 1.
	 */
	public static ArrayList<ArrayList<ECContacts>> loadContactGroups(String userName, ArrayList<String> names,
																	 Boolean isAdd) {
		sortedContacts.clear();
		serviceContacts.clear();
		seniorContacts.clear();
		colleagueContacts.clear();
		myFriends.clear();
		strategyContacts.clear();
		regionalManagers.clear();
		Cursor cursor = null;
		String sqlStr;
		try {
			// 查询联系人列表
			if (isAdd) {
				sqlStr = "select * from contacts where  userName = ?";
			} else {
				// When isAdd is false, one fixed friendName is excluded in the SQL text.
				// searchContacts excludes the same literal, and searchChatThreads skips it while
				// reading rows.
				sqlStr = "select * from contacts where  userName = ?" + " and friendName !=" + "'" + "39_38fule" + "'";
			}

			// String.valueOf turns a null userName into the text "null", so the query runs and
			// matches only rows whose userName is that literal.
			cursor = ContactSqlManager.getInstance().getDatabase().rawQuery(sqlStr,
					new String[]{String.valueOf(userName)});
			if (cursor != null && cursor.getCount() > 0) {
				// The signed-in user is read once before the loop. Rows whose friendName equals
				// that user's id are skipped, so the account never lists itself. If no user is
				// signed in, nothing is skipped.
				ClientUser cu = AccountHelper.getClientUser();
				while (cursor.moveToNext()) {
					// 创建联系人对象
					ECContacts contact = cursorToContact(cursor);
					if (cu != null) {
						if (cu.getUserId().equals(contact.getFriendname())) {
							// 不添加自己为联系人
							continue;
						}
					}
					// Grades outside 1 to 6 match no case and join no group. Their avatar is still
					// loaded below.
					switch (contact.getGrade()) {
						case 1:
							myFriends.add(contact);
							break;
						case 2:
							serviceContacts.add(contact);
							break;
						case 3:
							strategyContacts.add(contact);
							break;
						case 4:
							colleagueContacts.add(contact);
							break;
						case 5:
							seniorContacts.add(contact);
							break;
						case 6:
							regionalManagers.add(contact);
							break;
					}
					AvatarLoader.load(contact);
				}
				cursor.close();
			}
		} catch (Exception e) {
			// Exceptions are only logged. Groups filled before the failure are still assembled and
			// returned.
			e.printStackTrace();
		}
		ArrayList<ArrayList<ECContacts>> myGroupList = new ECArrayLists<ArrayList<ECContacts>>();
		if (myFriends.size() > 0) {
			// Each group is also prepended to sortedContacts, which ends up as the concatenation
			// of the returned groups in the same order.
			sortedContacts.addAll(0, myFriends);
			names.add(0, "我的好友");
			myGroupList.add(0, myFriends);
		}
		if (colleagueContacts.size() > 0) {
			sortedContacts.addAll(0, colleagueContacts);
			names.add(0, "我的同事");
			myGroupList.add(0, colleagueContacts);
		}
		if (serviceContacts.size() > 0) {
			sortedContacts.addAll(0, serviceContacts);
			names.add(0, "客服");
			myGroupList.add(0, serviceContacts);
		}

		if (regionalManagers.size() > 0) {
			sortedContacts.addAll(0, regionalManagers);
			names.add(0, "大区经理");
			myGroupList.add(0, regionalManagers);
		}

		if (strategyContacts.size() > 0) {
			sortedContacts.addAll(0, strategyContacts);
			names.add(0, "中策发展委");
			myGroupList.add(0, strategyContacts);
		}
		if (seniorContacts.size() > 0) {
			sortedContacts.addAll(0, seniorContacts);
			names.add(0, "高管");
			myGroupList.add(0, seniorContacts);
		}
		return myGroupList;
	}

	/**
	 * Saves each contact through saveContact inside one database transaction. The returned list
	 * holds every result other than -1, a mix of new row ids and update counts. A null list
	 * returns an empty list without touching the database. A failure on one contact is logged and
	 * skipped, so the others still commit.
	 */
	public static ArrayList<Long> saveContacts(ArrayList<ECContacts> contacts, String userName,
											   Handler uiHandler) {
		ArrayList<Long> contactIds = new ArrayList<Long>();
		if (contacts == null) {
			return contactIds;
		}
		try {
			synchronized (getInstance().lock) {
				getInstance().getDatabase().beginTransaction();

				for (ECContacts contact : contacts) {
					try {
						long id = ContactSqlManager.saveContact(contact, userName);
						if (id != -1)
							contactIds.add(id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Marked successful only after the whole loop. If an exception escapes before this
				// point, the endTransaction in finally rolls back every write in the batch.
				getInstance().getDatabase().setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			getInstance().getDatabase().endTransaction();
		}

		return contactIds;

	}

	/**
	 * Builds one placeholder per id and binds the ids as arguments: {"a","b","c"} gives "(?,?,?)"
	 * with args a, b, c. Returns null when nothing matches or the query fails. Otherwise it
	 * returns the nicknames in cursor order, not in ids order.
	 */
	public static ArrayList<String> getNicknamesByIds(String ids[]) {
		Cursor cursor;
		ArrayList<String> contactNames;
		try {
			StringBuilder builder = new StringBuilder("(");
			String[] args = new String[ids.length];
			for (int i = 0; i < ids.length; i++) {
				builder.append("?");
				args[i] = String.valueOf(ids[i]);
				if (i != ids.length - 1) {
					builder.append(",");
				}
			}
			builder.append(")");
			Log.i("Tag", builder + "");
			cursor = ContactSqlManager.getInstance().getDatabase().rawQuery("select nickname ,friendName from contacts where friendName in "+builder.toString(), args);
			if (cursor == null || cursor.getCount() <= 0){
				return null;
			}
			contactNames = new ArrayList<String>();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			ClientUser cu = AccountHelper.getClientUser();
			while (cursor.moveToNext()) {
				if(cu!=null){
					if(cu.getUserId().equals(cursor.getString(0))){
						continue;
					}
				}
				String nickname = cursor.getString(0);
				String contactId = cursor.getString(1);
				// A nickname that is empty or equal to the friendName counts as no real nickname
				// and is left out.
				if(!(TextUtils.isEmpty(nickname))&&!(TextUtils.isEmpty(contactId))&&!(nickname.equals(contactId))){
					contactNames.add(nickname);
				}
			}
			cursor.close();
			return contactNames;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contactNames;
	}
	/**
	 * Substring match on friendName or nickname across every userName. "ab" becomes "%ab%", and
	 * any % or _ in searchName acts as a LIKE wildcard. The signed-in user's own row is skipped.
	 * The list is empty when nothing matches.
	 */
	public static List<ECContacts> searchContacts(String searchName, Boolean isAdd) {
		ArrayList<ECContacts> searchContacts = new ArrayList<ECContacts>();
		// 查询联系人列表
		String searchStr = "";
		if (isAdd) {
			searchStr = "select * from contacts where (friendName like ?"
					+ " or nickname like ?)";

		} else {
			searchStr = "select * from contacts where (friendName like ?"
					+ " or nickname like ?)"
					+ " and friendName !=" + "'" + "39_38fule" + "'";
		}
		String pattern = "%" + searchName + "%";
		Cursor cursor = ContactSqlManager.getInstance().getDatabase().rawQuery(
				searchStr, new String[]{pattern, pattern});
		ClientUser cu = AccountHelper.getClientUser();
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				// 创建联系人对象
				ECContacts contact = cursorToContact(cursor);
				if (cu != null) {
					if (cu.getUserId().equals(contact.getFriendname())) {
						// 不添加自己为联系人
						continue;
					}
				}
				searchContacts.add(contact);
			}
		}
		return searchContacts;
	}

	/**
	 * Copies a group member's display name into the nickname of the matching contact rows. No row
	 * is created when the contact is absent, and member must be non-null.
	 */
	public static void updateNicknameFromMember(MyGroupMember member) {
		ContentValues values = new ContentValues();
		values.put("nickname", member.getDisplayName());
		ContactSqlManager.getInstance().getDatabase().update("contacts", values,
				"friendName = ?", new String[]{String.valueOf(member.getName())});

	}

	/**
	 * Same update-or-insert as saveContact, but friendName is not checked, so an empty one is
	 * still inserted. A null contact throws inside the try and yields -1.
	 */
	public static long upsertContact(ECContacts contact, String userName) {
		try {
			ContentValues values = toContentValues(contact, userName);

			if (contactExists(contact.getFriendname()) == 1) {
				String id = contact.getFriendname() + "";
				return ContactSqlManager.getInstance().getDatabase()
						.update("contacts", values, "friendName=?", new String[]{id});
			} else {
				return ContactSqlManager.getInstance().getDatabase().insert("contacts", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * Rejects an empty name or path with -1. Otherwise it returns how many rows got the new
	 * headimg, which is 0 for an unknown friendName.
	 */
	public static long updateHeadImage(String friendName, String imagePath) {
		if (TextUtils.isEmpty(friendName)) {
			return -1;
		}
		if (TextUtils.isEmpty(imagePath)) {
			return -1;
		}
		ContentValues values = new ContentValues();
		try {
			values.put("headimg", imagePath);
			return ContactSqlManager.getInstance().getDatabase().update("contacts", values, "friendName=?",
					new String[]{friendName});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (values != null) {
				values.clear();
			}
		}
		return -1;
	}


	/**
	 * Treats the exact text "0" as absent. "0" and null both become "", while "00" or " 0" pass
	 * through unchanged.
	 */
	public static String blankIfNullOrZero(String original) {
		if (original == null)
			return "";
		if ("0".equals(original))
			return "";
		return original;
	}

	/**
	 * Returns 1 if any row of any userName has this friendName, else 0. Callers compare the result
	 * with 1.
	 */
	public static int contactExists(String friendName) {
		String query = "select * from contacts where friendName = ?";
		Cursor cursor = ContactSqlManager.getInstance().getDatabase().rawQuery(query,
				new String[]{String.valueOf(friendName)});
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return 1;
		}
		return 0;
	}

	/**
	 * Same upsert as saveContact but with different validation. It rejects a negative friendId
	 * instead of an empty friendName, and friendId 0 is accepted.
	 */
	public static long saveContactIfValid(ECContacts contact, String userName) {

		if (contact == null)
			return -1;

		if (contact.getFriendid() < 0) {
			return -1;

		}
		ContentValues values = null;
		try {
			values = toContentValues(contact, userName);

			if (contactExists(contact.getFriendname()) == 1) {
				String id = contact.getFriendname() + "";
				return ContactSqlManager.getInstance().getDatabase()
						.update("contacts", values, "friendName=?", new String[]{id});
			} else {
				return ContactSqlManager.getInstance().getDatabase().insert("contacts", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (values != null) {
				values.clear();
			}
		}
		return -1;
	}

	/**
	 * userId is always written as 0 and type as 2, whatever the contact holds. So every save makes
	 * the row visible to getFriendByName's type = 2 filter. nickname, sign, address and comment
	 * pass through blankIfNullOrZero, and the other fields are stored as given.
	 */
	private static ContentValues toContentValues(ECContacts contact, String userName)
			throws Exception {
		ContentValues values = new ContentValues();

		values.put("friendId", contact.getFriendid());
		values.put("friendName", contact.getFriendname());
		values.put("userId", 0);
		values.put("userName", userName);
		values.put("token", contact.getToken());
		values.put("nickname", blankIfNullOrZero(contact.getNickname()));
		values.put("subAccount", contact.getVoipaccount());
		values.put("token", contact.getToken());
		values.put("subToken", contact.getSubToken());
		values.put("type", 2);
		values.put("status", contact.getStatus());
		values.put("level", contact.getLv());
		values.put("gender", contact.getGender());
		values.put("sign", blankIfNullOrZero(contact.getSign()));
		values.put("thunbimg", contact.getThumbimg());
		values.put("headimg", contact.getHeadimg());
		values.put("address", blankIfNullOrZero(contact.getAddress()));
		values.put("brithday", contact.getBrithday());
		values.put("email", contact.getEmail());
		values.put("moilePhone", contact.getMoilePhone());
		values.put("voippwd", contact.getVoippwd());
		values.put("mark", contact.getMark());
		values.put("grade", contact.getGrade());
		values.put("scheme", contact.getScheme_name());
		values.put("comment", blankIfNullOrZero(contact.getComment()));
		return values;
	}

	/**
	 * Removes every row with this friendName under any userName. Errors are only logged.
	 */
	public static void deleteContact(String contact) {
		String query = "DELETE FROM contacts WHERE friendName = ?";
		try {
			ContactSqlManager.getInstance().getDatabase().execSQL(query,
					new Object[]{String.valueOf(contact)});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The singleton behind getInstance. reset sets it back to null.
	 */
	public static ContactSqlManager instance = null;

	/**
	 * Creates the instance on first use and returns the same one until reset.
	 */
	public static ContactSqlManager getInstance() {
		if (instance == null) {
			instance = new ContactSqlManager();
		}
		return instance;
	}

	/**
	 * Returns headimg from the last matching row, since each pass of the loop overwrites the
	 * value. The result is "" when no row matches, and may be null when the column is NULL.
	 */
	public static String getHeadImage(String contactId) {
		String headName = "";
		String query = "select headimg from contacts where friendName = ?";
		Cursor cursor = ContactSqlManager.getInstance().getDatabase().rawQuery(query,
				new String[]{String.valueOf(contactId)});
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				headName = cursor.getString(cursor.getColumnIndex("headimg"));
			}
			cursor.close();
		}
		return headName;
	}

	/**
	 * 获取所有好友的名字，带引号，以逗号分隔
	 */
	public static StringBuffer getFriendNamesQuoted(String username) {
		StringBuffer names = new StringBuffer();

		// Builds the friendNames of userName as 'a','b' with the trailing comma removed, or an
		// empty buffer when there are none. getContactsByNames needs its argument already in
		// parentheses, so this output must be wrapped before being passed there.
		String query = "select friendName from contacts where userName = ?";
		Cursor cursor = ContactSqlManager.getInstance().getDatabase().rawQuery(query,
				new String[]{String.valueOf(username)});
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String friendname = cursor.getString(cursor.getColumnIndex("friendName"));
				names.append("'").append(friendname).append("'").append(",");
			}
		}
		if (names.length() > 0) {
			names.deleteCharAt(names.length() - 1);
		}
		return names;
	}

	/**
	 * Collects friendId, as text, of every row with type 0 under any userName. toContentValues
	 * always writes type 2, so only rows changed by updateType or written elsewhere appear.
	 */
	public static List<String> getSystemFriendIds() {
		List<String> friendIdList = new ArrayList<String>();
		String sql = "select friendId from contacts where type=0";
		Cursor cursor = ContactSqlManager.getInstance().getDatabase().rawQuery(sql, null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("friendId"));
				friendIdList.add(String.valueOf(id));
			}
		}
		return friendIdList;
	}

	/**
	 * 根据昵称获取会话联系人
	 */
	public static ECContacts getContactByNickname(String nickname) {
		// Returns the first row whose nickname matches exactly, or null when none does. Unlike
		// cursorToContact, it sets ids only when they are above -1 and userName only when
		// non-empty. It stores a single space for an empty token, subAccount or subToken, and
		// takes nickname from the argument.
		if (TextUtils.isEmpty(nickname)) {
			return null;
		}
		ECContacts contact = null;
		String sqlStr = "select * from contacts where nickname = ?";
		Cursor cursor = null;
		try {

			cursor = ContactSqlManager.getInstance().getDatabase().rawQuery(sqlStr, new String[]{nickname});
			if (cursor == null) {
				return contact;
			}
			if (cursor.getCount() <= 0) {
				return contact;
			}
			if (cursor.moveToFirst()) {
				contact = new ECContacts();
				int friendId = cursor.getInt(cursor.getColumnIndex("friendId"));
				int userId = cursor.getInt(cursor.getColumnIndex("userId"));
				String userName = cursor.getString(cursor.getColumnIndex("userName"));
				String friendName = cursor.getString(cursor.getColumnIndex("friendName"));
				String token = cursor.getString(cursor.getColumnIndex("token"));
				String subAccount = cursor.getString(cursor.getColumnIndex("subAccount"));
				String subToken = cursor.getString(cursor.getColumnIndex("subToken"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				int level = cursor.getInt(cursor.getColumnIndex("level"));
				int gender = cursor.getInt(cursor.getColumnIndex("gender"));

				if (friendId > -1) {
					contact.setFriendid(friendId);
				}
				if (userId > -1) {
					contact.setUserId(userId);
				}
				contact.setNickname(nickname);
				contact.setFriendname(friendName);
				if (!TextUtils.isEmpty(userName)) {
					contact.setUserName(userName);
				}
				if (!TextUtils.isEmpty(token)) {
					contact.setToken(token);
				} else {
					contact.setToken(" ");
				}
				if (!TextUtils.isEmpty(subAccount)) {
					contact.setVoipaccount(subAccount);
				} else {
					contact.setVoipaccount(" ");
				}
				if (!TextUtils.isEmpty(subToken)) {
					contact.setSubToken(subToken);
				} else {
					contact.setSubToken(" ");
				}
				contact.setType(type);
				contact.setStatus(status);
				contact.setLv(level);
				contact.setGender(gender);
				contact.setSign(cursor.getString(cursor.getColumnIndex("sign")));
				contact.setThumbimg(cursor.getString(cursor.getColumnIndex("thunbimg")));
				contact.setHeadimg(cursor.getString(cursor.getColumnIndex("headimg")));
				contact.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				contact.setBrithday(cursor.getString(cursor.getColumnIndex("brithday")));
				contact.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				contact.setMoilePhone(cursor.getString(cursor.getColumnIndex("moilePhone")));
				contact.setVoippwd(cursor.getString(cursor.getColumnIndex("voippwd")));
				contact.setMark(cursor.getInt(cursor.getColumnIndex("mark")));
				contact.setComment(cursor.getString(cursor.getColumnIndex("comment")));
				contact.setGrade(cursor.getInt(cursor.getColumnIndex("grade")));
				contact.setScheme_name(cursor.getString(cursor.getColumnIndex("scheme")));
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contact;
	}

	/**
	 * Same -1 sentinel that the write methods return on failure.
	 */
	public static Long getDefaultId() {
		return -1l;
	}

	/**
	 * names is placed straight after "in", so it must already be a full parenthesized list of
	 * quoted values such as ('a','b'). An empty argument returns null. No match or an error
	 * returns an empty list.
	 */
	public static ArrayList<ECContacts> getContactsByNames(String names) {
		if (TextUtils.isEmpty(names)) {
			return null;
		}

		ArrayList<ECContacts> searchResult = new ArrayList<ECContacts>();
		String searchStr = "select * from contacts where friendName in " + names;
		try {
			Cursor cursor = ContactSqlManager.getInstance().getDatabase().rawQuery(searchStr, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// 由query得到的cursor，默认都是在position-1的位置，
					// 所以，要用moveToNext(），移到有效的position，才能取得值
					ECContacts member = cursorToContact(cursor);
					searchResult.add(member);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return searchResult;
	}


	/**
	 * Deletes every row of every userName. The static group lists keep their contents until the
	 * next loadContactGroups.
	 */
	public static void clearContacts() {
		ContactSqlManager.getInstance().getDatabase().delete("contacts", null, null);
	}

	/**
	 * 获取好友：按账号搜索
	 */
	public static ECContacts getFriendByName(String username) {
		// Finds only rows with type 2, and the last matching row wins. The result is null when
		// none match or the query fails.
		if (TextUtils.isEmpty(username)) {
			return null;
		}

		ECContacts searchResult = null;
		String searchStr = "select * from contacts where friendName = ?" + " and " + "type = 2";
		try {
			Cursor cursor = ContactSqlManager.getInstance().getDatabase().rawQuery(searchStr,
					new String[]{username});
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// 由query得到的cursor，默认都是在position-1的位置，
					// 所以，要用moveToNext(），移到有效的position，才能取得值
					searchResult = cursorToContact(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return searchResult;
	}

	/**
	 * Closes the current database and drops the singleton. The next static call opens through a
	 * new instance.
	 */
	public static void reset() {
		ContactSqlManager.getInstance().closeDatabase();
		instance = null;
	}

	/**
	 * Matches keyword as a substring in six columns and returns threads newest first. The left
	 * joins keep threads with no contact or group row, and the type test keeps rows whose contact
	 * is missing or has type 2. Result columns are read by position, 0 to 11, in the select order.
	 */
	public static List<ChatSessionInfo> searchChatThreads(String keyword) {
		List<ChatSessionInfo> searchResults = new ArrayList<ChatSessionInfo>();
		String sql = "SELECT im_thread.unreadCount, im_thread.type, im_thread.sendStatus, im_thread.dateTime, " +
				"im_thread.sessionId, im_thread.text, contacts.nickname ," +
				"contacts.comment,im_thread.contactid,contacts.headimg,group_Img,group_name\n " +
				" FROM im_thread \n" +
				" LEFT JOIN contacts ON im_thread.sessionId = contacts.friendName \n" +
				" LEFT JOIN groups2 ON im_thread.sessionId = groups2.groupid " +
				"  where (contacts.friendName like ? " +
				"or contacts.nickname like ? " +
				"or contacts.comment like ? " +
				"or im_thread.sessionId like ? " +
				"or im_thread.text like ? " +
				"or group_name like ?) " +
				"and (contacts.type  is  null or contacts.type=2) order by dateTime desc ;";

		String pattern = "%" + keyword + "%";
		Cursor cursor = ContactSqlManager.getInstance().getDatabase().rawQuery(sql,
				new String[]{pattern, pattern, pattern, pattern, pattern, pattern});
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				// Column 4 is sessionId. Two fixed sessions are left out of the results.
				if (cursor.getString(4).equals("39_38fule") || cursor.getString(4).equals("10089")) {
					continue;
				}
				ChatSessionInfo info = new ChatSessionInfo();
				info.setUnreadCount(cursor.getInt(0));
				info.setType(cursor.getInt(1));
				info.setSendStatus(cursor.getInt(2));
				info.setDateTime(cursor.getLong(3));
				info.setSessionId(cursor.getString(4));
				info.setText(cursor.getString(5));
				info.setNickname(cursor.getString(6));
				info.setComment(cursor.getString(7));
				info.setContactId(cursor.getString(8));
				// A sessionId starting with G or g is taken as a group. Head image and name then
				// come from groups2 (columns 10 and 11) and replace the contact nickname. Any
				// other session uses contacts.headimg.
				if (cursor.getString(4).toUpperCase().startsWith("G")) {
					info.setHeadImg(cursor.getString(10));
					info.setNickname(cursor.getString(11));
				} else {
					info.setHeadImg(cursor.getString(9));
				}
				searchResults.add(info);
			}
		}
		return searchResults;
	}
	/**
	 * Prefers a non-empty comment, else the nickname. When several rows match the last one wins,
	 * and when none match the result is null.
	 */
	public static String getCommentOrNickname(String contactId) {
		String nickname = null,comment=null;
		String query = "select comment,nickname from  contacts where  friendName = ?";
		Cursor cursor = ContactSqlManager.getInstance().getDatabase().rawQuery(query,
				new String[]{String.valueOf(contactId)});
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				comment = cursor.getString(cursor.getColumnIndex("comment"));
				nickname = cursor.getString(cursor.getColumnIndex("nickname"));
			}
		}
		if(!TextUtils.isEmpty(comment)){
			return comment;
		}else{
			return nickname;
		}
	}

	/**
	 * Looks the number up in ContactsCache, not in the table. The result is null when the cache
	 * holds no contacts.
	 */
	public static ECContacts getContactByPhone(String moilePhone) {
		// 通过手机号查询本地通讯录对象
		if(ContactsCache.getInstance().getContacts() != null)
			return ContactsCache.getInstance().getContacts().getValueByPhone(moilePhone);
		return null;
	}
}
