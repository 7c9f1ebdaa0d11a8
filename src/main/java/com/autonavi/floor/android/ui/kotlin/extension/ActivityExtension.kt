/*
 * Extension helpers that read an activity's content view and system bar sizes and fetch
 * activity-scoped view models.
 */
package com.autonavi.floor.android.ui.kotlin.extension

import android.app.Activity
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.support.v7.app.AppCompatActivity
import android.view.ViewGroup
import com.autonavi.floor.android.ui.statusbar.StatusBarUtils

fun Activity.contentView(): ViewGroup = findViewById(android.R.id.content)

fun Activity.statusBarHeight(): Int = StatusBarUtils.getStatusBarHeight(this)

/**
 * Real display height minus status bar minus content height, e.g. 2340 - 80 - 2100 = 160; the
 * content view reports 0 height before layout.
 */
fun AppCompatActivity.navigationBarHeight(): Int =
    screenHeight() - statusBarHeight() - contentView().height

fun Activity?.decorView(): ViewGroup? = this?.window?.decorView as ViewGroup?

fun Activity.hideKeyboard() = window.hideKeyboard()

fun <T : ViewModel> AppCompatActivity.obtainViewModel(type: Class<T>): T =
    ViewModelProviders.of(this).get(type)
