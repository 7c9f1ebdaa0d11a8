/*
 * Provides a base dialog fragment that switches to a full-screen style in onCreate and inflates
 * the subclass's layoutID() once, keeping it in rootView. After the view exists, onViewCreated
 * runs onInitSelf, then onInitSubViews, then notifies the ActionsCache that it is ready. Code sent
 * through uiAction goes into that cache, whose interceptor reads the isDismissed flag set in
 * onDismiss.
 */
package com.autonavi.floor.android.ui.dialog

import android.content.DialogInterface
import android.support.annotation.ColorInt
import android.support.annotation.LayoutRes
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.autonavi.collection.library.dialog.R
import me.prinefen.share.concurrent.ActionsCache

abstract class FullScreenDialogFragment : DialogFragment() {

    /**
     * The inflated layout is kept here, so a later onCreateView returns the same view instead of
     * inflating again; setBackgroundColor does nothing while it is null.
     */
    var rootView: View? = null

    /**
     * The interceptor is a lambda, so it reads isDismissed when the cache calls it, not when this
     * property is set up.
     */
    private val uiActions = ActionsCache().apply {
        addInterceptor { isDismissed }
    }

    private var isDismissed: Boolean = false

    @LayoutRes
    abstract fun layoutID(): Int

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogFragment_FullScreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: android.os.Bundle?
    ): View? {
        if (rootView == null) {
            rootView = inflater.inflate(layoutID(), container, true)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onInitSelf()
        onInitSubViews()
        // This runs only after both init hooks, so queued actions come after subclasses have set
        // up their views.
        uiActions.notifyReady()
    }

    open fun onInitSelf() = Unit

    open fun onInitSubViews() = Unit

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Once set, this flag stays true for this instance; nothing resets it.
        isDismissed = true
    }

    fun setBackgroundColor(@ColorInt color: Int) {
        rootView?.setBackgroundColor(color)
    }

    fun show(activity: AppCompatActivity, tag: String) = show(
        activity.supportFragmentManager,
        tag
    )

    /**
     * The action is handed to the cache rather than run directly; when it runs depends on
     * notifyReady and the dismissed interceptor.
     */
    fun uiAction(action: () -> Unit) {
        uiActions.enqueue(action)
    }
}
