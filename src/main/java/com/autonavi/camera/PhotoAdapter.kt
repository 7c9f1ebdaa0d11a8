/*
 * Shows photo slots in a RecyclerView, each drawn either as a placeholder or as a thumbnail with a
 * delete button. The list starts with three empty CommonPhoto entries, and bind picks the view
 * state from whether a slot's path is empty. Deleting clears the path and redraws everything
 * instead of removing the entry, so the slot count stays the same.
 */
package com.autonavi.camera

import android.content.Context
import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.androidquery.AQuery
import com.androidquery.callback.AjaxStatus
import com.androidquery.callback.BitmapAjaxCallback
import com.autonavi.paipai.common.R
import com.autonavi.paipai.common.utils.PublicUtil
import com.autonavi.photosdk.utils.FilesUtils

import java.io.File

class PhotoAdapter(context: Context): RecyclerView.Adapter<PhotoAdapter.PhotoHolder>() {
    /**
     * The item count and positions come straight from this list; within this adapter, entries are
     * only changed in place.
     */
    val list = ArrayList<CommonPhoto>()
    val query = AQuery(context)

    init {
        // three empty slots, shown as placeholders until a photo is set
        list.add(CommonPhoto())
        list.add(CommonPhoto())
        list.add(CommonPhoto())
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoHolder {

        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.item_photo_camera, parent, false)
        val holder = PhotoHolder(rootView)
        return holder
    }

    override fun onBindViewHolder(holder: PhotoHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return this.list.size
    }

    inner class PhotoHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val iv = itemView.findViewById<ImageView>(R.id.iv)
        val iv_delete = itemView.findViewById<ImageView>(R.id.iv_delete)
        val rl_hold = itemView.findViewById<RelativeLayout>(R.id.rl_hold)

        fun bind(position: Int) {
            val photo = list[position]
            if(photo.path.equals("")){
                rl_hold.visibility = View.VISIBLE
                iv.visibility = View.GONE
                iv_delete.visibility = View.GONE
            }else{
                rl_hold.visibility = View.GONE
                iv.visibility = View.VISIBLE
                iv_delete.visibility = View.VISIBLE
                // Decodes the local file for a 55dp target width; the callback only applies the
                // resulting bitmap, which can be null.
                query.id(iv).image(File(photo.path), false, PublicUtil.dip2px(itemView.context, 55F), object :
                    BitmapAjaxCallback() {
                    override fun callback(url: String, iv: ImageView, bm: Bitmap?, status: AjaxStatus) {
                        query.id(iv).image(bm)
                    }
                }, FilesUtils.getByteCount(photo.path))
            }

            // The listener is set again on every bind, so it captures the photo now at this
            // position; an emptied path shows as a placeholder on the next bind.
            iv_delete.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    photo.path = ""
                    notifyDataSetChanged()
                }
            })
        }
    }
}
