/*
 * A bottom sheet that lists choices in a recycler view. A tap on the backdrop dismisses it. A tap
 * on a row dismisses it and then calls that row's callback with the row's typeName. Callers set
 * the title, the close button, the outside-tap behaviour and the rows. The rows can be set before
 * the sheet's views are found.
 */
package com.autonavi.floor.android.ui.bottomsheet

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.autonavi.floor.android.R
import com.autonavi.floor.android.ui.kotlin.extension.updateVisibilityByBool
import com.autonavi.floor.android.ui.kotlin.extension.updateVisibilityByText
import com.autonavi.floor.android.ui.widget.GGCShowEnableView
import com.autonavi.floor.android.ui.widget.GGCView
import com.autonavi.floor.android.ui.widget.recyclerview.GGCRecyclerView
import com.autonavi.floor.android.ui.widget.recyclerview.IItemView

class ChooseBottomSheetView : GGCShowEnableView {

  /**
   * Null until onFindSubViews runs, and updateBundles checks it to decide whether to retry later.
   */
  private var mRecyclerView: GGCRecyclerView<ItemView, ItemView.ItemBundle>? = null

  constructor(context: Context?) : super(context)

  constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  override fun layoutID(): Int {
    return R.layout.item_view_bottom_sheet_choose
  }

  override fun onReadAttributeSet(attrs: AttributeSet) {

  }

  override fun onFindSubViews() {
    mRecyclerView = findViewById(R.id.bottomSheetRecyclerView)
  }

  override fun onInitSelf() {
    // 防止点击内容部分点击事件传递到外部
    setOnClickListener { dismiss() }
    findViewById<TextView>(R.id.sheetTitleTv).setOnClickListener {  }
  }

  override fun onInitSubViews() {
    mRecyclerView?.setItemViewClass(ItemView::class.java)
    mRecyclerView?.setOnItemClickListener(object : GGCRecyclerView.OnItemClickListener<ItemView, ItemView.ItemBundle> {
      override fun onItemClick(view: ItemView, bundle: ItemView.ItemBundle) {
        // The sheet is dismissed first, then the callback receives the row's name; e.g. a bundle
        // named "A" calls onClickListener("A").
        dismiss()
        bundle.onClickListener(bundle.typeName)
      }
    })
  }

  override fun <T> show(parent: ViewGroup?): T {
    // listenInBackEvent is called on every show, before the base class's show runs.
    listenInBackEvent<Any>()
    return super.show(parent)
  }

  fun updateTitle(title: String) {
    findViewById<TextView>(R.id.sheetTitleTv).apply {
      text = title
      updateVisibilityByText()
    }
  }

  fun hideSheetViewIfClickOutSide(hide: Boolean) {
    if (hide) {
      // This replaces the root listener set in onInitSelf. The empty listener keeps the root
      // consuming taps, but taps outside the content no longer dismiss.
      setOnClickListener { dismiss() }
    } else {
      setOnClickListener { }
    }
  }

  fun showCloseButton(visible: Boolean) {
    findViewById<ImageView>(R.id.closeImageView).apply {
      updateVisibilityByBool(visible)
    }
    // The close listener is set whether or not the button is shown.
    findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
      dismiss()
    }
  }

  fun updateBundles(bundles: List<ItemView.ItemBundle>): ChooseBottomSheetView = apply {
    // When mRecyclerView is still null, the same update is posted to the view's queue and retried
    // until the recycler exists. Either way it returns this for chaining.
    mRecyclerView?.run {
      updateDataSource(bundles)
    } ?: kotlin.run {
      post {
        updateBundles(bundles)
      }
    }
  }

  /**
   * This is the row view the recycler creates. It only shows the bundle's typeName and leaves the
   * other hooks empty.
   */
  class ItemView(context: Context?) : GGCView(context), IItemView<ItemView.ItemBundle> {

    override fun layoutID(): Int {
      return R.layout.item_view_bottom_sheet_recycler_view
    }

    override fun onFindSubViews() {
    }

    override fun onInitSelf() {

    }

    override fun onInitSubViews() {

    }

    override fun onReadAttributeSet(attrs: AttributeSet) {

    }

    override fun setData(key: String?, value: Any?) {}

    override fun updateUIWithBundle(bundle: ItemBundle?) {
      findViewById<TextView>(R.id.sheetItemTv).apply {
        // A null bundle clears the text.
        text = bundle?.typeName
      }
    }

    /**
     * typeName is both the shown label and the value passed to onClickListener when the row is
     * tapped.
     */
    class ItemBundle(var typeName: String, var onClickListener: (typeName: String) -> Unit)

  }


}
