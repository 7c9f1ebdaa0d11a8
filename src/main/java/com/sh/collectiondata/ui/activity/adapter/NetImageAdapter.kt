/*
 * Shows image URLs as 80dp thumbnails in a RecyclerView, loaded through AQuery. Tapping a
 * thumbnail builds an intent for NewLookPhotoActivity that carries the whole list and the tapped
 * index. The adapter hands that intent to the listener instead of starting the activity itself, so
 * the listener decides how to open it.
 */
package com.sh.collectiondata.ui.activity.adapter

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import com.androidquery.AQuery
import com.autonavi.paipai.common.ConApplication
import com.autonavi.paipai.common.utils.PublicUtil
import com.sh.collectiondata.adapter.ShowPhotoAdapter
import com.sh.collectiondata.ui.activity.common.NewLookPhotoActivity
import com.sh.collectiondata.utils.AqueryUtil
import com.sh.paipai.R

class NetImageAdapter(val listener:ShowPhotoAdapter.OnItemPhotoClickAdapterListener) :
    RecyclerView.Adapter<NetImageAdapter.NetViewHolder>() {

    /**
     * Assigning a new list redraws all rows, while changing the current list in place does not.
     */
    var list:MutableList<String> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NetViewHolder {
        // The view is inflated with the application context and no parent, so its layout params
        // are set here by hand.
        val view = View.inflate(ConApplication.getContext(), R.layout.item_photo2, null)
        val ll = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Both sides are 80dp, converted to pixels, which makes every cell square whatever the
        // screen density.
        ll.width = PublicUtil.dip2px(ConApplication.getContext(), 80f)
        ll.height = PublicUtil.dip2px(ConApplication.getContext(), 80f)
        view.layoutParams = ll
        return NetViewHolder(view)
    }

    override fun onBindViewHolder(holder: NetViewHolder, position: Int) {
        holder.setData(position)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class NetViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val iv_photo = view.findViewById<ImageView>(R.id.iv_photo)
        fun setData(position: Int) {
            // The status and remove controls are hidden, so these cells can only be viewed.
            itemView.findViewById<LinearLayout>(R.id.lay_status).visibility = View.GONE
            itemView.findViewById<ImageButton>(R.id.ib_remove).visibility = View.GONE
            (AqueryUtil.getInstance(ConApplication.context)
                .id(iv_photo) as AQuery).image(list[position], false, true)
            itemView.setOnClickListener {
                val intent = Intent(itemView.context, NewLookPhotoActivity::class.java)
                // The cast needs the list to be a java.util.ArrayList, as the default from
                // mutableListOf is, so it can be put into the intent as a Serializable.
                intent.putExtra("images", list as ArrayList<String?>)
                intent.putExtra("index", position)
                intent.putExtra("type", "net_image")
                listener.OnItemPhotoClick(intent, position)
            }
        }
    }
}
