/*
 * Handles the photo SDK's result after a photo is created: it refreshes the photo adapter on
 * success and writes a log line.
 */
package com.sh.collectiondata.ui.activity.busline.fragment

import android.os.Environment
import android.text.TextUtils

import com.autonavi.paipai.common.utils.NoteUtils
import com.autonavi.photosdk.entity.PhotoResult
import com.autonavi.photosdk.interfaces.PhotoCreatedCallBack
import com.sh.collectiondata.adapter.BuslineItemPhotoAdapter

import java.io.File

internal class BusLineStartFragmentPhotoCallBack(private val adapter: BuslineItemPhotoAdapter):PhotoCreatedCallBack {
    override fun callBack(result: PhotoResult) {
        // Only status 0 with a non-empty source file name redraws the list.
        if (result.status == 0 && !TextUtils.isEmpty(result.sourceFileName)) {
            adapter.notifyDataSetChanged()
        }
        // Runs for every result and records whether the source file exists.
        NoteUtils.writeToFile(
            Environment.getExternalStorageDirectory().absolutePath + File.separator + "CollectionData/log",
            "photo",
            "start encryptPhoto  " + result.sourceFileName + "--" + File(result.sourceFileName).exists()
        )
    }
}
