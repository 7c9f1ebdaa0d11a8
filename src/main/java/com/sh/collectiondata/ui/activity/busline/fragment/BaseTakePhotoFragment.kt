/*
 * Starts a camera activity, checks what it returns, and passes each accepted capture to subclasses
 * as a Photo. startTakePhoto replaces photoParams and launches CameraActivity. onActivityResult
 * filters the result codes and checks the returned URI. It then runs FilesUtils.createEncryptPhoto
 * on photoParams, checks the produced file, and copies the intent extras into the PhotoResult. The
 * private onTakePhotoResult turns that into a Photo and hands it to the abstract
 * onTakePhotoResult. A score under 100 then opens a retake dialog; its confirm button records
 * retakeUuid, which subclasses consume through retakenPhoto once the replacement arrives.
 */
package com.sh.collectiondata.ui.activity.busline.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Environment
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.autonavi.camera.CameraActivity
import com.autonavi.camera.CameraConst
import com.autonavi.camera.CameraInterface
import com.autonavi.camera.CommonPhoto
import com.autonavi.collection.location.Point
import com.autonavi.paipai.common.ConApplication
import com.autonavi.paipai.common.utils.CommonToast
import com.autonavi.paipai.common.utils.NoteUtils
import com.autonavi.paipai.common.utils.UmengUtil
import com.autonavi.photosdk.entity.PhotoParams
import com.autonavi.photosdk.entity.PhotoResult
import com.autonavi.photosdk.utils.FilesUtils
import com.sh.collectiondata.ui.widget.CustomDialog
import com.sh.collectiondata.bean.Photo
import com.sh.collectiondata.ui.activity.common.NewLookPhotoActivity

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

abstract class BaseTakePhotoFragment : Fragment() {

    /**
     * Replaced on every startTakePhoto; the result handling reads its path, so each result is tied
     * to the most recent start call.
     */
    private var photoParams = PhotoParams()

    /**
     * Kept so that the dialog's own button listeners can cancel it; reassigned each time a retake
     * prompt is built.
     */
    private var reTakePhotoDialog: Dialog? = null

    // UUID of the photo being retaken, replaced once the new photo arrives
    protected var retakeUuid: String? = null


    /**
     * 开始拍照
     */
    fun startTakePhoto(path:String,takeType:Int = 0,
                       list1:ArrayList<CommonPhoto> = ArrayList(),
                       list2: ArrayList<CommonPhoto> = ArrayList()){
        //开始拍照

        photoParams = PhotoParams()
        photoParams.path = path
        val file = File(photoParams.path)
        if (!file.exists()) {
            // mkdir makes only the last path segment, so the parent of path must already exist.
            file.mkdir()
        }
        CameraInterface.setCameraFloder(photoParams.path)
        CameraInterface.setCameraPictureSize(1024)
        // takeType and both lists pass to CameraActivity unchanged. onActivityResult never
        // compares requestCode with 88, so any request code that passes its filters is handled as
        // a capture.
        val cameraIntent = Intent(activity, CameraActivity::class.java)
        cameraIntent.putExtra("path", CameraConst.getFolderName())
        cameraIntent.putExtra("UUID",
                CameraConst.getUUID()
        )
        cameraIntent.putExtra("NoFocusTake", CameraConst.NoFocusTake)

        cameraIntent.putExtra("takeType", takeType)
        cameraIntent.putExtra("list1", list1)
        cameraIntent.putExtra("list2", list2)
        startActivityForResult(cameraIntent, 88)
    }

