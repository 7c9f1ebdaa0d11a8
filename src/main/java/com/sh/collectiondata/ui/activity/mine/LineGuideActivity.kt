/*
 * Renders a PDF from the app's assets, whose asset-relative path arrives in the "filePath" extra,
 * e.g. "pdf/x.pdf" as built by LineGuideListActivity; the back icon closes the screen.
 */
package com.sh.collectiondata.ui.activity.mine

import android.os.Bundle
import android.widget.ImageView

import com.github.barteksc.pdfviewer.PDFView
import com.sh.collectiondata.ui.activity.common.NewBaseActivity
import com.sh.paipai.R

/**
 * 指南activity
 */
class LineGuideActivity : NewBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_line_guide)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        findViewById<PDFView>(R.id.pdfView)
                .fromAsset(intent.getStringExtra("filePath"))
                .load()
    }
}
