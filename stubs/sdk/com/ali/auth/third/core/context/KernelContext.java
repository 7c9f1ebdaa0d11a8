// Stand-in for the Taobao sign-in SDK: holds the application context given to MemberSDK.init.
package com.ali.auth.third.core.context;

import android.content.Context;

public final class KernelContext {
    /** Set by MemberSDK.init. */
    public static volatile Context context;

    private KernelContext() {
    }

    /** The application context of MemberSDK.init; null before it ran. */
    public static Context getApplicationContext() {
        return context;
    }
}
