// Stand-in for the Taobao sign-in SDK: the sign-in service handed out by MemberSDK.getService.
package com.ali.auth.third.login;

import android.app.Activity;

import com.ali.auth.third.core.callback.LoginCallback;

public interface LoginService {
    /** Signs in and ends through the callback on the main thread. */
    void auth(Activity activity, LoginCallback callback);
}
