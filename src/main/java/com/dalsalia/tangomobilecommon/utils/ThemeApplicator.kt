/*
 * Tints the registered views with an application's color: setApplicationTheme resolves the color
 * through the bottom navigation's context, then colors its checked icons, the action bar
 * background and the status bar, and titles the action bar with the app name. All three fields
 * must be set before the call, or it changes nothing.
 */
package com.dalsalia.tangomobilecommon.utils

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Window

import androidx.appcompat.app.ActionBar

import com.dalsalia.tangomobilecommon.core.model.AxApplication
import com.google.android.material.bottomnavigation.BottomNavigationView

object ThemeApplicator {

    var bottomNavigationView: BottomNavigationView? = null
    var actionBar: ActionBar? = null
    var window: Window? = null

    fun setApplicationTheme(app: AxApplication) {
        // Below Android M the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (bottomNavigationView != null && actionBar != null && window != null) {
                val color = ColorDrawable(bottomNavigationView!!.context.getColor(app.color))
                bottomNavigationView!!.itemIconTintList = createColorState(color.color)
                actionBar!!.setBackgroundDrawable(color)
                actionBar!!.title = app.name
                window!!.statusBarColor = color.color
            }
        }
    }

    private fun createColorState(color: Int): ColorStateList {
        // Checked items take the app color; every other state falls through to the empty state and
        // gets the fixed second color.
        val colorStates = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        )
        val colors = intArrayOf(
            color,
            Color.parseColor("#9E9E9E")
        )
        return ColorStateList(colorStates, colors)
    }


}
