// Stand-in for the Taobao sign-in SDK: takes the host activity's results; the stand-in opens no sign-in page, so none is for it.
package com.ali.auth.third.ui.context;

import android.content.Intent;

public final class CallbackContext {
    private CallbackContext() {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
