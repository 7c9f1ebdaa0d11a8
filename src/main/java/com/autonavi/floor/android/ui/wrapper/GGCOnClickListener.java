/*
 * Click listener wrapper that drops clicks arriving too soon after the last handled one, with 1000
 * ms as the default gap, and can give a short vibration before passing the click on. The gap is
 * measured from the last click that went through, not from the last tap.
 */
package com.autonavi.floor.android.ui.wrapper;

import android.content.Context;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * 这个类用于规定默认的点击间隔,同时可以对点击进行拦截, 避免连续点击; 同时可以实现全局震动, 减少连续点击带来的影响
 */
public class GGCOnClickListener implements View.OnClickListener {

    private long mLastHandledTime;

    /**
     * Minimum gap in milliseconds between two handled clicks; it can be changed later through
     * setMixDurationMills.
     */
    private long mMixDurationMills;

    private View.OnClickListener mOnClickListener;

    private boolean mNeedVibrate;


    public GGCOnClickListener(@NonNull View.OnClickListener onClickListener) {
        this(onClickListener, 1000);
    }

    public GGCOnClickListener(@NonNull Runnable runnable) {
        // Wraps the Runnable in a listener that ignores the clicked view, then takes the 1000 ms,
        // no-vibration path.
        this((view) -> runnable.run());
    }

    public GGCOnClickListener(@NonNull View.OnClickListener onClickListener, boolean needVibrate) {
        this(onClickListener,1000, needVibrate);
    }

    public GGCOnClickListener(View.OnClickListener onClickListener, long mixDurationMills) {
        this(onClickListener, mixDurationMills, false);
    }

    public GGCOnClickListener(View.OnClickListener onClickListener, long mixDurationMills, boolean needVibrate) {
        mOnClickListener = onClickListener;
        mMixDurationMills = mixDurationMills;
        mNeedVibrate = needVibrate;
    }


    @Override
    public void onClick(View v) {
        // The first click always passes, because the stored time starts at 0. Example with a 1000
        // ms gap: handled at 5000, a tap at 5600 gives 600 and is dropped, a tap at 6000 gives
        // 1000, which is not below 1000, so it is handled.
        if (System.currentTimeMillis() - mLastHandledTime < mMixDurationMills) {
            return;
        }
        if (mNeedVibrate) {
            vibrate(v);
        }

        // The time is stored before delegating, so dropped taps never move the window forward.
        mLastHandledTime = System.currentTimeMillis();
        mOnClickListener.onClick(v);
    }

    private void vibrate(View v) {
        Context context = v.getContext();
        if (context == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        // A 1 ms pulse; it is skipped quietly when there is no context or no vibrator service.
        vibrator.vibrate(1L);
    }

    public void setMixDurationMills(long mixDurationMills) {
        mMixDurationMills = mixDurationMills;
    }
}
