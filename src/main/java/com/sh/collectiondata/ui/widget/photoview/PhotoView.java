/*
 * Every touch goes through a GestureDetector; on a confirmed single tap, the tap's fractional
 * position goes to the listener set by setOnPhotoTapListener, and with no listener the tap is not
 * consumed.
 */
package com.sh.collectiondata.ui.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 查看照片的ImageView: reports single taps on the photo to an OnPhotoTapListener.
 */
public class PhotoView extends ImageView {
    private OnPhotoTapListener onPhotoTapListener;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Claiming ACTION_DOWN keeps the rest of the gesture coming to this view, which the
            // detector needs in order to confirm a tap.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onPhotoTapListener == null) {
                    return false;
                }
                // E.g. a tap at x=150 in a 600px-wide view gives 0.25; a view of size 0 gives 0
                // rather than dividing by zero.
                float x = getWidth() > 0 ? e.getX() / getWidth() : 0;
                float y = getHeight() > 0 ? e.getY() / getHeight() : 0;
                onPhotoTapListener.onPhotoTap(PhotoView.this, x, y);
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.onPhotoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The ImageView's own handling runs only when the detector did not consume the event.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
