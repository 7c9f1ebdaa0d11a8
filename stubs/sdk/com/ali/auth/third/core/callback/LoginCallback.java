// Stand-in for the Taobao sign-in SDK: hears the end of a sign-in (a Session, or a failure).
package com.ali.auth.third.core.callback;

import com.ali.auth.third.core.model.Session;

public interface LoginCallback {
    void onSuccess(Session session);

    void onFailure(int code, String msg);
}
