/*
 * Gives every table manager one SQLiteOpenHelper held in a static field. getDatabase() creates it
 * on demand under the class lock and returns its writable database. closeDatabase() closes it and
 * drops the reference so the next call reopens. Because the helper is static, release() on any
 * manager closes the database for all of them. onCreate builds all nine tables at once when the
 * file is first created.
 */
package com.quatenor.app.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quatenor.app.ECApplication;

/**
 * Base of the table managers: all of them share the app's one SQLite database, which is created
 * with its tables on first use.
 */
public abstract class BaseSqlManager {

    static final String DATABASE_NAME = "quatenor.db";
    /**
     * onCreate runs only when no database file exists under this name; an existing file keeps its
     * tables, and a raised version calls the empty onUpgrade.
     */
    static final int DATABASE_VERSION = 1;

    private static DatabaseHelper databaseHelper;

    protected BaseSqlManager() {
    }

    public SQLiteDatabase getDatabase() {
        // The class lock keeps two threads from creating two helpers and keeps a close from
        // interleaving with an open.
        synchronized (BaseSqlManager.class) {
            if (databaseHelper == null) {
                databaseHelper = new DatabaseHelper();
            }
            // The first call creates the file and runs onCreate; getWritableDatabase throws
            // SQLiteException when the file cannot be opened for writing.
            return databaseHelper.getWritableDatabase();
        }
    }

    /** Closes the shared database; the next getDatabase() opens it again. */
    public static void closeDatabase() {
        synchronized (BaseSqlManager.class) {
            if (databaseHelper != null) {
                databaseHelper.close();
                // The next getDatabase() builds a fresh helper; a database object handed out
                // earlier is closed and throws IllegalStateException if used.
                databaseHelper = null;
            }
        }
    }

    protected void release() {
        // Closes the shared database, not one that belongs to this manager alone.
        closeDatabase();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper() {
            // The application context lets the helper outlive any activity; the null factory gives
            // the default cursor.
            super(ECApplication.getInstance(), DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // contacts holds one row per friend; queries must use the column names exactly as
            // spelled here, such as thunbimg, brithday and moilePhone.
            db.execSQL("CREATE TABLE IF NOT EXISTS contacts (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " friendId INTEGER, friendName TEXT, userId INTEGER, userName TEXT, token TEXT,"
                    + " nickname TEXT, subAccount TEXT, subToken TEXT, type INTEGER, status INTEGER,"
                    + " level INTEGER, gender INTEGER, sign TEXT, thunbimg TEXT, headimg TEXT,"
                    + " address TEXT, brithday TEXT, email TEXT, moilePhone TEXT, voippwd TEXT,"
                    + " mark INTEGER, grade INTEGER, scheme TEXT, comment TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS group_members (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " group_id TEXT, group_member_name TEXT, group_member_nickname TEXT,"
                    + " group_member_tel TEXT, group_member_thumbimg TEXT, group_member_routImg TEXT,"
                    + " group_member_sex INTEGER, group_member_birth TEXT, isban INTEGER,"
                    + " group_member_role INTEGER, group_member_isRemove INTEGER, group_member_mail TEXT,"
                    + " group_member_level INTEGER, group_member_grade INTEGER, group_member_sign TEXT,"
                    + " group_member_city TEXT, group_member_uid TEXT)");
            // groups2 is keyed by groupid, so a replace with a known id overwrites the row; an
            // insert that omits them gets isnotice 1, group_scope 0 and isdiscuss 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS groups2 (groupid TEXT PRIMARY KEY, group_name TEXT,"
                    + " group_declare TEXT, group_owner TEXT, group_Img TEXT, group_date_created TEXT,"
                    + " group_count INTEGER, group_type INTEGER, group_permission INTEGER, isjoin INTEGER,"
                    + " group_scope INTEGER DEFAULT 0, group_domain TEXT, isnotice INTEGER DEFAULT 1,"
                    + " isdiscuss INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE IF NOT EXISTS im_thread (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " sessionId TEXT, contactid TEXT, text TEXT, type INTEGER, sendStatus INTEGER,"
                    + " dateTime INTEGER, unreadCount INTEGER)");
            // msgid is UNIQUE: a second row with the same message id fails unless a conflict rule
            // is given; deleted defaults to 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS im_message (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " msgid TEXT UNIQUE, sessionId TEXT, type INTEGER, sender TEXT, box_type INTEGER,"
                    + " state INTEGER, createdTime INTEGER, text TEXT, localPath TEXT, remoteUrl TEXT,"
                    + " fileName TEXT, userData TEXT, deleted INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE IF NOT EXISTS chat_image (msgid TEXT PRIMARY KEY, fileName TEXT,"
                    + " thumbFileName TEXT, picGif TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS system_notice (messageId TEXT PRIMARY KEY, title TEXT,"
                    + " content TEXT, date INTEGER, isRead INTEGER, url TEXT, type INTEGER, imgUrl TEXT)");
            // Keyed by userName, so each sender has at most one request row.
            db.execSQL("CREATE TABLE IF NOT EXISTS new_friend (userName TEXT PRIMARY KEY, nickName TEXT,"
                    + " remark TEXT, isAgree INTEGER, heading TEXT, sign TEXT, lv INTEGER, grade INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS group_notice (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " groupId TEXT, sender TEXT, nickName TEXT, content TEXT, type INTEGER, state INTEGER DEFAULT 0,"
                    + " dateTime INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
