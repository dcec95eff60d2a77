/*
 * Stores house records in the House table of House_card.db at schema version two: unit, cell,
 * block, community and district ids and names, plus state, user type and door settings. onCreate
 * builds the table from Constants.MY_HOUSE, and onUpgrade adds three columns when a version-one
 * file is opened. add binds the text fields and writes the integer ids into the SQL text. findAll
 * and findByUnitid return open cursors for the caller to close. deleteById, deleteAll and update
 * close the database after running, and the helper reopens it on the next call.
 */
package com.zenvivo.convenient.db;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HouseHelper extends SQLiteOpenHelper {

    public HouseHelper(Context context) {
        super(context, Constants.HOUSE_DEVICE_CARD_NAME,
                null, Constants.SCHEMA_VERSION_TWO);
    }

    @TargetApi(11)
    public HouseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                         int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Constants.MY_HOUSE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("sql", "House onUpgrade: oldVersion = "+oldVersion+"\nnewVersion = "+newVersion);
        // Only the exact step from one to two is handled; any other pair of versions leaves the
        // table unchanged. The added columns get no declared type, unlike the text columns in
        // MY_HOUSE.
        if(oldVersion == Constants.SCHEMA_VERSION_ONE && newVersion == Constants.SCHEMA_VERSION_TWO){
            db.execSQL("ALTER TABLE House ADD UNITNAME;");
            db.execSQL("ALTER TABLE House ADD OPERID;");
            db.execSQL("ALTER TABLE House ADD APPADREQD;");
        }
    }

    /**
     * unitId, communityId, rid and operId are concatenated into the VALUES list. The twelve
     * strings fill the "?" slots in column order: the first takes cellNo and the last takes
     * appAdReqd. CELLID is not inserted, so it stays null.
     */
    public void add( int unitId, String cellNo ,  int communityId ,
                     String state , String blockNo , String districtNo ,
                     int rid , String cellName , String communityName ,
                     String districtName , String userType ,  String blockName,

                     String unitNo,String unitName,int operId ,  String appAdReqd) {
        getWritableDatabase().execSQL("INSERT INTO House (" +
                "UNITID, CELLNO, COMMUNITYID, STATE," +
                " BLOCKNO, DISTRICTNO, RID, " +
                "CELLNAME, COMMUNITYNAME, DISTRICTNAME, " +
                "USERTYPE,  BLOCKNAME ," +
                "UNITNO,UNITNAME,OPERID,APPADREQD)" +
                " VALUES(" +
                unitId +","+
                "?,"+
                communityId +","+
                "?," +
                "?," +
                "?,"+
                rid +","+
                "?,"+
                "?,"+
                "?,"+
                "?,"+
                "?,"+
                "?,"+
                "?,"+
                operId +","+
                "?)",
                new Object[]{cellNo, state, blockNo, districtNo,
                        cellName, communityName, districtName, userType,
                        blockName, unitNo, unitName, appAdReqd});
    }

    public Cursor findAll() {
        return getReadableDatabase().rawQuery("SELECT * FROM House", null);
    }

    public Cursor findByUnitid( String unitid) {
        return getReadableDatabase()
                .rawQuery("SELECT * FROM " +
                        "House WHERE UNITID=?", new String[]{unitid});
    }

    /**
     * Deletes by RID, the application id, not by _id, so duplicates all go.
     */
    public void deleteById(int rid) {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("delete from House where RID=" + rid);
        database.close();
    }

    public void deleteAll() {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("DELETE FROM House");
        database.close();
    }

    /**
     * Sets STATE on every row whose UNITID matches; the new value is bound and unitid is written
     * into the text.
     */
    public void update(String status, int unitid) {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("update House set STATE=?" +
                " where UNITID=" + unitid, new Object[]{status});
        database.close();
    }
}