    fun lookImage(params : HashMap<String,Any>){
        //查看图片
        val intent = Intent(activity, NewLookPhotoActivity::class.java)
        // Each key must be present with the casted type; a missing key or another type makes the
        // cast throw.
        intent.putExtra("images",params["images"] as ArrayList<*>)
        intent.putExtra("index",params["index"] as Int)
        intent.putExtra("type","busline_do")
        intent.putExtra("needLocation",params["needLocation"] as Boolean)
        startActivityForResult(intent,1112)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Request code 65, any request code above 10000, and result codes 1200 or 0 all end as a
        // cancel before the intent is read.
        if (requestCode == 65
            || requestCode > (10 * 1000)
            || resultCode == 1200
            || resultCode == 0) {
            this.onCancelTakePhoto()
            return
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            // 取消拍照
            val result = PhotoResult()
            result.setStatus(-6)
            result.setMessage("用户取消拍照了")
            this.onTakePhotoResult(result)
            return
        }

        if (intent == null) {
            this.onCancelTakePhoto()
            return
        }
        val uri = intent.data
        // An empty path on the returned data URI counts as a failed capture and shows the retry
        // toast.
        if (TextUtils.isEmpty(uri.getPath())) {
            onCancelTakePhoto()
            CommonToast.showShortToast("拍摄失败,请重试")
            return
        }
        // allPath carries the captured file into createEncryptPhoto, next to the folder path set
        // by startTakePhoto.
        photoParams.allPath = uri.getPath()

        // Every failure branch in the callback cancels and shows the same toast; only a result
        // that passes all checks reaches onTakePhotoResult.
        FilesUtils.createEncryptPhoto(photoParams
        ) { result ->
            if (result.getStatus() < 0) {
                onCancelTakePhoto()
                CommonToast.showShortToast("拍摄失败,请重试")
                return@createEncryptPhoto
            }
            if (TextUtils.isEmpty(result.getSourceFileName())) {
                onCancelTakePhoto()
                CommonToast.showShortToast("拍摄失败,请重试")
                return@createEncryptPhoto
            }
            var tempPhoto = File(result.getSourceFileName())
            val externalStorageDirectory = Environment.getExternalStorageDirectory()
            // The log line is written before the size check, so failed files are logged too.
            NoteUtils.writeToFile(externalStorageDirectory.absolutePath + File.separator + "CollectionData"
                    + "/log", "photo", "base encryptPhoto  " + tempPhoto.absolutePath + "--" + tempPhoto.exists())
            // A missing file or one under 1024 bytes, for example 800 bytes, is treated as a
            // failed capture.
            if (!tempPhoto.exists() || tempPhoto.length() < 1024) {
                onCancelTakePhoto()
                CommonToast.showShortToast("拍摄失败,请重试")
                return@createEncryptPhoto
            }
            // UUID, location, angle and orientation come from the camera's result intent. The
            // float extras are truncated to Int, so 89.9 becomes 89.
            result.setUUID(intent.getStringExtra("UUID"))
            result.setLocation(intent.getParcelableExtra("location"))
            result.setAngle(intent.getFloatExtra("angle", 0f).toInt())
            result.setOrientation(intent.getFloatExtra("orientation", 0f).toInt())
            this.onTakePhotoResult(result)
        }

    }


    private fun onTakePhotoResult(result: PhotoResult) {
        val photo = Photo()
        // The Photo gets a fresh random UUID that is separate from the UUID set on the result.
        photo.UUID = UUID.randomUUID().toString()
        photo.path = photoParams.path
        photo.fileName = result.sourceFileName


        photo.angle = result.angle
        photo.orientation = result.orientation


        // The location must be a Point. Only a latitude above 15 copies accuracy, coordinates,
        // speed and time. Otherwise, for example at latitude 0.0, x and y come from the user's
        // current position and the other fields keep Photo's defaults.
        val l = result.location as Point
        if(l.latitude>15) {
            photo.accuracy = l.accuary.toInt()
            photo.x = l.longitude
            photo.speed = l.speed
            photo.y = l.latitude
            photo.time = l.time
            Log.e("==", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(l.time)))
            //使用定位成功打点
            UmengUtil.onEvent(ConApplication.getContext(),"Location_Success")
        }
        else{
            photo.x = ConApplication.getUserInfo().currentX
            photo.y = ConApplication.getUserInfo().currentY
        }

