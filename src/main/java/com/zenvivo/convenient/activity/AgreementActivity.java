/*
 * Shows the user agreement bundled as the asset agreement.html in a WebView with JavaScript, DOM
 * storage and zoom enabled, and closes when the back button is tapped.
 */
package com.zenvivo.convenient.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.util.BaseActivity;

public class AgreementActivity extends BaseActivity {
    WebView web_view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        findViewById(R.id.regis_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        web_view = (WebView) findViewById(R.id.web_view);
        WebSettings settings = web_view.getSettings();
        //设置WebView属性，能够执行JavaScript脚本
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);//缓存模式 默认
        // This second call overrides the one above, so cached content is used when present and the
        // network only otherwise.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//设置缓存模式
        settings.setDomStorageEnabled(true);//开启DOM存储
        settings.setSupportZoom(true);//设置可以支持缩放
        //设置是否加载网络图片
        settings.setBlockNetworkImage(false);
        //支持js
        settings.setJavaScriptEnabled(true);
        //设置背景颜色 透明
        web_view.setBackgroundColor(Color.TRANSPARENT);
        //加载本地html网页
        web_view.loadUrl("file:///android_asset/agreement.html");
    }
}
