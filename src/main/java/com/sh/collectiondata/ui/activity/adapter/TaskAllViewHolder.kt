/*
 * Shows one list item with three photo groups, each in a 4-column grid with a label beside it that
 * reads 已拍 or 未拍. setDate fills the grids from the shared cacheStationPhotoList under the keys
 * "18", "19" and "20", using ShowPhotoAdapter instances made once per holder, and a change
 * listener keeps each label in step with its adapter. setDate1 shows a committed record instead:
 * it replaces each grid's adapter with a new NetImageAdapter fed from the record's pics, colours a
 * status badge from the invalid code and lists the reasons as HTML. Both bind paths end in
 * setShowAndHide, which ties the expand arrow and the cl_more panel to the item's isArrowDown
 * flag.
 */
package com.sh.collectiondata.ui.activity.adapter

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.sh.collectiondata.adapter.ShowPhotoAdapter
import com.sh.collectiondata.bean.Commited
import com.sh.collectiondata.bean.PointTaskBase
import com.sh.collectiondata.bean.StationPhoto
import com.sh.collectiondata.ui.activity.cache.cacheStationPhotoList
import com.sh.paipai.R

/**
 * The same listener goes to the three ShowPhotoAdapters and to every NetImageAdapter made in
 * setDate1, so photo taps from either bind path reach one callback.
 */
class TaskAllViewHolder(rootView: View, val listener: ShowPhotoAdapter.OnItemPhotoClickAdapterListener) : PointTaskInfoAdapter.BaseViewHolder(rootView) {

    /**
     * These adapters are created once per holder with empty lists and reused on every bind;
     * setDate changes their contents through refreshList.
     */
    var mZxclzAdapter = ShowPhotoAdapter(mutableListOf(), 5, true)
    var mNxclzAdapter = ShowPhotoAdapter(mutableListOf(), 5, true)
    var mZbhjAdapter = ShowPhotoAdapter(mutableListOf(), 5, true)

    /**
     * Each grid gets a 4-column GridLayoutManager and its adapter, and each adapter is tagged with
     * photoType 18, 19 or 20. These are the same numbers that setDate uses as string keys into
     * cacheStationPhotoList.
     */
    init {
        rootView.findViewById<RecyclerView>(R.id.rv_zxclz).layoutManager = GridLayoutManager(rootView.context, 4)
        rootView.findViewById<RecyclerView>(R.id.rv_zxclz).adapter = mZxclzAdapter
        mZxclzAdapter.setItemPhotoClickAdapterListener(listener)
        mZxclzAdapter.photoType = 18
        rootView.findViewById<RecyclerView>(R.id.rv_nxclz).layoutManager = GridLayoutManager(rootView.context, 4)
        rootView.findViewById<RecyclerView>(R.id.rv_nxclz).adapter = mNxclzAdapter
        mNxclzAdapter.setItemPhotoClickAdapterListener(listener)
        mNxclzAdapter.photoType = 19
        rootView.findViewById<RecyclerView>(R.id.rv_zbhj).layoutManager = GridLayoutManager(rootView.context, 4)
        rootView.findViewById<RecyclerView>(R.id.rv_zbhj).adapter = mZbhjAdapter
        mZbhjAdapter.setItemPhotoClickAdapterListener(listener)
        mZbhjAdapter.photoType = 20
    }

