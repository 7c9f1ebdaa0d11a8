/*
 * Holds a back button and a title text found inside a given header view. The back button ends the
 * owning BaseActivity through finishLifecycle.
 */
package com.sh.collectiondata.ui.widget;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sh.collectiondata.ui.activity.common.BaseActivity;
import com.sh.paipai.R;

/**
 * 自定义标题栏
 */
public class Title {
    private BaseActivity baseActivity;
    ImageButton backButton = null;
    TextView tv_title = null;

    public Title(BaseActivity activity, View view) {
        baseActivity = activity;
        // With a null view both fields stay null and both setTitle overloads do nothing.
        if (view != null) {
            backButton = (ImageButton) view.findViewById(R.id.btn_back_common);
            backButton.setOnClickListener(new TitleListener());
            tv_title = (TextView) view.findViewById(R.id.tv_title_common);
        }
    }

    public void setTitle(String str) {
        if (tv_title != null) {
            tv_title.setText(str);
        }
    }

    /**
     * Takes a string resource id, not a literal.
     */
    public void setTitle(int id) {
        if (tv_title != null) {
            tv_title.setText(id);
        }
    }

    private class TitleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            baseActivity.finishLifecycle();
        }
    }
}
