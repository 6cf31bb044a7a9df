/*
 * Process-wide store over one SQLite file, held by the sole enum constant, which opens a writable
 * connection from the application context on first use. It keeps three tables defined in
 * SneakerDbHelper: a key-to-blob cache with a save time, user rows, and a list of search names.
 * insertSearchHistory, insertUser, putCache and clearSearchHistory are synchronized on the one
 * instance. queryUser, getCache, updateUser and getSearchHistory are not synchronized.
 */
package com.qualeza.sindex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qualeza.sindex.model.search.SearchHistoryBean;
import com.qualeza.sindex.model.user.User;
import com.peltatec.base.app.AppContext;
import com.peltatec.base.log.LogUtil;

import java.util.ArrayList;

public enum DBCache {
    instance;


    private SQLiteDatabase database;

    /**
     * SQLiteOpenHelper
     */
    private SneakerDbHelper dbHelper;


    /**
     * Runs on first access to instance. getWritableDatabase also runs SneakerDbHelper.onCreate
     * when the database file does not yet exist.
     */
    DBCache() {
        dbHelper = new SneakerDbHelper(AppContext.get());
        database = dbHelper.getWritableDatabase();
    }

    public synchronized long insertSearchHistory(SearchHistoryBean searchHistoryBean) {
        // Duplicates are caught by this lookup, because the search table declares no unique
        // constraint for CONFLICT_REPLACE to act on.
        Cursor cursor = database.rawQuery("SELECT * FROM " + SneakerDbHelper.TABLE_SHOE_SEARCH + " WHERE " + SneakerDbHelper.Key.NAME + " = ?",
                new String[]{String.valueOf(searchHistoryBean.name)});
        int count = cursor.getCount();
        cursor.close();
        // A duplicate returns 1 rather than a row id, so callers cannot tell it apart from an
        // insert that got row id 1. A failed insert returns -1.
        if (count > 0) {
            return 1;
        } else {
            ContentValues values = new ContentValues();
            values.put(SneakerDbHelper.Key.NAME, searchHistoryBean.name);
            return database.insertWithOnConflict(SneakerDbHelper.TABLE_SHOE_SEARCH, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * The user table declares no key, so CONFLICT_REPLACE finds no conflict and each call adds a
     * row. updateUser is the way to change an existing row.
     */
    public synchronized long insertUser(User user) {
        ContentValues values = new ContentValues();
        values.put(SneakerDbHelper.Key._ID, user._id);
        values.put(SneakerDbHelper.Key.NAME, user.name);
        values.put(SneakerDbHelper.Key.PASSWORD, user.password);
        values.put(SneakerDbHelper.Key.USER_ID, user.userId);
        values.put(SneakerDbHelper.Key.TOKEN, user.token);
        values.put(SneakerDbHelper.Key.IS_LOGIN, user.isLogin);
        values.put(SneakerDbHelper.Key.AVATOR_URL, user.avatorUrl);
        values.put(SneakerDbHelper.Key.PROVIDER, user.provider);
        return database.insertWithOnConflict(SneakerDbHelper.TABLE_USER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public User queryUser() {
        User user = new User();
        Cursor cursor = database.rawQuery("SELECT * FROM " + SneakerDbHelper.TABLE_USER, null);
        // On an empty table, a default row with _id 1 and isLogin 0 is written and returned, so
        // later reads and updateUser find that row.
        if (cursor.getCount() == 0)                             // 没有数据
        {
            user = new User();
            user._id = 1;
            user.isLogin = 0;
            insertUser(user);
        } else {
            // Only the first row is read. Columns are looked up by name, so their order in the
            // table does not matter.
            cursor.moveToFirst();
            user._id = cursor.getInt(cursor.getColumnIndex(SneakerDbHelper.Key._ID));
            user.name = cursor.getString(cursor.getColumnIndex(SneakerDbHelper.Key.NAME));
            user.password = cursor.getString(cursor.getColumnIndex(SneakerDbHelper.Key.PASSWORD));
            user.avatorUrl = cursor.getString(cursor.getColumnIndex(SneakerDbHelper.Key.AVATOR_URL));
            user.token = cursor.getString(cursor.getColumnIndex(SneakerDbHelper.Key.TOKEN));
            user.isLogin = cursor.getInt(cursor.getColumnIndex(SneakerDbHelper.Key.IS_LOGIN));
            user.provider = cursor.getString(cursor.getColumnIndex(SneakerDbHelper.Key.PROVIDER));
            user.userId = cursor.getString(cursor.getColumnIndex(SneakerDbHelper.Key.USER_ID));
        }
        cursor.close();
        return user;
    }

    /**
     * Returns null when no row matches the key or when the age check rejects the row. Otherwise it
     * returns the stored bytes decoded with the platform default charset, which matches putCache's
     * encoding.
     */
    public String getCache(String key) {
        Cursor cursor = database.query(false, SneakerDbHelper.TABLE_CACHE, null, SneakerDbHelper.Key.KEY + "=?",
                new String[]{key}, null, null, null, null);
        String data = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int validity = cursor.getInt(cursor.getColumnIndex(SneakerDbHelper.Key.VALIDITY));
                int updateTime = cursor.getInt(cursor.getColumnIndex(SneakerDbHelper.Key.UPDATE_TIME));
                LogUtil.log(updateTime);
                // A validity of 0 is the column default and is what putCache leaves in place. It
                // turns the age check off, so such entries are returned however old they are.
                if (validity != 0) {
                    if (System.currentTimeMillis() / 1000 - validity > updateTime) {
                        cursor.close();
                        return null;
                    }
                }
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(SneakerDbHelper.Key.DATA));
                data = new String(blob);
            }
        }
        cursor.close();
        return data;
    }

    /**
     * data must be non-null. key is the table's primary key, so CONFLICT_REPLACE overwrites an
     * earlier entry and resets its update_time to the current time in whole seconds.
     */
    public synchronized void putCache(String key, String data) {
        ContentValues values = new ContentValues();
        byte[] bData = data.getBytes();
        values.put(SneakerDbHelper.Key.KEY, key);
        values.put(SneakerDbHelper.Key.DATA, bData);
        values.put(SneakerDbHelper.Key.UPDATE_TIME, (int) (System.currentTimeMillis() / 1000));
        database.insertWithOnConflict(SneakerDbHelper.TABLE_CACHE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns how many search rows were deleted.
     */
    public synchronized long clearSearchHistory() {
        return database.delete(SneakerDbHelper.TABLE_SHOE_SEARCH, null, null);
    }

    /**
     * Matches on _id alone, so user must carry the _id of an existing row (1 for the default row
     * that queryUser creates). With no match, nothing changes and no row is added.
     */
    public void updateUser(User user) {
        ContentValues values = new ContentValues();
        values.put(SneakerDbHelper.Key.NAME, user.name);
        values.put(SneakerDbHelper.Key.PASSWORD, user.password);
        values.put(SneakerDbHelper.Key.USER_ID, user.userId);
        values.put(SneakerDbHelper.Key.TOKEN, user.token);
        values.put(SneakerDbHelper.Key.IS_LOGIN, user.isLogin);
        values.put(SneakerDbHelper.Key.AVATOR_URL, user.avatorUrl);
        values.put(SneakerDbHelper.Key.PROVIDER, user.provider);
        String userId = user._id + "";
        String[] where = new String[1];
        where[0] = userId;
        database.update(SneakerDbHelper.TABLE_USER, values, SneakerDbHelper.Key._ID + "=?", where);
    }

    /**
     * Names come back in whatever order the query yields, since there is no ORDER BY.
     */
    public ArrayList<SearchHistoryBean> getSearchHistory() {
        ArrayList<SearchHistoryBean> searchHistories = new ArrayList<SearchHistoryBean>();
        Cursor cursor = database.rawQuery("SELECT * FROM " + SneakerDbHelper.TABLE_SHOE_SEARCH, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return searchHistories;
        }
        while (cursor.moveToNext()) {
            SearchHistoryBean searchHistory = new SearchHistoryBean();
            searchHistory.name = cursor.getString(cursor.getColumnIndex(SneakerDbHelper.Key.NAME));
            searchHistories.add(searchHistory);
        }
        cursor.close();
        return searchHistories;
    }


}
