package com.sh.collectiondata.ui.fragment

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.ProgressDialog
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.amap.api.maps.AMap
import com.autonavi.collection.recyclerview.recyclerview.fragment.view.RecyclerViewFragment
import com.autonavi.collection.recyclerview.recyclerview.fragment.viewmodel.RecyclerViewModel
import com.autonavi.floor.android.ui.toast.KxToast
import com.autonavi.paipai.common.ConApplication
import com.autonavi.paipai.common.utils.CommonReqParams
import com.autonavi.paipai.common.utils.UmengUtil
import com.sh.collectiondata.adapter.TaskBatchAdapter
import com.sh.collectiondata.adapter.TaskCityAdapter
import com.sh.collectiondata.adapter.TaskSortAdapter
import com.sh.collectiondata.bean.Busline
import com.sh.collectiondata.bean.City
import com.sh.collectiondata.bean.IdName
import com.sh.collectiondata.bean.response.ResponseQueryLineTask
import com.sh.collectiondata.ui.fragment.model.TaskMapViewModel
import com.sh.collectiondata.ui.fragment.model.view.TaskRecyclerViewFragment
import com.sh.collectiondata.ui.widget.BasePopupWindow
import com.sh.collectiondata.ui.widget.GJMapView
import com.sh.collectiondata.ui.widget.TaskMapItemView
import com.sh.collectiondata.utils.CollectionDataPublicUtil
import com.sh.paipai.R
import kotlinx.android.synthetic.main.fragment_task_map.*

import kotlin.jvm.JvmField

//任务地图
class KTTaskMapFragment : Fragment(), View.OnClickListener{

    lateinit var mTaskMapViewModel: TaskMapViewModel

    var mFragment: TaskRecyclerViewFragment? = null

    var mTaskSortAdapter: TaskSortAdapter? = null
    var mTaskCityAdapter: TaskCityAdapter? = null
    var mTaskBatchAdapter: TaskBatchAdapter? = null
    var mTaskParams: RecyclerViewFragment.Params<TaskMapItemView, Busline>? = null
    var mAMap: AMap? = null

    var mCityPopupWindow: BasePopupWindow? = null
    var mSortPopupWindow: BasePopupWindow? = null

    var mBuslineList: ArrayList<Busline> = ArrayList()
    val cityArrayList: ArrayList<City> = ArrayList()
    var sortList: ArrayList<IdName>? = null

    var loadingDialog: ProgressDialog? = null

    var show = false

    @JvmField
    var isChose = false

    @JvmField
    var isRefresh = false

    var mBatchStr = ""

    var mDescType = "0"

