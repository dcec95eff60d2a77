/*
 * Relays a push-launched call to AnswerActivity. onCreate copies seven string extras from the
 * launching intent. onResume sets Variable.isHWInform false and Variable.isPush true, starts
 * AnswerActivity with the same extras and finishes, so this screen shows no layout of its own.
 */
package com.zenvivo.convenient.yzy.video;

import android.content.Intent;
import android.os.Bundle;

import com.zenvivo.convenient.activity.util.BaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.utils.LogUtils;

public class HWPushActivity extends BaseActivity {
    String TAG = "HWPushActivity";
    private String ISN,communityName,lockName,unitId,image,sign,lockId;
    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        super. onCreate(savedInstanceState);
        Intent intent = getIntent();
        ISN = intent.getStringExtra("ISN");
        communityName = intent.getStringExtra("communityName");
        lockName = intent.getStringExtra("lockName");
        unitId = intent.getStringExtra("unitId");
        image = intent.getStringExtra("image");
        sign = intent.getStringExtra("sign");
        lockId = intent.getStringExtra("lockId");
    }

    @Override
    protected void onResume() {
        super. onResume();
        LogUtils.e(TAG, "onStop: 华为跳转" );
        LogUtils.e(TAG, "onStop: 跳转通话界面" );
        // Both flags are set before startActivity is called.
        Variable.isHWInform = false;
        Variable.isPush = true;
        Intent intent = new Intent(HWPushActivity.this, AnswerActivity.class);
        intent.putExtra("ISN", ISN);
        intent.putExtra("communityName", communityName);
        intent.putExtra("lockName",  lockName );
        intent.putExtra("unitId",  unitId );
        intent.putExtra("image",  image );
        intent.putExtra("sign",  sign );
        intent.putExtra("lockId",  lockId );
        startActivity(intent);
        // finish() removes this relay from the back stack, so leaving the call does not return
        // here.
        finish();
    }


}
