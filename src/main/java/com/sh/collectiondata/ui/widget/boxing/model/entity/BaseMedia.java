/*
 * Serializable so that picked files can travel back in the result Intent; BoxingActivity fills
 * path from MediaStore.
 */
package com.sh.collectiondata.ui.widget.boxing.model.entity;

import java.io.Serializable;

/**
 * 选中的图片: its file.
 */
public class BaseMedia implements Serializable {
    private final String path;

    public BaseMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
