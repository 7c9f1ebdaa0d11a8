/*
 * Removes emoji from typed or pasted text with one InputFilter, set in the constructor, which
 * walks the incoming text by code point and rebuilds it without the code points that isEmoji
 * rejects.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that refuses emoji (characters outside the basic plane and the symbol blocks).
 */
public class EmojiEditText extends EditText {

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // This stays null until the first emoji is met, and returning null keeps the
                // source unchanged, so text without emoji is never copied.
                StringBuilder sb = null;
                for (int i = start; i < end; ) {
                    int cp = Character.codePointAt(source, i);
                    int n = Character.charCount(cp);
                    if (isEmoji(cp)) {
                        if (sb == null) {
                            // The copy starts with everything before the first emoji: for a,
                            // U+1F600, b it holds "a", skips the emoji and then appends "b", so
                            // "ab" is inserted.
                            sb = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (sb != null) {
                        sb.appendCodePoint(cp);
                    }
                    // The index advances by one or two chars, so a surrogate pair is read as one
                    // code point and is never split.
                    i += n;
                }
                return sb;
            }
        }});
    }

    static boolean isEmoji(int cp) {
        return cp > 0xFFFF || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2B00 && cp <= 0x2BFF) || cp == 0xFE0F || cp == 0x200D;
    }
}
