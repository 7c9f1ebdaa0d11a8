/*
 * Reports how a displayRaw load ended: success, or failure with its cause.
 */
package com.sh.collectiondata.ui.widget.boxing.loader;

/**
 * 原图加载结果
 */
public interface IBoxingCallback {
    void onSuccess();

    void onFail(Throwable t);
}
