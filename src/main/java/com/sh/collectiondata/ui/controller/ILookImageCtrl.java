/*
 * Describes what an image viewer needs from its caller: the viewer activity class, image paths,
 * extra data, parameters, and a callback invoked with a key and value when an image finishes
 * loading.
 */
package com.sh.collectiondata.ui.controller;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;

public interface ILookImageCtrl {

    /**
     * 图片附加数据
     */
    HashMap<String, Object> getImageExtras();

    /**
     * 查看图片的页面(Class<? extends Activity>)
     */
    Class<? extends Activity> getActivity();

    /**
     * 图片加载结束回调
     */
    interface ImageLoadedInterface {
        void imageloaded(String key, Object value);
    }

    /**
     * 获取参数
     */
    HashMap<String, Object> getParams();

    /**
     * 图片路径列表
     */
    List<String> getImages();

    /**
     * 图片加载结束回调接口
     */
    ImageLoadedInterface getImageLoadedInterface();

}
