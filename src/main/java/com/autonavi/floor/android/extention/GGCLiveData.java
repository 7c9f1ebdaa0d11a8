package com.autonavi.floor.android.extention;

import android.arch.lifecycle.MutableLiveData;

/**
 * GGCLiveData.java
 * 描述：当 LivaData 中 value 发生变化，即便是对象内部的成员对象，在被内部改变，也要通知相关的观察者监听器。
 */

public class GGCLiveData<T> extends MutableLiveData<T> {

    /**
     * 默认的 notify 无法通知 值的变更，通过该方法添加，一般 notifyObservers 是异步调用的，不会阻塞
     */
    public void notifyObservers() {
        // Re-posts the current value so observers fire after in-place changes. Delivery happens
        // later on the main thread, and several posts made before delivery collapse into one.
        postValue(getValue());
    }
}
