/*
 * Shows a single layout and finishes on any click on its rl_show_image view, returning to the
 * screen that opened it.
 */
package com.sh.collectiondata.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sh.paipai.R;

/**
 * The point task's legend: an example picture of how the photos are taken; a tap anywhere closes
 * it.
 */
public class ShowImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        findViewById(R.id.rl_show_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
