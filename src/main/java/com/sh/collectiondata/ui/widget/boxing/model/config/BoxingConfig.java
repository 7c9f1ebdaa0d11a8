/*
 * Serializable so that Boxing can send it to the picker as an Intent extra; it holds only the
 * picking Mode.
 */
package com.sh.collectiondata.ui.widget.boxing.model.config;

import java.io.Serializable;

/**
 * 图片选择器的设置
 */
public class BoxingConfig implements Serializable {
    public enum Mode {
        /** 多选图片 */
        MULTI_IMG
    }

    private final Mode mode;

    public BoxingConfig(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }
}
