/*
 * Keeps rows of status, start time, end time and an integer RID in the AaronLi table of
 * AaronLi_card.db, opened at schema version one. SQLiteOpenHelper runs onCreate with the table
 * statement from Constants the first time the file is opened. After that, each insert, query,
 * update and delete method gets the database from the helper. The query methods hand back open
 * cursors that the caller must close. deleteById, deleteAll and update close the database after
 * their statement, and the helper reopens it on the next call.
 */
package com.zenvivo.convenient.db;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AaronLiHelper extends SQLiteOpenHelper {

    public AaronLiHelper(Context context) {
        super(context, Constants.FORMAT_DEVICE_CARD_NAME,
                null, Constants.SCHEMA_VERSION_ONE);
    }

    /**
     * Lets callers choose the file name, cursor factory, version and error handler; the
     * five-argument super constructor needs API 11.
     */
    @TargetApi(11)
    public AaronLiHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                         int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Constants.DEVICE_CARD_FORMAT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    /**
     * The three strings are bound to placeholders, while rid, an int, is written straight into the
     * SQL text; _id is filled in by AUTOINCREMENT.
     */
    public void add(String status, String startTime, String endTime, int rid) {
        getWritableDatabase().execSQL("insert into AaronLi (STATUS, STARTTIME, ENDTIME, RID) " +
                "values(?,?,?," + rid + ")",
                new Object[]{status, startTime, endTime});
    }

    public Cursor findAll() {
        return getReadableDatabase().rawQuery("SELECT * FROM AaronLi", null);
    }

    public Cursor findByStatus(String status) {
        return getReadableDatabase()
                .rawQuery("SELECT _id, STATUS, STARTTIME, ENDTIME, RID  FROM " +
                        "AaronLi WHERE STATUS=?", new String[]{status});
    }

    /**
     * Matches on RID rather than the _id key, so every row sharing that RID is removed.
     */
    public void deleteById(int rid) {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("delete from AaronLi where RID=" + rid);
        database.close();
    }

    public void deleteAll() {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("delete from AaronLi");
        database.close();
    }

    /**
     * Every row with this RID gets the new status.
     */
    public void update(String status, int rid) {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("UPDATE AaronLi SET STATUS=?" +
                " WHERE RID=" + rid, new Object[]{status});
        database.close();
    }
}
