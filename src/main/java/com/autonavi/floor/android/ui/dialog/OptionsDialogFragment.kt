/*
 * Shows a dialog with a title and one radio button for each option in a Bundle, and reports the
 * chosen option when confirm is pressed. updateUiWithBundle must be called before the view is
 * created, because initViews reads the bundle only once; without a bundle the group stays empty
 * and the title is null. Clicking a radio button updates checked from the button's tag. Confirm
 * passes checked to the listener and dismisses; cancel only dismisses.
 */
package com.autonavi.floor.android.ui.dialog

import android.support.v7.widget.AppCompatRadioButton
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RadioGroup
import android.widget.TextView

import com.autonavi.collection.library.dialog.R

import me.prinefen.lib.widgets.extensions.setMaxHeight
import me.prinefen.lib.widgets.primary.ConstraintLayout
import me.prinefen.lib.widgets.primary.ScrollView

open class OptionsDialogFragment<Type> : DialogFragment() {

    private var bundle: Bundle<Type>? = null

    private var checked: Type? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: android.os.Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_fragment_options, container, false)
        // If display metrics are missing, the width is zero; a 1080-pixel-wide screen gives a
        // minimum width of 864 pixels.
        val maxWidth = (displayMetrics?.widthPixels ?: 0) * 0.8
        view?.findViewById<ConstraintLayout?>(R.id.customRootView)
            ?.setMinWidth(maxWidth.toInt())
        // The scroll view is capped at half the screen height, so a 1920-pixel screen allows 960
        // pixels before the options scroll.
        val maxHeight = (displayMetrics?.heightPixels ?: 0) * 0.5
        view?.findViewById<ScrollView?>(R.id.scrollView)
            ?.setMaxHeight(maxHeight.toInt())
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        initViews()
    }

    private fun initViews() {
        // Without a context no buttons are built, so the dialog shows the raw layout only.
        val context = context ?: return
        view!!.findViewById<TextView>(R.id.cancelTextView).setOnClickListener {
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.confirmTextView).setOnClickListener {
            onConfirmClick()
        }
        // Old buttons are cleared first, so rebuilding the views does not add the options twice.
        view!!.findViewById<RadioGroup>(R.id.radioGroup).removeAllViews()
        bundle?.options?.forEach {
            val radioButton = AppCompatRadioButton(context)
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            // Options that implement ITitleOwner show its title; all others show toString().
            if (it is ITitleOwner) {
                radioButton.text = it.title
            } else {
                radioButton.text = it.toString()
            }
            // The option object itself is stored in the tag, so the click listener can read it
            // back without an index.
            radioButton.tag = it
            val params = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.MATCH_PARENT
            )
            val margin = dip(4)
            val marginLarge = dip(8)
            params.setMargins(margin, marginLarge, marginLarge, margin)
            view!!.findViewById<RadioGroup>(R.id.radioGroup)
                .addView(radioButton, params)
            radioButton.setOnClickListener {
                // checked starts as the default item and changes on a click; with neither it is null.
                checked = it.tag as? Type
            }
            // The match uses ==, so with duplicate equal options, each match is checked in turn
            // and the last one stays checked.
            if (it == bundle?.defaultItem) {
                // Only the default button gets a generated id, because RadioGroup.check needs an
                // id to select it.
                radioButton.id = View.generateViewId()
                checked = it
                view!!.findViewById<RadioGroup>(R.id.radioGroup)
                    .check(radioButton.id)
            }
        }
        view!!.findViewById<TextView>(R.id.titleTextView).text = bundle?.title
    }

    /**
     * This only stores the bundle; it has no effect on views that already exist.
     */
    fun updateUiWithBundle(bundle: Bundle<Type>) {
        this.bundle = bundle
    }

    fun updateUiWithBundle(title: String, options: List<Type>) {
        // No default item is set here, so nothing is preselected and checked stays null until a
        // click.
        bundle = Bundle(title, options)
    }

    private var onClickListener: ((Type?) -> Unit)? = null

    fun setOnConfirmClickListener(listener: (option: Type?) -> Unit) {
        onClickListener = listener
    }

    /**
     * Open for subclasses; the listener gets the checked option, or null.
     */
    protected open fun onConfirmClick() {
        onClickListener?.invoke(checked)
        dismiss()
    }
}
