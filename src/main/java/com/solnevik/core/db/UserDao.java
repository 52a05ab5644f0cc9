package com.solnevik.core.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solnevik.core.common.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts saved on this device, with their passwords. The row "cur" holds the name of the
 * current account as its password.
 */
public class UserDao extends SQLiteOpenHelper {
    private static final String CURRENT = "cur";
    private static UserDao instance;
    private final Context context;

    private UserDao(Context context) {
        super(context, "solnevik_users.db", null, 1);
        this.context = context;
    }

    public static synchronized UserDao getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new UserDao(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (account TEXT PRIMARY KEY, password TEXT NOT NULL, time INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The saved password of an account, "" when it isn't saved. */
    public String findPassword(String account) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT password FROM user WHERE account = ?", new String[]{account})) {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }

    /** The saved accounts, the one used last first. */
    public List<UserInfo> findAllByTimeOrder() {
        List<UserInfo> userInfos = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT account, password FROM user WHERE account != ? ORDER BY time DESC", new String[]{CURRENT})) {
            while (cursor.moveToNext()) {
                UserInfo userInfo = new UserInfo();
                userInfo.setUserAccount(cursor.getString(0));
                userInfo.setPassword(cursor.getString(1));
                userInfos.add(userInfo);
            }
        }
        return userInfos;
    }

    /** Saves an account that has just logged in and makes it the current one. */
    public void saveLogin(String account, String password) {
        SQLiteDatabase db = getWritableDatabase();
        long time = System.currentTimeMillis();
        db.beginTransaction();
        try {
            String sql = "INSERT OR REPLACE INTO user (account, password, time) VALUES (?, ?, ?)";
            db.execSQL(sql, new Object[]{account, password, time});
            db.execSQL(sql, new Object[]{CURRENT, account, time});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
