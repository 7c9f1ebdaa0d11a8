/*
 * Turns the library's raw response callback into typed callbacks. On success it reads the type
 * argument fixed by the subclass, then either passes the raw data on as a String or parses it with
 * Gson into that type. Conversion errors and transport failures both end in onRequestFailure.
 */
package com.autonavi.paipai.common.network;

import com.autonavi.gxdlib.anynetwork.AnyResponse;
import com.autonavi.gxdlib.anynetwork.IAnyAsyncCallback;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class AnyAsyncCallback<T> implements IAnyAsyncCallback {
    @Override
    public void onSuccess(AnyResponse anyResponse) {
        // This works only for a direct subclass that fixes T, such as an anonymous
        // AnyAsyncCallback<String>. Otherwise the cast to ParameterizedType fails, and it sits
        // outside the try block.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        Class clazz = type instanceof Class ? (Class) type : null;
        try {
            if (clazz == String.class) {
                Object data = anyResponse.getData();
                if (data == null) {
                    onRequestSuccess(null);
                } else {
                    onRequestSuccess((T) data.toString());
                }
            } else {
                @SuppressWarnings("unchecked") T responseBean = (T) obtainGson().fromJson(anyResponse.getData().toString(), type);
                onRequestSuccess(responseBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onRequestFailure(e);
        }
    }

    /**
     * Returns a new default Gson on every call. Since the method is public and not final, it can
     * be overridden.
     */
    public Gson obtainGson() {
        return new Gson();
    }

    @Override
    public void onFailure(Throwable ex) {
        onRequestFailure(ex);
    }

    public abstract void onRequestSuccess(T t);

    public abstract void onRequestFailure(Throwable ex);
}
