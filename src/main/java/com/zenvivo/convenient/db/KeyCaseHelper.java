/*
 * Stores lock keys in the Key table of Key_card.db at schema version two: alias, state, lock id,
 * lock name and visit password. onCreate creates the table from Constants.KEY_CASE, and onUpgrade
 * adds three columns to a version-one file. add and update leave the database open, while
 * deleteAll closes it after clearing the table. findAll returns an open cursor for the caller to
 * close.
 */
package com.zenvivo.convenient.db;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class KeyCaseHelper extends SQLiteOpenHelper {

    public KeyCaseHelper(Context context) {
        super(context, Constants.CASE_DEVICE_CARD_NAME,
                null, Constants.SCHEMA_VERSION_TWO);
    }

    @TargetApi(11)
    public KeyCaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                         int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Constants.KEY_CASE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("sql", "Key onUpgrade: oldVersion = "+oldVersion+"\nnewVersion = "+newVersion);
        // Only the one-to-two step is handled; other versions change nothing, and the added
        // columns carry no declared type.
        if(oldVersion == Constants.SCHEMA_VERSION_ONE && newVersion == Constants.SCHEMA_VERSION_TWO){
            db.execSQL("ALTER TABLE Key ADD STATE;");
            db.execSQL("ALTER TABLE Key ADD LOCKID;");
            db.execSQL("ALTER TABLE Key ADD VISITPWD;");
        }
    }

    /**
     * lockId is written into the SQL text. The four strings fill the placeholders in the order
     * ALIAS, STATE, LOCKNAME, VISITPWD.
     */
    public void add(String alias, String state, String lockName,
                     int lockId, String visitPwd) {
        getWritableDatabase().execSQL("insert into Key (ALIAS, STATE, LOCKNAME, LOCKID, VISITPWD) " +
                "values(" +
                "?," +
                "?,"+
                "?," +
                lockId + "," + "?)",
                new Object[]{alias, state, lockName, visitPwd});
    }

    public Cursor findAll() {
        return getReadableDatabase().rawQuery("SELECT * FROM Key", null);
    }

    public void deleteAll() {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("delete from Key");
        database.close();
    }

    /**
     * Alias is the match key, so every row sharing it gets the new state. status binds first and
     * alias second, following the order of the placeholders.
     */
    public void update(String alias, String status) {
        getWritableDatabase().execSQL("update Key set STATE=?" +
                " where ALIAS=?", new Object[]{status, alias});
    }
}
