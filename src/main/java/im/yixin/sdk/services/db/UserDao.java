package im.yixin.sdk.services.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import im.yixin.sdk.services.bean.LoginHistoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved login accounts in a local SQLite table.
 */
public class UserDao {

    private static final String DB_NAME = "yixin_sdk_user.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "login_history";

    private final DbHelper mHelper;

    public UserDao(Context context) {
        mHelper = new DbHelper(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
    }

    /**
     * All saved accounts, newest first. The list is mutable.
     */
    public List<LoginHistoryBean> findAll() {
        List<LoginHistoryBean> list = new ArrayList<LoginHistoryBean>();
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // rowid grows with each insert, so descending order is newest first
        Cursor cursor = db.query(TABLE, new String[]{"username", "userpwd"},
                null, null, null, null, "rowid DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(new LoginHistoryBean(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
            db.close();
        }
        return list;
    }

    /**
     * Saves an account; an existing row of the same name is replaced (and becomes newest).
     */
    public void addUser(String name, String pwd) {
        if (name == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("username", name);
        values.put("userpwd", pwd);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public void delete(String username) {
        if (username == null) {
            return;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.delete(TABLE, "username = ?", new String[]{username});
        db.close();
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (username TEXT PRIMARY KEY, userpwd TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
