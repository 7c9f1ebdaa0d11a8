/*
 * Shows a dialog with three image buttons. Close only dismisses, while take-photo and select-photo
 * first call the matching SelectPhotoDialogInter method and then dismiss. The callback field is
 * read at click time, so it may be set after construction, and with no callback set the choice
 * buttons just close the dialog.
 */
package com.sh.collectiondata.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.sh.paipai.R;

public class SelectPhotoDialog extends Dialog {
    /**
     * Optional; while null, the two choice buttons only dismiss the dialog.
     */
    private SelectPhotoDialogInter selectPhotoDialogInter;

    public SelectPhotoDialog(Context context) {
        super(context);
        init(context);
    }

    protected SelectPhotoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    public SelectPhotoDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public void setSelectPhotoDialogInter(SelectPhotoDialogInter selectPhotoDialogInter) {
        this.selectPhotoDialogInter = selectPhotoDialogInter;
    }

    private void init(Context context) {

        // Inflated with no parent; this view becomes the dialog's content once setContentView runs
        // below.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.select_photo_dialog, null);

        ImageView iv_close = view.findViewById(R.id.iv_close);
        ImageView iv_take_photo = view.findViewById(R.id.iv_take_photo);
        ImageView iv_select_photo = view.findViewById(R.id.iv_select_photo);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectPhotoDialog.this.dismiss();
            }
        });
        iv_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss, so it executes while the dialog is still
                // showing.
                if(selectPhotoDialogInter!=null){
                    selectPhotoDialogInter.clickTakePhoto();
                }
                SelectPhotoDialog.this.dismiss();
            }
        });
        iv_select_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectPhotoDialogInter!=null){
                    selectPhotoDialogInter.clickSelectPhoto();
                }
                SelectPhotoDialog.this.dismiss();
            }
        });

        // With cancelable false, neither the back key nor a touch outside closes the dialog,
        // leaving the three buttons as the ways out.
        setCancelable(false);
        setContentView(view);

    }


    public interface SelectPhotoDialogInter {
        void clickTakePhoto();

        void clickSelectPhoto();
    }
}
