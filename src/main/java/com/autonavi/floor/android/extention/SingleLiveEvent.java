/*
 * One flag shared by all observers gates delivery: setValue raises it, and each wrapping observer
 * clears it with compareAndSet before passing the value on. With several observers registered,
 * only the first one notified receives a given value, while the others find the flag already
 * cleared.
 */
package com.autonavi.floor.android.extention;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 只发送一次的 LiveData：每个新值只交给观察者一次，重新订阅（如界面重建）时不会再收到旧值。
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    private final AtomicBoolean mPending = new AtomicBoolean(false);

    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<T> observer) {
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(@Nullable T t) {
                if (mPending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @MainThread
    @Override
    public void setValue(@Nullable T t) {
        // The flag is raised before super.setValue because dispatch to the observers happens
        // inside that call.
        mPending.set(true);
        super.setValue(t);
    }
}
