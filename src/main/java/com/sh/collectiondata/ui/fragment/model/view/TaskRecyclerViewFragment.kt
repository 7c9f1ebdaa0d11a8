/*
 * Shows Busline items from a TaskRecyclerViewModel inside the shared RecyclerViewFragment, with
 * its own centered message for an empty list. initViewModel copies the fragment params into the
 * view model and observes three things: its item list, its one-off hint messages and its load-more
 * visibility. Each item-list update goes through updateUIWithBundles, which hides the inherited
 * empty hint in favour of the custom text. When the params ask for it, loading starts at once,
 * with a loading view bound to the view model's loading state.
 */
package com.sh.collectiondata.ui.fragment.model.view

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.constraint.ConstraintLayout
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.autonavi.collection.recyclerview.recyclerview.fragment.view.RecyclerViewFragment
import com.autonavi.floor.android.ui.utils.DisplayUtils
import com.autonavi.floor.android.ui.widget.loading.LoadingView
import com.autonavi.floor.android.ui.toast.KxToast
import com.sh.collectiondata.bean.Busline
import com.sh.collectiondata.ui.fragment.model.TaskRecyclerViewModel
import com.sh.collectiondata.ui.widget.TaskMapItemView
import com.sh.paipai.R

import java.util.Objects

class TaskRecyclerViewFragment : RecyclerViewFragment<TaskMapItemView, Busline>() {
    protected var mRootView: ConstraintLayout? = null
    protected var mEmptyTextView: TextView? = null

    override fun initViewModel() {

        // Without params, no view model is created and no observers are attached.
        if (params == null) {
            return
        }
        viewModel = ViewModelProviders.of(this).get(TaskRecyclerViewModel::class.java)
        viewModel.setFirstPageIndex(params!!.firstPageIndex)
        viewModel.setLogicName(params!!.logicName)
        viewModel.setTransformer(params!!.transformer)
        viewModel.setExtraParamsForLogic(params!!.extraParamsForLogic)

        viewModel.bundles.observe(this, Observer<List<Busline>> {
            updateUIWithBundles(it)
        })

        viewModel.onceHintMsg.observe(this, Observer {
            KxToast.showShort(it)
        })

        viewModel.loadMoreGroupVisible().observe(this, Observer {
            // A null value counts as hidden. When visible, the list's bottom margin grows by 64dp
            // so the load-more area does not cover the last rows.
            val visible = it == true
            val lp = refreshLayout.layoutParams as ConstraintLayout.LayoutParams
            lp.bottomMargin = if (visible) DisplayUtils.dp2Px(Objects.requireNonNull(context), 64f) else 0
            refreshLayout.layoutParams = lp
        })

        // Only with autoStartLoad set is the first load triggered here. Otherwise nothing loads
        // until reload is called.
        if (!params!!.autoStartLoad) {
            return
        }
        //初始刷新
        LoadingView(context).setContent("努力加载中...").observe(this@TaskRecyclerViewFragment, viewModel.showLoading)
        viewModel.reload()
    }

    override fun initViews() {
        super.initViews()
        // The custom empty text is added to the same ConstraintLayout that holds the inherited
        // empty hint, so that parent must be a ConstraintLayout.
        mRootView = emptyHintView.parent as ConstraintLayout
        mEmptyTextView = TextView(context)
        mRootView?.addView(mEmptyTextView)
        initEmptyTextView()
    }

    @SuppressLint("ResourceAsColor")
    private fun initEmptyTextView(): TextView? {
        return mEmptyTextView?.apply {
            // After addView the view has ConstraintLayout params. Constraining all four sides to
            // 0, the parent id, centers the text.
            val param = layoutParams as ConstraintLayout.LayoutParams
            if (param != null) {
                param.topToTop = 0
                param.bottomToBottom = 0
                param.leftToLeft = 0
                param.rightToRight = 0
                param.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                param.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
            }
            text = "10公里范围内暂无普通任务\n请移动地图屏幕查看其它区域任务"
            setTextColor(resources.getColor(R.color.text_gray_normal))

        }
    }

    override fun updateUIWithBundles(bundles: List<Busline>?) {
        super.updateUIWithBundles(bundles)
        // A null or empty list shows the custom message. The inherited empty hint is hidden in
        // every case.
        mEmptyTextView?.visibility = if (bundles != null && bundles.isNotEmpty()) View.GONE else View.VISIBLE
        emptyHintView?.visibility = View.GONE
    }

    override fun reload() {
        // Before initViewModel has created the view model, this does nothing.
        if (viewModel != null)
            (viewModel as TaskRecyclerViewModel).reload()
    }

    fun getExtraParamsForLogic(key: String): String? {
        // null while the key was never set (batchSeqs before a batch is chosen)
        return (viewModel as TaskRecyclerViewModel).getExtraParamsForLogic(key) as String?
    }

    fun scrollToPosition(position: Int) {
        recyclerView.scrollToPosition(position)

    }
}
