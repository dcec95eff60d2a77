/*
 * Logs door-opening records in the Open table of Open_card.db at schema version one: status, lock
 * name, type and creation date. onCreate creates the table from Constants.OPEN_THE_DOOR_TO_RECORD,
 * and onUpgrade has no steps. add binds all four values as placeholders. findAll returns an open
 * cursor the caller must close, and deleteAll closes the database after emptying the table.
 */
package com.zenvivo.convenient.db;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OpenHelper extends SQLiteOpenHelper {

    public OpenHelper(Context context) {
        super(context, Constants.OPEN_DEVICE_CARD_NAME,
                null, Constants.SCHEMA_VERSION_ONE);
    }

    @TargetApi(11)
    public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                         int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Constants.OPEN_THE_DOOR_TO_RECORD);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    /**
     * creDate is stored exactly as given; this method enforces no date format.
     */
    public void add(String status, String lockName, String type, String creDate) {
        getWritableDatabase().execSQL("INSERT INTO Open " +
                "(STATUS, LOCKNAME, TYPE, CREDATE) VALUES(" +
                "?," +
                "?," +
                "?," +
                "?" +
                ")",
                new Object[]{status, lockName, type, creDate});
    }

    public Cursor findAll() {
        return getReadableDatabase().rawQuery("SELECT * FROM Open", null);
    }

    public void deleteAll() {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("DELETE FROM Open");
        database.close();
    }
}
