/*
 * Builds a StateListDrawable from solid rounded drawables made by DrawableCreator, one per add
 * call, each tied to a set of view states translated from this class's STATE_ constants. Calls
 * chain, and build hands back the accumulated drawable.
 */
package com.autonavi.floor.android.ui.shape;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Px;

public class DrawableBuilder {
    public static final int STATE_ENABLE = 0;
    public static final int STATE_DISABLE = 1;
    public static final int STATE_PRESSED = 2;

    /**
     * Shared by every add call; build returns this same instance, so add calls made after build
     * still change the drawable already handed out.
     */
    private StateListDrawable mDrawable = new StateListDrawable();

    public DrawableBuilder() {
    }

    /**
     * StateListDrawable uses the first entry whose state set matches, so call order matters: add
     * the entry with no states last, or it will win over the others.
     */
    public DrawableBuilder add(@ColorInt int color, @Px int radius, int... states) {
        Drawable drawable = DrawableCreator.create(color, radius);
        if (states != null && states.length != 0) {
            int[] ss = new int[states.length];
            for (int i = 0; i < states.length; i++) {
                switch (states[i]) {
                    case STATE_ENABLE:
                        ss[i] = android.R.attr.state_enabled;
                        break;
                    case STATE_DISABLE:
                        // A negated attribute means the state must be absent, so this entry
                        // matches only a disabled view.
                        ss[i] = -android.R.attr.state_enabled;
                        break;
                    case STATE_PRESSED:
                        ss[i] = android.R.attr.state_pressed;
                        break;
                    default:
                        // Unknown codes map to state_empty instead of failing.
                        ss[i] = android.R.attr.state_empty;
                        break;
                }
            }
            mDrawable.addState(ss, drawable);
        } else {
            // An empty state set matches every state, making this the fallback entry.
            mDrawable.addState(new int[0], drawable);
        }
        return this;
    }

    public DrawableBuilder add(String s, @Px int radius, int... states) {
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as
        // "blue-ish".
        int color = Color.parseColor(s);
        return add(color, radius, states);
    }

    public StateListDrawable build() {
        return mDrawable;
    }
}
