// Stand-in for Aliyun push (not served by any registry here): an activity opened from a push notice, which hands the notice to onSysNoticeOpened.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * When the starting intent carries a notice (extras "title", "summary" and "ext", the last a JSON
 * object of strings), onCreate calls onSysNoticeOpened before returning to the subclass.
 */
public class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && (intent.hasExtra("summary") || intent.hasExtra("ext"))) {
            Map<String, String> extMap = new HashMap<>();
            String ext = intent.getStringExtra("ext");
            if (ext != null) {
                try {
                    JSONObject json = new JSONObject(ext);
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        extMap.put(key, json.getString(key));
                    }
                } catch (JSONException e) {
                    Log.e("AndroidPopupActivity", "onCreate: bad ext " + ext, e);
                }
            }
            onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"), extMap);
        }
    }

    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extMap) {
    }
}
