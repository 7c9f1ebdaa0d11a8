/*
 * Lists every file name in the assets "pdf" folder through GuideAdapter. Tapping an entry opens
 * LineGuideActivity with that name as an asset path.
 */
package com.sh.collectiondata.ui.activity.mine

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView

import com.sh.collectiondata.ui.activity.adapter.GuideAdapter
import com.sh.collectiondata.ui.activity.common.NewBaseActivity
import com.sh.paipai.R

/**
 * 指南列表activity
 */
class LineGuideListActivity : NewBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_line_guide_list)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        val rv = findViewById<RecyclerView>(R.id.rv)
        val adapter = GuideAdapter { t ->
            startActivity(Intent(this, LineGuideActivity::class.java).apply {
                // assets.list returns bare names, so the folder prefix is added back to form the
                // path that fromAsset expects.
                putExtra("filePath", "pdf/$t")
            })
        }

        // A null listing adds nothing and leaves the list empty. The list is filled before the
        // adapter is attached, so no change notification is needed.
        assets.list("pdf")?.let { adapter.list.addAll(it) }

        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
    }
}
