/*
 * Collects the text of visible TextViews with a given id by a depth-first walk of the view tree,
 * in child order. The Activity overload first measures and lays out the window's decor view at a
 * fixed 1080 by 6000 pixels, so list rows exist before the walk.
 */
package com.sh.paipai.testing;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** What a screen shows, read from its views as a user reads them. */
public final class Screens {
    private Screens() {
    }

    /** The texts of the shown text views with id {@code viewId} under {@code view}, in layout order. */
    public static List<String> shownTexts(View view, int viewId) {
        List<String> texts = new ArrayList<>();
        // A shown match is read and its children are not searched. The view with that id must be a
        // TextView, or the cast throws.
        if (view.getId() == viewId && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i), viewId));
            }
        }
        return texts;
    }

    /** The same on a screen whose window is laid out tall, so that every row of its lists is drawn. */
    public static List<String> shownTexts(Activity screen, int viewId) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        return shownTexts(root, viewId);
    }
}
