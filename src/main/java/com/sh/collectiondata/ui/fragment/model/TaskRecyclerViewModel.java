/*
 * Adapts the recycler list model for bus lines so that a reload first sets the parent's mIsLoading
 * to false and minReloadInterval to zero. reloadUpdate does the same as reload, but first reads
 * the parent's private mExtraParamsForLogic by reflection and logs each of its entries.
 * getExtraParamsForLogic exposes single entries of that map.
 */
package com.sh.collectiondata.ui.fragment.model;

import android.app.Application;
import android.util.Log;

import com.autonavi.collection.recyclerview.recyclerview.fragment.viewmodel.RecyclerViewModel;
import com.sh.collectiondata.bean.Busline;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class TaskRecyclerViewModel extends RecyclerViewModel<Busline> {

    private final String TAG = "TaskRecyclerViewModel";

    public TaskRecyclerViewModel(Application application) {
        super(application);
    }

    public boolean reloadUpdate() {
        mIsLoading = false;
        minReloadInterval = 0;
        // The parent is found as the direct superclass, where the private field is declared.
        Class parentClass = this.getClass().getSuperclass();
        try {
            Log.d(TAG, "startreloadUpdate");
            Field extra = parentClass.getDeclaredField("mExtraParamsForLogic");
            extra.setAccessible(true);
            HashMap<String, Object> ss = (HashMap<String, Object>) extra.get(this);
            for (Map.Entry<String, Object> stringObjectEntry : ss.entrySet()) {
                Log.d(TAG, "key==" + stringObjectEntry.getKey() + " vel==" + stringObjectEntry.getValue());
            }
            Log.d(TAG, "endtreloadUpdate==" + extra.getType().toString());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return super.reload();
    }

    @Override
    public boolean reload() {
        // The parent's reload therefore sees no load in progress and a zero minimum interval.
        mIsLoading = false;
        minReloadInterval = 0;
        return super.reload();
    }

    public Object getExtraParamsForLogic(String key) {
        // Returns null for a key that is not in the map.
        return mExtraParamsForLogic.get(key);
    }

    @Override
    protected boolean onLoadMore(int loadCount) {
        return super.onLoadMore(loadCount);
    }
}
