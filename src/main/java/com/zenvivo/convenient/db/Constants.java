/*
 * Holds the database file names, CREATE TABLE statements and schema version numbers shared by the
 * four SQLiteOpenHelper subclasses. Each helper pairs one file name with one table statement and
 * one version. The statements run only from onCreate, so editing a column here affects only newly
 * created files unless the matching onUpgrade also alters existing tables.
 */
package com.zenvivo.convenient.db;

public class Constants {

    public static final String FORMAT_DEVICE_CARD_NAME = "AaronLi_card.db";
    public static final String OPEN_DEVICE_CARD_NAME = "Open_card.db";
    public static final String CASE_DEVICE_CARD_NAME = "Key_card.db";
    public static final String HOUSE_DEVICE_CARD_NAME = "House_card.db";
    /**
     * RID is the application-side id that AaronLiHelper deletes and updates by; _id is SQLite's
     * own autoincrement key.
     */
    public static final String DEVICE_CARD_FORMAT =
            "CREATE TABLE AaronLi (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "STATUS text," +
                    "STARTTIME text," +
                    "ENDTIME text," +
                    "RID int);";

    /**
     * UNITNAME, OPERID and APPADREQD are the columns HouseHelper.onUpgrade adds when moving a
     * version-one file to version two, so this list and that upgrade must stay in step.
     */
    public static final String MY_HOUSE =
            "CREATE TABLE House(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "UNITID text," +/*单元id*/
                    "CELLNO text," +/*户号*/
                    "COMMUNITYID text," +/*小区id*/
                    "STATE text," +/*状态*/
                    "BLOCKNO text," +/*楼号*/
                    "DISTRICTNO text," +/*地区号*/
                    "RID text," +
                    "BLOCKID text," +/*楼id*/
                    "DISTRICTID text," +/*地区id*/
                    "CELLNAME text," +/*户名*/

                    "COMMUNITYNAME text," +/*小区名*/
                    "DISTRICTNAME text," +/*地区名*/
                    "USERTYPE text," +/*用户类型*/
                    "CELLID text," +/*户id*/
                    "BLOCKNAME text," +/*楼名*/
                    "UNITNO text," +/*单元号*/
                    "UNITNAME text," +/*单元名*/
                    "OPERID text," +/*方案id*/
                    "APPADREQD text" +/*开门是否需要输入密码 （1/0 1：是）*/
                    " );";

    /**
     * Passed as the version to SQLiteOpenHelper: the AaronLi and Open helpers use one, the House
     * and Key helpers use two.
     */
    public static final int SCHEMA_VERSION_ONE = 1;
    public static final int SCHEMA_VERSION_TWO = 2;
    public static final int SCHEMA_VERSION_THREE = 3;

    /**
     * STATE, LOCKID and VISITPWD are the columns KeyCaseHelper.onUpgrade adds to a version-one
     * table.
     */
    public static final String KEY_CASE =
            "CREATE TABLE  Key(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "ALIAS text," +
                    "STATE text," +/*状态*/
                    "LOCKID int," +/*锁id*/
                    "VISITPWD text," +
                    "LOCKNAME text);";

    public static final String OPEN_THE_DOOR_TO_RECORD =
            "CREATE TABLE Open (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "STATUS text," +/*状态*/
                    "LOCKNAME text," +/*锁名*/
                    "TYPE text," +
                    "CREDATE data);";
}