    /**
     * Photo contents come from the shared cache, not from pointTaskBase, which is only used for
     * the expand state. For each group the cached list is cast to a nullable List<StationPhoto>
     * and handed to refreshList, a listener is installed, and then the label is set once straight
     * away.
     */
    fun setDate(pointTaskBase: PointTaskBase) {

        mZxclzAdapter.refreshList(cacheStationPhotoList["18"] as List<StationPhoto>?)
        mZxclzAdapter.setmPhotoPositionListenner(object : ShowPhotoAdapter.PhotoPositionListenner {
            override fun onChange() {
                // Reads the adapter's own list rather than the cache, so the label follows later
                // changes made through the adapter; for example, once the last photo is removed
                // the size is 0 and the label turns red 未拍.
                if ((mZxclzAdapter.list?.size ?: 0) > 0) {
                    rootView.findViewById<AppCompatTextView>(R.id.tv_zxcl).text = "已拍"
                    rootView.findViewById<AppCompatTextView>(R.id.tv_zxcl).setTextColor(rootView.resources.getColor(R.color.green_75CD55))
                } else {
                    rootView.findViewById<AppCompatTextView>(R.id.tv_zxcl).text = "未拍"
                    rootView.findViewById<AppCompatTextView>(R.id.tv_zxcl).setTextColor(rootView.resources.getColor(R.color.txt_red))
                }
            }
        })
        // Elvis binds tighter than >, so this is (size ?: 0) > 0. A missing "18" entry gives null,
        // then 0, which shows red 未拍. This direct set is needed because the listener above only
        // runs on a later change.
        if (cacheStationPhotoList["18"]?.size ?: 0 > 0) {
            rootView.findViewById<AppCompatTextView>(R.id.tv_zxcl).text = "已拍"
            rootView.findViewById<AppCompatTextView>(R.id.tv_zxcl).setTextColor(rootView.resources.getColor(R.color.green_75CD55))
        } else {
            rootView.findViewById<AppCompatTextView>(R.id.tv_zxcl).text = "未拍"
            rootView.findViewById<AppCompatTextView>(R.id.tv_zxcl).setTextColor(rootView.resources.getColor(R.color.txt_red))
        }

        mNxclzAdapter.refreshList(cacheStationPhotoList["19"] as List<StationPhoto>?)
        mNxclzAdapter.setmPhotoPositionListenner(object : ShowPhotoAdapter.PhotoPositionListenner {
            override fun onChange() {
                if ((mNxclzAdapter.list?.size ?: 0) > 0) {
                    rootView.findViewById<AppCompatTextView>(R.id.tv_nxcl).text = "已拍"
                    rootView.findViewById<AppCompatTextView>(R.id.tv_nxcl).setTextColor(rootView.resources.getColor(R.color.green_75CD55))
                } else {
                    rootView.findViewById<AppCompatTextView>(R.id.tv_nxcl).text = "未拍"
                    rootView.findViewById<AppCompatTextView>(R.id.tv_nxcl).setTextColor(rootView.resources.getColor(R.color.txt_red))
                }
            }
        })
        if (cacheStationPhotoList["19"]?.size ?: 0 > 0) {
            rootView.findViewById<AppCompatTextView>(R.id.tv_nxcl).text = "已拍"
            rootView.findViewById<AppCompatTextView>(R.id.tv_nxcl).setTextColor(rootView.resources.getColor(R.color.green_75CD55))
        } else {
            rootView.findViewById<AppCompatTextView>(R.id.tv_nxcl).text = "未拍"
            rootView.findViewById<AppCompatTextView>(R.id.tv_nxcl).setTextColor(rootView.resources.getColor(R.color.txt_red))
        }

        mZbhjAdapter.refreshList(cacheStationPhotoList["20"] as List<StationPhoto>?)
        mZbhjAdapter.setmPhotoPositionListenner(object : ShowPhotoAdapter.PhotoPositionListenner {
            override fun onChange() {
                if ((mZbhjAdapter.list?.size ?: 0) > 0) {
                    rootView.findViewById<AppCompatTextView>(R.id.tv_zbhj).text = "已拍"
                    rootView.findViewById<AppCompatTextView>(R.id.tv_zbhj).setTextColor(rootView.resources.getColor(R.color.green_75CD55))
                } else {
                    rootView.findViewById<AppCompatTextView>(R.id.tv_zbhj).text = "未拍"
                    rootView.findViewById<AppCompatTextView>(R.id.tv_zbhj).setTextColor(rootView.resources.getColor(R.color.txt_red))
                }
            }
        })
        if (cacheStationPhotoList["20"]?.size ?: 0 > 0) {
            rootView.findViewById<AppCompatTextView>(R.id.tv_zbhj).text = "已拍"
            rootView.findViewById<AppCompatTextView>(R.id.tv_zbhj).setTextColor(rootView.resources.getColor(R.color.green_75CD55))
        } else {
            rootView.findViewById<AppCompatTextView>(R.id.tv_zbhj).text = "未拍"
            rootView.findViewById<AppCompatTextView>(R.id.tv_zbhj).setTextColor(rootView.resources.getColor(R.color.txt_red))
        }
        // Runs last so the expand arrow and panel match the item's current isArrowDown value.
        setShowAndHide(pointTaskBase)
    }

