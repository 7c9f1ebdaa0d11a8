/*
 * Removes a task's local data on a worker thread, then closes the activity on the UI thread.
 * PointTaskInfoViewModel.deleteTask builds it, with isRealDelete and isToComment taken from the
 * server's unlock reply. The task row is either deleted or set to status 7. After that, the task's
 * stations, boards, photos and folder are removed.
 */
package com.sh.collectiondata.ui.activity.viewmodel

import android.content.Intent

import com.ali.auth.third.core.context.KernelContext
import com.autonavi.paipai.common.net.Urls
import com.autonavi.paipai.common.utils.PublicUtil
import com.sh.collectiondata.bean.StopTask
import com.sh.collectiondata.db.station.DBManager
import com.sh.collectiondata.ui.activity.PointTaskInfoActivity
import com.sh.collectiondata.ui.activity.common.H5UnLockCommentActivity
import com.sh.collectiondata.utils.StationPrefUtils

import java.io.File

internal class DeleteTaskRunnable(private val isRealDelete: Boolean, private val stopTask: StopTask, private val activity: PointTaskInfoActivity, private val isToComment: Boolean) : Runnable {
    override fun run() {
        // In both branches the child rows for this task id are deleted below. The task row itself
        // remains only when isRealDelete is false.
        if (isRealDelete)
            DBManager.deleteStopTask(stopTask.id)
        else {
            //更改任务为失效
            stopTask.taskStatus = 7
            DBManager.updateStopTask(stopTask)
        }
        //2-删除该任务对应得所有站点数据
        DBManager.deleteStationStopTaskId(stopTask.id)
        //3-删除该任务对应得站点下所有站牌数据
        DBManager.deleteStopBoard(stopTask.id)
        //4-删除该任务得所有图片数据
        DBManager.deleteStopPhotoByStopTaskId(stopTask.id)
        //删除文件夹
        val taskName = stopTask.userName + "_" + stopTask.taskStationId + "_" + stopTask.myId
        // For userName "u", taskStationId 12 and myId 3, the folder is "u_12_3" under the root
        // directory.
        val task_file = PublicUtil.getRootDirectory() +File.separator+taskName
        val file_task = File(task_file)
        PublicUtil.deleteFolder(file_task)

        // All screen work is posted to the UI thread. When the comment page is wanted, it is
        // started before the cached task is cleared and the activity finishes.
        activity.runOnUiThread {
            if (isToComment) {
                StationPrefUtils.clearStationTaskIsFirstPhoto(KernelContext.getApplicationContext(), activity.user, stopTask.taskStationId)
                //跳转h5评论
                val url: String = Urls.station.H5_UNLOCK_COMMENT + "taskStationId=" + stopTask.taskStationId + "&myId=" + stopTask.myId
                var intent: Intent = Intent(activity, H5UnLockCommentActivity::class.java)
                intent.putExtra("h5url", url)
                activity.startActivity(intent)
            }
            //清空缓存任务
            StationPrefUtils.putAcheTask(KernelContext.getApplicationContext(), null)
            activity.finish()
        }
    }
}
