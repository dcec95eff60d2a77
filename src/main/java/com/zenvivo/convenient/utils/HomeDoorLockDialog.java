/*
 * Dialog that shows the SSID of the currently connected Wi-Fi network in a read-only field and
 * asks for a password. The submit button passes both strings to the caller's
 * OnCustomDialogListener and then dismisses the dialog.
 */
package com.zenvivo.convenient.utils;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvivo.convenient.R;

public class HomeDoorLockDialog extends Dialog{
	private String TAG="HomeDoorLockDialog";

	EditText etWiFi,etPwd;		//wifi, Pwd
	private OnCustomDialogListener customDialogListener;
	public HomeDoorLockDialog(Context context, OnCustomDialogListener listener) {
		super(context);
		this.customDialogListener = listener;
	}
	
	@Override
	protected void onCreate (Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		//初始化
		LogUtils.e(TAG, "onCreate: 111111" );
		this.setContentView(R.layout.home_door_lock_dialog);

		etWiFi = (EditText) this.findViewById(R.id.wifi_edit_text);
		// Disabled so the user cannot edit the SSID; the value handed back on submit is whatever
		// getSSid() returned.
		etWiFi.setEnabled(false);//设置为不可编辑
		etWiFi.setText(getSSid());
		etPwd = (EditText) this.findViewById(R.id.pwd_edit_text);

		//设置控件的监听
		((Button)findViewById(R.id.submit)).setOnClickListener(clickListener);
	}
	/**
	 * 按钮监听
	 */
	private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {					//实现监听器类
		public void onClick(View v) {
				// The listener passed to the constructor must not be null, because it is called
				// here without a check.
				customDialogListener.back(etWiFi.getText().toString(),etPwd.getText().toString());
				dismiss();
			}

	};

	//向外界提供一个接口
		public interface OnCustomDialogListener {						//自定义一个回调接口来实现让调用者获取返回值
			public void back(String wifi,String pwd);				//参数内容自定义
		}

	//获取当前连接wifi的SSID
	private String getSSid() {
		// Stays empty when there is no WifiManager or no connection info, so the field then shows
		// nothing.
		String connectedSsid = "";
		WifiManager wifiManager = (WifiManager) getContext().getSystemService(
				Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			if (connectionInfo != null) {
				connectedSsid = connectionInfo.getSSID();
				// getSSID() wraps text names in double quotes, so "\"Home\"" becomes Home. Values
				// without quotes, and the two-character string of two quotes, are returned
				// unchanged.
				if (connectedSsid.length() > 2
						&& connectedSsid.startsWith("\"")
						&& connectedSsid.endsWith("\"")) {
					connectedSsid = connectedSsid.substring(1,
							connectedSsid.length() - 1);
				}
			}
		}

		return connectedSsid;
	}
}
