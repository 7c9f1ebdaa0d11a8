/*
 * Contract for a source that keeps a list of observers and pushes updates to them.
 */
package com.autonavi.paipai.common.observe;

public interface Subject {

    //当订阅者有变化时，调用此方法通知订阅者更新数据
    public void notifyData();
    //增加观察者
    public void registe(Observer observer);
    //删除观察者
    public void remove(Observer observer);
}
