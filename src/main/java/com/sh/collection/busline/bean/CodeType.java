/*
 * Lists the ways a message can be shown: a toast only, a message with a dialog that either can or
 * cannot exit the program, a notification, or a broadcast handled by an Activity.
 */
package com.sh.collection.busline.bean;

public enum CodeType {
    /************ 只显示消息 **************/
    Toast,
    /************ 显示消息 + Dialog(带退出程序功能) *************/
    Dialog_1, 
    /************ 显示消息 + Dialog(不带退出程序功能) **************/
    Dialog_2,
    /************ 显示通知消息 **************/
    SendNotify,
    /************ 发送广播消息，然后Activity接收，以执行父类的UI提示消息 *************/
    SendBroad;
}
