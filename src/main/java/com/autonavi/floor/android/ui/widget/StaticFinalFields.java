/*
 * Divider visibility flags; TOP and BOTTOM are separate bits, so 0x3 means both.
 */
package com.autonavi.floor.android.ui.widget;

public class StaticFinalFields {

    public static class Divider {
        public static final int DIVIDER_VISIBILITY_NONE = 0;
        public static final int DIVIDER_VISIBILITY_TOP = 0x1;
        public static final int DIVIDER_VISIBILITY_BOTTOM = 0x1 << 1;
    }

}
