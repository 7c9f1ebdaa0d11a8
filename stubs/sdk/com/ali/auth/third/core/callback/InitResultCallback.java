// Stand-in for the Taobao sign-in SDK: hears whether MemberSDK.init worked.
package com.ali.auth.third.core.callback;

public interface InitResultCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
