/*
 * Defines the on-disk schema that DBCache uses. It holds the three table names, the column-name
 * constants in Key, and a version-1 database file that SQLiteOpenHelper creates on first open.
 * onCreate builds the three tables one after another by reusing a single StringBuilder.
 */
package com.qualeza.sindex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SneakerDbHelper extends SQLiteOpenHelper {
    public static final String TABLE_CACHE = "db_cache";
    public static final String TABLE_USER = "user";
    public static final String TABLE_SHOE_SEARCH = "shoe_search";


    /**
     * Column names shared by all three tables. DBCache reads and writes only through these
     * constants, so renaming one here changes the real SQL column name.
     */
    public class Key {
        public static final String KEY = "key";
        public static final String DATA = "data";
        public static final String UPDATE_TIME = "update_time";
        public static final String VALIDITY = "validity";

        public static final String NAME = "name";

        public static final String PASSWORD = "passwword";
        public static final String USER_ID = "user_id";
        public static final String AVATOR_URL = "avator_url";
        public static final String PROVIDER = "provider";
        public static final String TOKEN = "token";
        public static final String _ID = "_id";

        public static final String IS_LOGIN = "is_login";
    }

    /**
     * The database file name and version 1 passed here decide when SQLiteOpenHelper calls onCreate
     * or onUpgrade.
     */
    public SneakerDbHelper(Context context) {
        super(context, "sneakerindex.db", null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Drops any earlier cache table first, so onCreate always starts with an empty cache and
        // the IF NOT EXISTS that follows always creates it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHE + ";");
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(TABLE_CACHE);
        builder.append(" (");
        builder.append(Key.KEY);
        // key is the primary key, which is what lets DBCache.putCache replace an entry on write.
        builder.append(" TEXT NOT NULL PRIMARY KEY, ");
        builder.append(Key.DATA);
        builder.append(" BLOB NOT NULL, ");
        builder.append(Key.UPDATE_TIME);
        // Both timestamps default to 0. putCache fills update_time but never writes validity.
        builder.append(" INTEGER DEFAULT 0, ");
        builder.append(Key.VALIDITY);
        builder.append(" INTEGER DEFAULT 0");
        builder.append(");");

        db.execSQL(builder.toString());
        // Empties the builder so the next statement starts fresh instead of being appended to the
        // previous one.
        builder.replace(0, builder.toString().length(), "");
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(TABLE_USER);
        builder.append(" (");
        builder.append(Key.NAME);
        builder.append(" VARCHAR, ");
        builder.append(Key.PASSWORD);
        builder.append(" VARCHAR, ");
        builder.append(Key.USER_ID);
        builder.append(" INTEGER, ");
        builder.append(Key.AVATOR_URL);
        builder.append(" VARCHAR, ");
        builder.append(Key.PROVIDER);
        builder.append(" VARCHAR, ");
        builder.append(Key.TOKEN);
        builder.append(" VARCHAR, ");
        // _id is a plain INTEGER, not a primary key, so duplicate values are allowed and
        // DBCache.updateUser matches rows on it by value.
        builder.append(Key._ID);
        builder.append(" INTEGER, ");
        builder.append(Key.IS_LOGIN);
        builder.append(" INTEGER DEFAULT 0 ");
        builder.append(");");

        db.execSQL(builder.toString());

        builder.replace(0, builder.toString().length(), "");
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(TABLE_SHOE_SEARCH);
        builder.append(" (");
        builder.append(Key.NAME);
        // A single untyped name column with no constraint. DBCache.insertSearchHistory prevents
        // duplicates itself.
        builder.append(");");
        db.execSQL(builder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


}