    /**
     * pointGroup must be a Commited.InvalidDetail, or the cast below throws ClassCastException.
     * The status badge is shown and the four star markers are hidden.
     */
    fun setDate1(pointTaskBase: PointTaskBase) {
        rootView.findViewById<TextView>(R.id.tv_status).visibility = View.VISIBLE
        rootView.findViewById<AppCompatTextView>(R.id.tv_star).visibility = View.GONE
        rootView.findViewById<AppCompatTextView>(R.id.tv_star1).visibility = View.GONE
        rootView.findViewById<AppCompatTextView>(R.id.tv_star2).visibility = View.GONE
        rootView.findViewById<AppCompatTextView>(R.id.tv_star3).visibility = View.GONE
        setShowAndHide(pointTaskBase)
        val invalidDetail = pointTaskBase.pointGroup as Commited.InvalidDetail
        // 0 gives red 无效 and shows tv_message, 1 gives orange 部分有效, and 2 gives green 有效; 1 and 2
        // both hide tv_message. Any other code matches no branch, so the badge keeps whatever
        // text, colour and background it had from an earlier bind of this view.
        when (invalidDetail.invalid) {
            0 -> {
                rootView.findViewById<TextView>(R.id.tv_status).text = "无效"
                rootView.findViewById<TextView>(R.id.tv_status).setTextColor(rootView.resources.getColor(R.color.text_red))
                rootView.findViewById<TextView>(R.id.tv_status).background = rootView.resources.getDrawable(R.drawable.bg_border_red)
                rootView.findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
            }
            1 -> {
                rootView.findViewById<TextView>(R.id.tv_status).text = "部分有效"
                rootView.findViewById<TextView>(R.id.tv_status).setTextColor(rootView.resources.getColor(R.color.text_orange))
                rootView.findViewById<TextView>(R.id.tv_status).background = rootView.resources.getDrawable(R.drawable.bg_border_yellow)
                rootView.findViewById<TextView>(R.id.tv_message).visibility = View.GONE
            }
            2 -> {
                rootView.findViewById<TextView>(R.id.tv_status).text = "有效"
                rootView.findViewById<TextView>(R.id.tv_status).setTextColor(rootView.resources.getColor(R.color.green_75CD55))
                rootView.findViewById<TextView>(R.id.tv_status).background = rootView.resources.getDrawable(R.drawable.bg_border_green)
                rootView.findViewById<TextView>(R.id.tv_message).visibility = View.GONE
            }
        }
        // Each reason is prefixed with a red ">" and followed by a line break. A null or empty
        // invalidDesc leaves the builder empty, and then tv_reason is hidden.
        val builder = StringBuilder()
        invalidDetail.invalidDesc?.forEach {
            builder.append("<font color='#FF0000'>></font> $it <br>")
        }
        if (builder.isNotEmpty()) {
            rootView.findViewById<TextView>(R.id.tv_reason).text = Html.fromHtml(builder.toString().substring(0, builder.length - 2))
            rootView.findViewById<TextView>(R.id.tv_reason).visibility = View.VISIBLE
        } else {
            rootView.findViewById<TextView>(R.id.tv_reason).visibility = View.GONE
        }
        // forward, reverse and surrounding feed the grids that init set up for types 18, 19 and
        // 20. The GridLayoutManagers from init stay in place, and only the adapters are swapped
        // for new ones on each bind.
        val pics = invalidDetail.pics
        val zxAdapter = NetImageAdapter(listener)
        zxAdapter.list = pics.forward
        rootView.findViewById<RecyclerView>(R.id.rv_zxclz).adapter = zxAdapter
        val nxAdapter = NetImageAdapter(listener)
        nxAdapter.list = pics.reverse
        rootView.findViewById<RecyclerView>(R.id.rv_nxclz).adapter = nxAdapter
        val zbAdapter = NetImageAdapter(listener)
        zbAdapter.list = pics.surrounding
        rootView.findViewById<RecyclerView>(R.id.rv_zbhj).adapter = zbAdapter
        // Labels here come from whether each pics list is empty, not from a listener, because
        // these adapters are not given a change callback. The red used is text_red, not the
        // txt_red used in setDate.
        if (pics.forward.isEmpty()) {
            rootView.findViewById<AppCompatTextView>(R.id.tv_zxcl).text = "未拍"
            rootView.findViewById<AppCompatTextView>(R.id.tv_zxcl).setTextColor(rootView.context.resources.getColor(R.color.text_red))
        } else {
            rootView.findViewById<AppCompatTextView>(R.id.tv_zxcl).text = "已拍"
            rootView.findViewById<AppCompatTextView>(R.id.tv_zxcl).setTextColor(rootView.context.resources.getColor(R.color.green_75CD55))
        }
        if (pics.reverse.isEmpty()) {
            rootView.findViewById<AppCompatTextView>(R.id.tv_nxcl).text = "未拍"
            rootView.findViewById<AppCompatTextView>(R.id.tv_nxcl).setTextColor(rootView.context.resources.getColor(R.color.text_red))
        } else {
            rootView.findViewById<AppCompatTextView>(R.id.tv_nxcl).text = "已拍"
            rootView.findViewById<AppCompatTextView>(R.id.tv_nxcl).setTextColor(rootView.context.resources.getColor(R.color.green_75CD55))
        }
        if (pics.surrounding.isEmpty()) {
            rootView.findViewById<AppCompatTextView>(R.id.tv_zbhj).text = "未拍"
            rootView.findViewById<AppCompatTextView>(R.id.tv_zbhj).setTextColor(rootView.context.resources.getColor(R.color.text_red))
        } else {
            rootView.findViewById<AppCompatTextView>(R.id.tv_zbhj).text = "已拍"
            rootView.findViewById<AppCompatTextView>(R.id.tv_zbhj).setTextColor(rootView.context.resources.getColor(R.color.green_75CD55))
        }
    }

