/*
 * Shows the push layout and closes when its back control is tapped. The image view is looked up
 * once in onCreate and kept in a field.
 */
package com.zenvivo.convenient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.util.BaseActivity;

public class PushActivity extends BaseActivity implements View.OnClickListener{
    ImageView image_push;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);
        findViewById(R.id.regis_back).setOnClickListener(PushActivity.this);
        image_push = (ImageView) findViewById(R.id.image_push);
    }

    @Override
    public void onClick(View view) {
        // Only the back control is routed here, so any other id falls through without action.
        switch (view.getId()){
            case R.id.regis_back:
                finish();
                break;
        }
    }
}
