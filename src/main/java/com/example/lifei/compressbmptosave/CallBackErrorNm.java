/*
 * Failure reasons that a picture save task reports, or that the manager reports when a save is
 * cancelled.
 */
package com.example.lifei.compressbmptosave;

public enum CallBackErrorNm {
    BitmapByteNull,
    ResizeError,
    QualityConvertError,    //质量压缩失败
    DecError,               //加密失败
    FileNameNull,           //文件名字为空
    CancelSave,             //取消存储
    FileDirCreateError,

}