        // The subclass receives the photo before the retake prompt, so a retake replaces an entry
        // it already holds, matched by this photo's UUID.
        onTakePhotoResult(photo)
        if (result.getScore() < 100) {
            showRetakePhotoDialog(photo.UUID)
        }else if(result.getScore() < 100){
            showRetakePhotoDialog(photo.UUID)
        }
    }

    /**
     * Converts a CommonPhoto into a Photo using the same latitude rule. path becomes the parent
     * directory, while fileName keeps the full path. An empty path leaves path unset.
     */
    fun createPhoto(commonPhoto: CommonPhoto,type : Int): Photo {
        val photo = Photo()
        photo.UUID = UUID.randomUUID().toString()
        if (!TextUtils.isEmpty(commonPhoto.path)){
            photo.path = File(commonPhoto.path).parent
        }
        photo.fileName = commonPhoto.path
        photo.angle = commonPhoto.angle
        photo.orientation = commonPhoto.orientation
        photo.photoType = type
        val lo=commonPhoto.location
        if(lo.getLatitude()>15) {
            photo.accuracy = lo.getAccuary().toInt()
            photo.x = lo.getLongitude()
            photo.speed = lo.getSpeed()
            photo.y = lo.getLatitude()
            photo.time = lo.getTime()
            Log.e("==", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(lo.getTime())))
            //使用定位成功打点
            UmengUtil.onEvent(ConApplication.getContext(),"Location_Success")
        }
        else{
            photo.x = ConApplication.getUserInfo().currentX
            photo.y = ConApplication.getUserInfo().currentY
        }
        return photo
    }

    private fun showRetakePhotoDialog(uuid : String) {
        // No prompt is shown when the host activity is already finishing.
        if (activity != null && activity!!.isFinishing) {
            return
        }
        reTakePhotoDialog = CustomDialog.createCustomDialog(activity,
            "照片不清晰,请重新拍摄", View.OnClickListener {
                // 重新拍照
                retakeUuid = uuid
                // retakeUuid is set before reTakePhoto so that retakenPhoto can find the replaced
                // photo when the new capture comes back.
                reTakePhoto(uuid)
                if (activity != null && !activity!!.isFinishing && reTakePhotoDialog != null) {
                    reTakePhotoDialog!!.cancel()
                }
            },
            "确认", View.OnClickListener {
                // 可用拍照
                if (activity != null && !activity!!.isFinishing && reTakePhotoDialog != null) {
                    // The second button only closes the dialog; the low-score photo stays and
                    // retakeUuid is not touched.
                    reTakePhotoDialog!!.cancel()
                }
            },"取消", false, null
        )
        if (activity != null && !activity!!.isFinishing && reTakePhotoDialog != null) {
            reTakePhotoDialog!!.show()
        }

    }

    /**
     * The photo of list that a pending retake replaces (the last one with its UUID), or null. Its
     * file is deleted unless the new photo reuses the name; the caller takes it out of the list.
     */
    protected fun retakenPhoto(list: List<Photo>, photo: Photo): Photo? {
        val uuid = retakeUuid ?: return null
        // Cleared before the lookup, so a pending retake is used up once even when no photo
        // matches.
        retakeUuid = null
        val old = list.lastOrNull { it.UUID == uuid } ?: return null
        // If the old file is a.jpg and the new one is b.jpg, a.jpg is deleted; equal names keep
        // the file the new photo uses.
        if (old.fileName != photo.fileName) {
            File(old.fileName).delete()
        }
        return old
    }

    /**
     * 拍照失败的回调
     */
    abstract fun onCancelTakePhoto()

    /**
     * 拍照结果
     */
    abstract fun onTakePhotoResult(photo:Photo)

    /**
     * 重新拍照
     */
    abstract fun reTakePhoto(uuid : String)

}
