// Stand-in for the Taobao sign-in SDK: no sign-in service is reached; the authorisation code comes from a system property.
package com.ali.auth.third.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ali.auth.third.core.callback.InitResultCallback;
import com.ali.auth.third.core.callback.LoginCallback;
import com.ali.auth.third.core.context.KernelContext;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.LoginService;

/**
 * init keeps the application context (KernelContext) and reports success.
 * LoginService.auth stands for the user signing in on the sign-in page: if the system property
 * {@value #AUTH_CODE_PROPERTY} is set (by a test or a run; the app never sets it), it ends in
 * onSuccess with a Session whose topAuthCode is that value (an empty value gives an empty code);
 * if it is not set, nobody signed in and it ends in onFailure. Both on the main thread.
 */
public final class MemberSDK {
    private static final String AUTH_CODE_PROPERTY = "stub.taobao.topAuthCode";

    private static final LoginService loginService = new LoginService() {
        @Override
        public void auth(Activity activity, final LoginCallback callback) {
            final String code = System.getProperty(AUTH_CODE_PROPERTY);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (code == null) {
                        callback.onFailure(-1, "not signed in");
                    } else {
                        Session session = new Session();
                        session.topAuthCode = code;
                        callback.onSuccess(session);
                    }
                }
            });
        }
    };

    private MemberSDK() {
    }

    public static void init(Context context, InitResultCallback callback) {
        KernelContext.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The LoginService for LoginService.class, null for any other service. */
    public static <T> T getService(Class<T> type) {
        if (type == LoginService.class) {
            return type.cast(loginService);
        }
        return null;
    }
}