    var isMoveBusline : Busline? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_task_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first because it creates mTaskMapViewModel, which initDate and
        // initCityPopupWindow read. The listeners are attached only after the data setup is done.
        initView()
        initDate(savedInstanceState)
        initListener()
    }

    /**
     * 初始化View
     */
    private fun initView() {
        map_view.registeLocationSubject(ConApplication.locationSubject)
        map_view.setLocationZoom(11.855149f)
        mTaskMapViewModel = ViewModelProviders.of(this).get(TaskMapViewModel::class.java)
        mTaskMapViewModel.initViewModel(this, map_view)

        val mTaskGoLayoutManager = LinearLayoutManager(activity)
        mTaskGoLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rv_batch.layoutManager = mTaskGoLayoutManager
        mTaskBatchAdapter = TaskBatchAdapter()
        rv_batch.adapter = mTaskBatchAdapter
        initProgressDialog()
    }

    /**
     * 初始化数据
     */
    private fun initDate(savedInstanceState: Bundle?) {

        // The map view's onCreate must run before getMap(), so that getMap() returns a map backed
        // by the restored state. mAMap is fetched only once, and the content approval number is
        // recorded at that moment.
        this.map_view.onCreate(savedInstanceState)

        if (this.mAMap == null) {
            this.mAMap = this.map_view.getMap()
            CollectionDataPublicUtil.setApprovalNumber(this.mAMap?.mapContentApprovalNumber)
        }

        initCityPopupWindow()

        this.mTaskMapViewModel.queryBatch()

        this.mTaskMapViewModel.getCityList()
    }

    /**
     * 初始化城市筛选弹框
     */
    private fun initCityPopupWindow() {
        val view = View.inflate(activity, R.layout.popupwindow_base, null)
        val rv_item = view.findViewById<View>(R.id.rv_item) as RecyclerView
        rv_item.layoutManager = LinearLayoutManager(activity)
        this.mTaskCityAdapter = TaskCityAdapter()
        rv_item.adapter = this.mTaskCityAdapter
        // -1 for width and height equals MATCH_PARENT, so the popup fills the screen below its
        // anchor.
        this.mCityPopupWindow = BasePopupWindow(activity, view, -1, -1)
        this.mCityPopupWindow!!.setFocusable(true)
        this.mCityPopupWindow!!.setAnimationStyle(-1)
        this.mCityPopupWindow!!.update()

        this.sortList = ArrayList()
        val view2 = View.inflate(activity, R.layout.popupwindow_base, null)
        val rv_sort = view2.findViewById<View>(R.id.rv_item) as RecyclerView
        this.mTaskSortAdapter = TaskSortAdapter()
        // The sort options are copied from the view model, so mTaskMapViewModel must be
        // initialised before this runs.
        this.sortList!!.addAll(this.mTaskMapViewModel.sortList)
        this.mTaskSortAdapter!!.setSortList(this.sortList!!)
        rv_sort.layoutManager = LinearLayoutManager(activity)
        rv_sort.adapter = this.mTaskSortAdapter
        this.mSortPopupWindow = BasePopupWindow(activity, view2, -1, -1)
        this.mSortPopupWindow!!.setFocusable(true)
        this.mSortPopupWindow!!.setAnimationStyle(-1)
        this.mSortPopupWindow!!.update()
    }

    /**
     * 初始化ProgressDialog
     */
    private fun initProgressDialog() {
        this.loadingDialog = ProgressDialog(activity)
        this.loadingDialog!!.setCancelable(false)
    }

    fun initTaskList(x: String, y: String, adcode: String) {
        this.mFragment = TaskRecyclerViewFragment()
        this.mTaskParams = RecyclerViewFragment.Params(TaskMapItemView::class.java,
                "首页.查询任务列表", object : RecyclerViewModel.IRecyclerTransformer<Busline> {
            override fun transform(model: RecyclerViewModel<Busline>?, o: Any?): List<Busline>? {
                val response = o as ResponseQueryLineTask?
                if (null != response) {
                    return this@KTTaskMapFragment.queryTaskListResponse(response)
                }
                // A null response yields null instead of a list.
                return null
            }
        })


        val params = HashMap<Any, Any>()
        val mBaseParams = CommonReqParams.getBaseParams()
        params.putAll(mBaseParams)
        // adcode is sent only when user info exists. Otherwise the request relies on the point
        // coordinates.
        if (null != ConApplication.getUserInfo()) {
            params["adcode"] = adcode
        }

        params["pointX"] = x
        params["pointY"] = y
        // The first query always sorts by distance. mDescType and the sort label are set to the
        // same value so the UI matches the request.
        params["descType"] = "1"
        mDescType = "1"
        tv_sort.text = "距离排序"

        val deviceInfo = this.mTaskMapViewModel.deviceInfo
        params["deviceInfo"] = deviceInfo

        // Page numbering for this list starts at 1.
        this.mTaskParams!!.setFirstPageIndex(1)
        this.mTaskParams!!.setExtraParamsForLogic(params)

        this.mFragment!!.setParams(this.mTaskParams)
        val mFragment = activity!!.supportFragmentManager.beginTransaction()
        mFragment.replace(R.id.fl_task_map, this.mFragment!!, "")
        mFragment.commit()
        this.mTaskParams!!.setOnClickListener { itemView, busline ->
            if (busline.startY == 0.0 || busline.startY == 0.0|| busline.startX == 0.0|| busline.startX == 0.0){
                return@setOnClickListener
            }
            mTaskMapViewModel.choseTask()
            itemView.mIv_go.visibility = View.VISIBLE
            busline.isGo = true
            showLoadingDialog("请稍后")
            mTaskMapViewModel.traceBusline(busline)
        }
    }

    fun showLoadingDialog( message:String? ) {
        loadingDialog!!.setMessage(message)
        // show() is skipped when the activity is finishing, because showing a dialog on a dying
        // window fails. The message is still updated while the dialog is already visible.
        if (!activity!!.isFinishing) {
            if (!loadingDialog!!.isShowing) {
                loadingDialog!!.show()
            }
        }
    }

    private fun queryTaskListResponse(responseQueryLineTask: ResponseQueryLineTask): List<Busline>? {
        // The loading dialog is dismissed on every response, whether the request succeeded or
        // failed.
        loadingDialog?.dismiss()
        if (responseQueryLineTask.status == "1") {
            // A first page replaces the list and the markers instead of appending to them. Later
            // pages add to both.
            if (responseQueryLineTask.isFrist) {
                mTaskMapViewModel.clearMarkerVel()
                mBuslineList.clear()
            }
            // isChose resets the map click state and clears every go flag once, on the next
            // successful response. After that it is switched off.
            if (isChose){
                mTaskMapViewModel.mapClick(true,true)
                changeTaskNoGo()
                isChose = false
            }
            mBuslineList.addAll(responseQueryLineTask.data.list)
            mTaskMapViewModel.addBusLineMarker(responseQueryLineTask.data.list)
            return responseQueryLineTask.data.list
        } else {
            // On a failed status the message is shown as a toast. Returning null leaves
            // mBuslineList and the markers unchanged.
            KxToast.showShort(responseQueryLineTask.message)
        }

        return null
    }

    fun changeTaskGo(busline: Busline) {
        for (i in 0 until mBuslineList.size) {
            val line = mBuslineList[i]
            // Only the busline with a matching buslineId is marked as go, and the list scrolls to
            // its index. Every other line is reset, so at most one match is normally marked.
            if (busline.buslineId == line.buslineId) {
                line.isGo = true
                mFragment!!.scrollToPosition(i)
            } else {
                line.isGo = false
            }
        }
        mFragment!!.updateUIWithBundles(mBuslineList)
    }

    fun performAnim2(view: GJMapView, newHeight: Int) {
        val va: ValueAnimator
        // show flips on every call, so successive calls alternate between expanding the view from
        // 0 to newHeight and collapsing it back to 0.
        show = !show
        if (show) {
            //向上滑动
            va = ValueAnimator.ofInt(0, newHeight)
            iv_move.background = resources.getDrawable(R.drawable.ic_task_arrow_up)
        } else {
            //向下滑动
            va = ValueAnimator.ofInt(newHeight, 0)
            iv_move.background = resources.getDrawable(R.drawable.ic_task_arrow_down)
        }
        // 按动画当前值调整地图高度
        va.addUpdateListener { animation ->
            val layoutParams = view.layoutParams
            layoutParams.height = animation.animatedValue as Int
            view.layoutParams = layoutParams
        }
        //添加 监听器  监听执行状态
        va.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            // A busline stored in isMoveBusline while the map was resizing is traced only after
            // the resize ends. It is then cleared so it runs just once.
            override fun onAnimationEnd(animation: Animator) {
                if (isMoveBusline != null){
                    mTaskMapViewModel.traceBusline(isMoveBusline!!)
                    changeTaskGo(isMoveBusline!!)
                    isMoveBusline = null
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }
        })
        //设置时长
        va.duration = 200
        va.start()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_line -> {
                this.mCityPopupWindow!!.showAsDropDown(tv_line, 0, 0, Gravity.BOTTOM)
                bgAlpha(activity!!, 0.5f)
                UmengUtil.onEvent(ConApplication.getContext(), "Click_City")
            }
            // The sort popup is anchored to tv_line as well, so both popups drop from the same
            // place. Only the city popup dims the background.
            R.id.tv_sort -> this.mSortPopupWindow!!.showAsDropDown(tv_line, 0, 0, Gravity.BOTTOM)

            else -> {
            }
        }
    }

    fun bgAlpha(context: Context, alpha: Float) {
        // context must be an Activity, otherwise the cast throws. An alpha of 0.5 dims the whole
        // window.
        val attributes = (context as Activity).window.attributes
        attributes.alpha = alpha
        context.window.attributes = attributes
    }

    fun changeTaskNoGo(){
        for (line in mBuslineList){
            line.isGo = false
        }
        mFragment!!.updateUIWithBundles(mBuslineList)
    }

    fun clearBatchQueryTask(){
        // The batch filter is cleared only after the list fragment exists, because it is the
        // fragment that holds the logic params.
        if (mFragment != null){
            mBatchStr =""
            mFragment!!.updateLogicParams("batchSeqs","")
        }
    }
}
