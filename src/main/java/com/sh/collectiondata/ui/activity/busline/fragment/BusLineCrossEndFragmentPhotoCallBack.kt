/*
 * Receives a photo-creation result, refreshes the photo adapter on success, and logs the produced
 * file name and whether it exists.
 */
package com.sh.collectiondata.ui.activity.busline.fragment

import android.os.Environment
import android.text.TextUtils

import com.autonavi.paipai.common.utils.NoteUtils
import com.autonavi.photosdk.entity.PhotoResult
import com.autonavi.photosdk.interfaces.PhotoCreatedCallBack
import com.sh.collectiondata.adapter.BuslineItemPhotoAdapter

import java.io.File

internal class BusLineCrossEndFragmentPhotoCallBack(private val adapter: BuslineItemPhotoAdapter) : PhotoCreatedCallBack{

    override fun callBack(result: PhotoResult?) {
        // The adapter refreshes only for status 0 with a non-empty source file name; a null result
        // throws at the !!.
        if (result!!.status == 0) {
            if (!TextUtils.isEmpty(result.sourceFileName)) {
                adapter.notifyDataSetChanged()
            }
        }
        // The log entry is written for every result, including failures, under CollectionData/log
        // on external storage.
        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        NoteUtils.writeToFile(externalStorageDirectory.absolutePath + File.separator + "CollectionData"
                + "/log", "photo", "end encryptPhoto  " + result.sourceFileName + "--" + java.io.File(result.sourceFileName).exists())
    }
}
