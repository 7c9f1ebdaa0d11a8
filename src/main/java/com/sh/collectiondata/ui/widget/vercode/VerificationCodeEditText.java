/*
 * The constructor's input type and length filter bound the text. onDraw replaces the EditText's
 * own drawing with CODE_LENGTH boxes side by side, highlighting the next empty box.
 */
package com.sh.collectiondata.ui.widget.vercode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * SMS code input: takes {@link #CODE_LENGTH} digits and draws each one in its own box.
 */
public class VerificationCodeEditText extends EditText {
    public static final int CODE_LENGTH = 4;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VerificationCodeEditText(Context context) {
        this(context, null);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter keeps getText() at most CODE_LENGTH long, which is all the boxes onDraw can
        // show.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        // The cursor and background are hidden because onDraw paints the boxes itself.
        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * super.onDraw is never called, so the EditText's own text and hint are not drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float gap = 8 * getResources().getDisplayMetrics().density;
        // The width left after the gaps is shared evenly: a 400px view at density 2 has 16px gaps
        // and boxes (400 - 48) / 4 = 88px wide.
        float width = (getWidth() - gap * (CODE_LENGTH - 1)) / CODE_LENGTH;
        float height = getHeight();
        CharSequence text = getText();
        textPaint.setTextSize(getTextSize());
        textPaint.setColor(getCurrentTextColor());
        // Shifting by half of ascent plus descent centres the glyphs vertically in the box.
        float baseline = height / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < CODE_LENGTH; i++) {
            float left = i * (width + gap);
            // While focused, the box where the next digit goes is highlighted; once every digit is
            // typed, no box is.
            boxPaint.setColor(i == text.length() && isFocused() ? 0xFF4193F1 : 0xFFCCCCCC);
            canvas.drawRect(left, 1, left + width, height - 1, boxPaint);
            if (i < text.length()) {
                canvas.drawText(text, i, i + 1, left + width / 2, baseline, textPaint);
            }
        }
    }
}
