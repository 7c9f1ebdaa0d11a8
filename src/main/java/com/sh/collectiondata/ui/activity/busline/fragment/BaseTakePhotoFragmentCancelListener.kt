/*
 * Wraps a Kotlin function as a DialogInterface.OnCancelListener that forwards the cancelled dialog
 * to it.
 */
package com.sh.collectiondata.ui.activity.busline.fragment

import android.content.DialogInterface

private class BaseTakePhotoFragmentCancelListener(private val function: (DialogInterface?)->Unit) : DialogInterface.OnCancelListener{
    override fun onCancel(dialog: DialogInterface?) {
        function(dialog)
    }
}
