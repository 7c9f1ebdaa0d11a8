/*
 * Holds a dialog's title, its option list and an optional preselected option.
 */
package com.autonavi.floor.android.ui.dialog

class Bundle<Type> constructor(val title: String, options: List<Type>, val defaultItem: Type? = null) {

    val options: List<Type>

    init {
        this.options = options
    }
}