    /**
     * First draws the current state, then sets a click listener that replaces any listener left
     * from an earlier bind of this recycled view. isArrowDown true means the panel is collapsed
     * and shows a down arrow.
     */
    private fun setShowAndHide(pointTaskBase: PointTaskBase) {
        if (pointTaskBase.isArrowDown) {
            rootView.findViewById<ImageButton>(R.id.ib_more).background = rootView.resources.getDrawable(R.mipmap.ic_down_arrow)
            rootView.findViewById<ConstraintLayout>(R.id.cl_more).visibility = View.GONE
        } else {
            rootView.findViewById<ImageButton>(R.id.ib_more).background = rootView.resources.getDrawable(R.mipmap.ic_up_arrow)
            rootView.findViewById<ConstraintLayout>(R.id.cl_more).visibility = View.VISIBLE
        }
        // The lambda captures this pointTaskBase, so the toggled state is kept on the data item.
        // When a recycled view is bound to that item again, it reopens in the same state.
        rootView.findViewById<ImageButton>(R.id.ib_more).setOnClickListener {
            if (pointTaskBase.isArrowDown) {
                rootView.findViewById<ImageButton>(R.id.ib_more).background = rootView.resources.getDrawable(R.mipmap.ic_up_arrow)
                rootView.findViewById<ConstraintLayout>(R.id.cl_more).visibility = View.VISIBLE
            } else {
                rootView.findViewById<ImageButton>(R.id.ib_more).background = rootView.resources.getDrawable(R.mipmap.ic_down_arrow)
                rootView.findViewById<ConstraintLayout>(R.id.cl_more).visibility = View.GONE
            }
            // The flag is flipped after the views are changed, so the branch above reads the old
            // value. For example, with isArrowDown true a tap shows the up arrow and the panel,
            // then sets the flag to false.
            pointTaskBase.isArrowDown = !pointTaskBase.isArrowDown
        }
    }
}
