/*
 * Navigates to a destination id using the NavController found from a view or an activity.
 */
package com.welbera.base.ktExt

import android.app.Activity
import android.view.View

import androidx.navigation.Navigation

/**
 * @ClassName: NavigationExt
 * @Description:  依赖NavigationUI Ext
 */

/**
 * 依赖NavigationUI
 */
fun View.go(navId: Int) {
    Navigation.findNavController(this).navigate(navId)
}

/**
 * navViewId identifies the nav host view inside this activity; navId is the destination to open.
 */
fun Activity.go(navViewId: Int, navId: Int) {
    Navigation.findNavController(this, navViewId).navigate(navId)
}
