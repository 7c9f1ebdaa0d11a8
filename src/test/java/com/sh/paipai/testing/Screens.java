package com.sh.paipai.testing;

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
        if (view.getId() == viewId && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i), viewId));
            }
        }
        return texts;
    }
}
