/*
 * A WebView whose addJavascriptInterface silently ignores the names "accessibility" and
 * "accessibilityTraversal", so no object is exposed to page scripts under those names. All other
 * names are passed to WebView unchanged. The four constructors mirror WebView's so that it can be
 * built from code or inflated from layouts.
 */
package com.sh.collectiondata.ui.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView {

    private static final String STRING_ACCESSIBILITY_TRAVERSAL = "accessibilityTraversal";
    private static final String STRING_ACCESSIBILITY = "accessibility";


    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        // A dropped registration gives no error or log, so a caller cannot tell it was skipped.
        if(STRING_ACCESSIBILITY.equals(name) ||STRING_ACCESSIBILITY_TRAVERSAL.equals(name)){
            return;
        }
        super.addJavascriptInterface(object, name);
    }
}
