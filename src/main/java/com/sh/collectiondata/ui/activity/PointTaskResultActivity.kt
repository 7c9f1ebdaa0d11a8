/*
 * Shows a submitted point task as a list. It reads a serialized Commited from the launching
 * intent, flattens its detail and boards into PointTaskBase rows of several type codes, and feeds
 * them to PointTaskResultAdapter in rv_point. Photo taps in the adapter come back through a
 * listener that starts whatever Intent the adapter hands over. The list is built once in onCreate,
 * with a single notifyDataSetChanged after all rows are added.
 */
package com.sh.collectiondata.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.autonavi.paipai.common.ConApplication
import com.sh.collection.busline.utils.UIUtils
import com.sh.collectiondata.adapter.ShowPhotoAdapter
import com.sh.collectiondata.bean.Commited
import com.sh.collectiondata.bean.PointTaskBase
import com.sh.collectiondata.ui.activity.adapter.PointItemDecoration
import com.sh.collectiondata.ui.activity.adapter.PointTaskResultAdapter
import com.sh.paipai.R

import kotlinx.android.synthetic.main.activity_point_task_result.*

class PointTaskResultActivity : Activity() {

    lateinit var pointTaskResultAdapter: PointTaskResultAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ConApplication.activityList.add(this)
        ConApplication.setWindowsStatutsBarColor(this, R.color.gray_F6F7F8)
        setContentView(R.layout.activity_point_task_result)

        ll_back.setOnClickListener {
            finish()
        }

        val photoUnitItemListener = object : ShowPhotoAdapter.OnItemPhotoClickAdapterListener{
            override fun OnItemPhotoClick(adapter: RecyclerView.Adapter<*>?, photoIndex: Int) {}

            // The adapter is expected to pass an Intent here; any other object makes the cast
            // throw ClassCastException.
            override fun OnItemPhotoClick(obj: Any?, photoIndex: Int) {
                startActivity(obj as Intent)
            }
        }

        pointTaskResultAdapter = PointTaskResultAdapter(photoUnitItemListener)
        rv_point.layoutManager = LinearLayoutManager(this)
        rv_point.addItemDecoration(PointItemDecoration(UIUtils.dip2px(ConApplication.context, 12f)))
        rv_point.adapter = pointTaskResultAdapter

        // Requires a Commited under the "data" extra, or the cast fails; the !! calls below also
        // throw if invalidDetail is null.
        val commited = intent.getSerializableExtra("data") as Commited
        tv_station_name.text = commited.invalidDetail?.poiName
        pointTaskResultAdapter.items.add(PointTaskBase(2, commited.invalidDetail!!))
        // The type 2 detail row is always first, and a type 3 row for the same detail follows only
        // when its invalid value is not 2.
        if(commited.invalidDetail?.invalid != 2){
            pointTaskResultAdapter.items.add(PointTaskBase(3, commited.invalidDetail!!, false))
        }

        commited.invalidDetail?.boards?.let {
            if(it.isNotEmpty()){
                // A type 0 row with an empty string goes in once, before the board rows, and only
                // when there is at least one board.
                pointTaskResultAdapter.items.add(PointTaskBase(0, ""))
                for (i in commited.invalidDetail!!.boards!!){
                    // A board gets a row when its own invalid is not 2, or when it is 2 but at
                    // least one of its lines is not, so a board with invalid 2 and lines whose
                    // values are 2 and 1 still shows.
                    if(i.invalid != 2){
                        pointTaskResultAdapter.items.add(PointTaskBase(5, i, false))
                    }else if(i.lines?.isNotEmpty() == true && i.lines?.any { it.invalid != 2 } == true){
                        pointTaskResultAdapter.items.add(PointTaskBase(5, i, false))
                    }

                    // Lines are pruned in place on the board object already added above, dropping
                    // lines whose invalid is 2 and blank picture entries, so the adapter sees only
                    // the filtered lines when it binds.
                    if(i.lines?.isNotEmpty() == true) {
                        val linesNew = arrayListOf<Commited.Lines>()
                        for (j in i.lines!!) {
                            if (j.invalid != 2) {
                                linesNew.add(j)
                            }

                            j.pics = j.pics?.filter { !it.isNullOrEmpty() }
                        }

                        i.lines = linesNew
                    }
                }
            }
        }
        pointTaskResultAdapter.notifyDataSetChanged()
    }

}
