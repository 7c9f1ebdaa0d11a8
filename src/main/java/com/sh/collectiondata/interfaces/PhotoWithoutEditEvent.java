/*
 * Callback through which a tapped photo is handed to the listener.
 */
package com.sh.collectiondata.interfaces;

import com.sh.collectiondata.bean.Photo;

public interface PhotoWithoutEditEvent {
    /**
     * 点击图片的方法
     */
    void onClickPhoto(Photo photo);
}
