/*
 * Callback an app sets on PictureManager to receive each save's result by file name.
 */
package com.example.lifei.compressbmptosave;

public interface CameraPictureManagerCallBack {
    public void precessSuccess(String fileName);
    public void preccssFail(String fileName, CallBackErrorNm nm);
}
