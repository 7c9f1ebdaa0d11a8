/*
 * Photo cell that inflates item_photo into itself, fixes its size at 80 dp square and gives
 * callers the image view and the status container.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.paipai.R;

public class PhotoLayout extends LinearLayout {

    private ImageView imageView;
    private LinearLayout lay_status;

    public PhotoLayout(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Because a root is given, inflate attaches the layout to this view and returns this view,
        // so the size below applies to the cell itself.
        View view =inflater.inflate(R.layout.item_photo, this);
        imageView = (ImageView) view.findViewById(R.id.iv_photo);
        lay_status = (LinearLayout) view.findViewById(R.id.lay_status);

        // The FILL_PARENT values are overwritten at once by the fixed 80 dp width and height.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        lp.width = PublicUtil.dip2px(ConApplication.getContext(), 80);
        lp.height = PublicUtil.dip2px(ConApplication.getContext(), 80);
        view.setLayoutParams(lp);


    }

    public LinearLayout getLay_status() {
        return lay_status;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
