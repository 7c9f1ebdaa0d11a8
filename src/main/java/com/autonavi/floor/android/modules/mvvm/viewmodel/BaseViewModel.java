/*
 * Gives its UI two observable channels, a loading flag and a one-shot hint message, both backed by
 * LiveData. Subclasses push values through the protected methods, and the UI observes the public
 * getters.
 */
package com.autonavi.floor.android.modules.mvvm.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.autonavi.floor.android.extention.SingleLiveEvent;

public class BaseViewModel extends AndroidViewModel {


    public BaseViewModel(@NonNull Application application) {
        super(application);
    }



    private SingleLiveEvent<String> mOnceHintMsg = new SingleLiveEvent<>();

    protected void postOnceHintMsg(String onceMsg) {
        mOnceHintMsg.postValue(onceMsg);
    }



    /**
     * postValue lets showLoading and hideLoading run off the main thread; if several values are
     * posted before the main thread handles them, observers receive only the last one.
     */
    private MutableLiveData<Boolean> mShowLoading = new MutableLiveData<>();

    protected void showLoading() {
        mShowLoading.postValue(true);
    }

    protected void hideLoading() {
        mShowLoading.postValue(false);
    }




    /**
     * Exposed as read-only LiveData, so callers can observe the loading flag but cannot set it.
     */
    @NonNull
    public LiveData<Boolean> getShowLoading() {
        return mShowLoading;
    }

    @NonNull
    public SingleLiveEvent<String> getOnceHintMsg() {
        return mOnceHintMsg;
    }
}
