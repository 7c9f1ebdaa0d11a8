/*
 * Fetches a fragment-scoped view model, so repeated calls with one class share an instance.
 */
package com.autonavi.floor.android.ui.kotlin.extension

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.Fragment

fun <T : ViewModel> Fragment.obtainViewModel(type: Class<T>): T =
    ViewModelProviders.of(this).get(type)
