/*
 * Stores and reads string values in the private "user" SharedPreferences file, keyed by names the
 * caller supplies. Reads return "0" when a key is absent, and logout-style clearing writes null or
 * fixed reset values back through the same save method.
 */
package com.zenvivo.convenient.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefrenceUtils {
	private static final String PREFRECE_USERS = "user";

	/**
	 * The write is synchronous through commit(), so the value is on disk before the method
	 * returns; each call opens its own editor and commits only this one key.
	 */
	public static void saveUser(String key, String value, Context context) {
		SharedPreferences.Editor edit = context.getSharedPreferences(PREFRECE_USERS,
				Context.MODE_PRIVATE).edit();
		edit.putString(key, value);
		edit.commit();// 提交信息
	}

	/**
	 * A missing key falls back to "0", so callers cannot tell a stored "0" from an absent entry.
	 */
	public static String getStringUser(String key, Context context) {
		SharedPreferences share = context.getSharedPreferences(PREFRECE_USERS,
				Context.MODE_PRIVATE);
		return share.getString(key, "0");
	}

	// 删除所有登录信息
	public static void removeUser(Context context) {
		// Each key below is committed separately. In SharedPreferences a null value removes the
		// key, so later reads of it return "0", while keys given a literal keep that literal.
		// MOBILE is left alone here and is cleared only by removeUserNameDiffer.
		saveUser("PHOTO", null, context); // 头像
		saveUser("IMALIAS", null, context);
		saveUser("IMPASSWORD", null, context);
		saveUser("IDCARD", "0", context);
		saveUser("REALNAME", null, context);
		saveUser("USERID", null, context);
		saveUser("HOUSING", null, context); // 小区名字
		saveUser("UNITID", null, context); // 小区ID
		saveUser("HOUSESRECORDID", null, context);
		saveUser("COMMUNITYID", null, context); // 小区ID

		saveUser("DISTRICTNAME", null, context); // 区域
		saveUser("DISTRICTNO", null, context); // id
		saveUser("COMMUNITYNAME", null, context); // 小区
		saveUser("BLOCKNAME", null, context); // 栋
		saveUser("BLOCKNO", null, context); // id
		saveUser("CELLNAME", null, context); // 单元
		saveUser("CELLNO", null, context); // id
		saveUser("STATE", null, context); // 用户认证 状态
		saveUser("USERTYPE", null, context); // 用户认证 类型
		saveUser("state", "0", context); // 物业是否需要记录状态
		saveUser("IMAGEURL", "0", context); // 物业地址
		saveUser("BANNERPIC", "0", context); // 图片路径
		saveUser("FOLDER", "0", context); // 文件夹路径
		saveUser("UPGRADEURL", "0", context); // 升级地址
		saveUser("VERSIONNUMBER", null, context); // 版本号
		saveUser("FORCEUPDATING", "F", context);
		saveUser("PWD", null, context);
		saveUser("CARDTYPE", "322", context);
		saveUser("CARDNO", "322", context);
		saveUser("OpenDoorRecord", null, context);
		saveUser("StartActivity", "-1", context);
		saveUser("CallRecord", null, context);
		saveUser("VisitorsToTrafficActivity", null, context); // 缓存物业卡证件资料
		saveUser("MessageActivity", null, context);
		saveUser("PropertyManagementServiceActivity", null, context); // 缓存物业卡服务资料
	}

	/**
	 * 清除MOBILE
	 */
	public static void removeUserNameDiffer(Context context) {
		saveUser("MOBILE", null, context);
	}
}
