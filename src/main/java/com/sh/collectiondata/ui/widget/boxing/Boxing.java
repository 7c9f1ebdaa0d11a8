/*
 * Starts the picker and reads its result. of stores the config. withIntent puts the config into an
 * Intent for the given picker class under EXTRA_CONFIG. start launches that Intent for a result,
 * so withIntent must come before start. getResult reads back what the picker placed under
 * EXTRA_SELECTED_MEDIA.
 */
package com.sh.collectiondata.ui.widget.boxing;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sh.collectiondata.ui.widget.boxing.model.config.BoxingConfig;
import com.sh.collectiondata.ui.widget.boxing.model.entity.BaseMedia;

import java.util.ArrayList;

/**
 * 图片选择器入口: Boxing.of(config).withIntent(context, picker).start(fragment, requestCode); the picked
 * images come back in the result intent (getResult).
 */
public class Boxing {
    public static final String EXTRA_CONFIG = "com.sh.collectiondata.boxing.config";
    public static final String EXTRA_SELECTED_MEDIA = "com.sh.collectiondata.boxing.selected_media";

    private final BoxingConfig config;
    private Intent intent;

    private Boxing(BoxingConfig config) {
        this.config = config;
    }

    public static Boxing of(BoxingConfig config) {
        return new Boxing(config);
    }

    public Boxing withIntent(Context context, Class<?> pickerClass) {
        intent = new Intent(context, pickerClass);
        intent.putExtra(EXTRA_CONFIG, config);
        return this;
    }

    public void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<BaseMedia> getResult(Intent data) {
        // When there is no result Intent, such as when the picker is left with back, the result is
        // null rather than an empty list.
        if (data == null) {
            return null;
        }
        return (ArrayList<BaseMedia>) data.getSerializableExtra(EXTRA_SELECTED_MEDIA);
    }
}
