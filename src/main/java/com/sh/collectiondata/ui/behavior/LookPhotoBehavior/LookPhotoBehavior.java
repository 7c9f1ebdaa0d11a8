/*
 * Declares what a photo-viewer page asks of its data source for each page position: whether each
 * of its two buttons shows, its label, and its click listener. Implementations report results back
 * through the nested callback, whose afterOpreateLeft receives the removed index.
 */
package com.sh.collectiondata.ui.behavior.LookPhotoBehavior;

import android.view.View;

/**
 * 看照片页面左右按钮行为的抽象
 */
public interface LookPhotoBehavior {

    /**
     * 接口:用来重新设置界面数据
     */
    public interface LookPhotoOpreateInterface {
        /**
         * 处理删除后的操作
         */
        void afterOpreateLeft(int position);

        void afterOpreateRight(int position);
    }

    /**
     * 设置左侧的显示
     */
    boolean showLeft(int position);

    /**
     * 设置左侧的内容
     */
    String getLeftText(int position);

    /**
     * 设置左侧的点击事件
     */
    View.OnClickListener getLeftClickListener(int position);

    /**
     * 设置右侧的显示
     */
    boolean showRight(int position);

    /**
     * 设置右侧的内容
     */
    String getRightText(int position);

    /**
     * 设置右侧的点击事件
     */
    View.OnClickListener getRightClickListener(int position);
}
