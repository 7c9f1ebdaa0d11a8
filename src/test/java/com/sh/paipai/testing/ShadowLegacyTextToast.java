/*
 * Replaces Toast.makeText under Robolectric. The toast is still made and recorded by ShadowToast,
 * then given a FrameLayout holding a TextView with id android.R.id.message and the same text.
 */
package com.sh.paipai.testing;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's text toast as a device gives it to an app that targets SDK 28 (the manifest's target):
 * Toast.makeText makes a view holding an android.R.id.message text, which the app's centred toast
 * (KxToast) reads. Robolectric's own ShadowToast makes none. Registered in robolectric.properties.
 */
@Implements(Toast.class)
public class ShadowLegacyTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        FrameLayout layout = new FrameLayout(context);
        layout.addView(message);
        // This is set last, so getView on the returned toast gives this layout, where the message
        // view is found by its id.
        toast.setView(layout);
        return toast;
    }
}
