/*
 * Callback a CameraPictureCacheTask uses to report a saved file or a failure reason, passing
 * itself along.
 */
package com.example.lifei.compressbmptosave;

public interface CameraPictureCacheTastkCallBack {
    public void precessSuccess(String fileName, CameraPictureCacheTask task);
    public void preccssFail(String fileName, CallBackErrorNm nm, CameraPictureCacheTask task);
}
