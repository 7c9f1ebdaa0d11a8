/*
 * Shows one row per required permission, asks for any that are not yet granted, and when none are
 * missing passes itself to the static onAllPermissionGranted callback and finishes. onCreate
 * builds the rows from PERMISSIONS and calls requestMissing at once. The grant button calls
 * requestMissing again after a denial. onRequestPermissionsResult ignores grantResults and checks
 * the permissions again through missing(). If no callback is set, the activity still finishes.
 */
package com.autonavi.collection.permissions

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

/**
 * Launcher screen: lists the permissions the app needs, with a [PermissionItemView] row each, asks
 * for them, and once all are granted hands itself to [onAllPermissionGranted] and finishes.
 */
class PermissionCheckActivity : Activity() {

    fun interface OnAllPermissionGranted {
        fun onGranted(activity: Activity)
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult so that results from other requests are ignored.
         */
        private const val REQUEST_CODE = 1

        /**
         * Static and shared by every instance, so it must be assigned before the activity reaches
         * allGranted; JvmStatic exposes it to Java as a static accessor.
         */
        @JvmStatic
        var onAllPermissionGranted: OnAllPermissionGranted? = null

        private val PERMISSIONS = arrayOf(
                Row(Manifest.permission.ACCESS_FINE_LOCATION, R.drawable.permission_location,
                        "位置", "采集任务需要记录拍摄位置和轨迹"),
                Row(Manifest.permission.CAMERA, R.drawable.permission_camera,
                        "相机", "采集任务需要拍摄照片"),
                Row(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.drawable.permission_storage,
                        "存储", "保存采集的照片和任务数据"),
                Row(Manifest.permission.READ_PHONE_STATE, R.drawable.permission_phone,
                        "电话", "识别设备，保障账号安全"))
    }

    private class Row(val permission: String, val iconID: Int, val name: String, val reason: String)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission_check)
        val list = findViewById<LinearLayout>(R.id.permission_list_layout)
        for (row in PERMISSIONS) {
            val item = PermissionItemView(this)
            item.updateUIWithBundle(PermissionItemView.Bundle(row.iconID, row.name, row.reason))
            list.addView(item)
        }
        findViewById<Button>(R.id.grant_button).setOnClickListener { requestMissing() }
        requestMissing()
    }

    /**
     * Below API 23 the predicate is false for every entry, so the list is empty and all
     * permissions count as granted; for example, if only CAMERA is denied on API 23 or higher, the
     * result is [CAMERA].
     */
    private fun missing(): List<String> = PERMISSIONS.map { it.permission }.filter {
        Build.VERSION.SDK_INT >= 23 && checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
    }

    private fun requestMissing() {
        val missing = missing()
        if (missing.isEmpty()) {
            allGranted()
        } else {
            // Shown whenever something is still missing, so the user can ask again after a denial.
            findViewById<View>(R.id.grant_button).visibility = View.VISIBLE
            requestPermissions(missing.toTypedArray(), REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // When some permissions are still missing, nothing happens here, and only the grant button
        // can ask again.
        if (requestCode == REQUEST_CODE && missing().isEmpty()) {
            allGranted()
        }
    }

    private fun allGranted() {
        onAllPermissionGranted?.onGranted(this)
        finish()
    }
}
