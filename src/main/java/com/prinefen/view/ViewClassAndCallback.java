/*
 * Pairs a View class with a callback that ScrollViewCreator runs after instantiating and adding
 * that view. The three-argument of wraps the callback in ProxyCallback, which applies a ViewInfo's
 * margins, height and elevation to the view before calling the wrapped callback.
 */
package com.prinefen.view;

import android.view.View;
import android.widget.LinearLayout;

public class ViewClassAndCallback<VIEW extends View> {
    public Class<VIEW> clazz;

    public Callback<VIEW> callback;

    private ViewClassAndCallback(Class<VIEW> clazz, Callback<VIEW> callback) {
        this.clazz = clazz;
        this.callback = callback;
    }

    /**
     * 新建一个 ViewClassAndCallback 实例。
     *
     * @param clazz    View 的类型
     * @param callback 在创建后，返回创建后的实例
     * @return ViewClassAndCallback
     */
    public static <VIEW extends View> ViewClassAndCallback<VIEW> of(Class<VIEW> clazz, Callback<VIEW> callback) {
        return new ViewClassAndCallback<>(clazz, callback);
    }

    /**
     * 新建一个 ViewClassAndCallback 实例。
     *
     * @param clazz     View 的类型
     * @param viewInfo  View 的相关信息
     * @param callback  在创建后，返回创建后的实例
     * @return ViewClassAndCallback
     */
    public static <VIEW extends View> ViewClassAndCallback<VIEW> of(Class<VIEW> clazz, ViewInfo viewInfo, Callback<VIEW> callback) {
        // A null ViewInfo gives the same result as the two-argument of.
        if (viewInfo == null) {
            return new ViewClassAndCallback<>(clazz, callback);
        }
        return new ViewClassAndCallback<>(clazz, new ProxyCallback<>(viewInfo, callback));
    }


    public interface Callback<VIEW extends View> {
        void onCreated(VIEW view);
    }


    public static class ProxyCallback<VIEW extends View> implements Callback<VIEW> {
        private ViewInfo mViewInfo;
        private Callback<VIEW> mCallback;

        ProxyCallback(ViewInfo viewInfo, Callback<VIEW> callback) {
            mViewInfo = viewInfo;
            this.mCallback = callback;
        }

        @Override
        public void onCreated(VIEW view) {
            // A null view comes from a failed reflective construction and is passed on with no
            // layout changes.
            if (mViewInfo == null || view == null) {
                mCallback.onCreated(view);
                return;
            }
            // The cast needs the view to sit in a LinearLayout already, which ScrollViewCreator
            // ensures by adding it before calling back.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Converts dp to pixels with truncation: marginTop 5 at density 2.625 gives 13.125,
            // stored as 13.
            lp.topMargin = (int) (mViewInfo.marginTop * PrinefenView.density);
            lp.bottomMargin = (int) (mViewInfo.marginBottom * PrinefenView.density);
            lp.setMarginStart((int) (mViewInfo.marginStart * PrinefenView.density));
            lp.setMarginEnd((int) (mViewInfo.marginEnd * PrinefenView.density));
            // Non-positive heights keep the WRAP_CONTENT set by ScrollViewCreator; height 48 at
            // density 2.5 gives 120 pixels.
            if (mViewInfo.height > 0) {
                lp.height = (int) (mViewInfo.height * PrinefenView.density);
            }
            if (mViewInfo.elevation > 0) {
                view.setElevation(mViewInfo.elevation);
            }
            view.setLayoutParams(lp);
            mCallback.onCreated(view);
        }
    }


}
