/*
 * Colours toolbars and action bars from the theme or a given colour. The up arrow and the title
 * are tinted black or white, whichever contrasts with that background according to isColorDark.
 */
package com.jalralor.showcase.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.appcompat.app.ActionBar
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat
import com.jalralor.showcase.R
import com.jalralor.showcase.persistent.Theme

private fun contrastColor(background: Int): Int = if (isColorDark(background)) Color.WHITE else Color.BLACK

private fun setUpIndicator(actionBar: ActionBar, context: Context, background: Int) {
    val arrow = AppCompatResources.getDrawable(context, R.drawable.abc_ic_ab_back_material) ?: return
    // mutate() gives this arrow its own state, so tinting it doesn't recolour the same drawable
    // used elsewhere. If the resource is missing, the indicator is left unchanged.
    val tinted = DrawableCompat.wrap(arrow.mutate())
    DrawableCompat.setTint(tinted, contrastColor(background))
    actionBar.setHomeAsUpIndicator(tinted)
}

fun setToolBarBackground(toolbar: Toolbar, theme: Theme) {
    toolbar.setBackgroundColor(theme.themeColorTop)
    toolbar.setTitleTextColor(contrastColor(theme.themeColorTop))
}

fun displayUpButton(actionBar: ActionBar?, display: Boolean, context: Context, theme: Theme) {
    if (actionBar == null) return
    actionBar.setDisplayHomeAsUpEnabled(display)
    // The arrow is tinted even when display is false, so it is ready if the up button is shown
    // later.
    setUpIndicator(actionBar, context, theme.themeColorTop)
}

/**
 * Detail screens: up button on a bar of the given colour (-1 is white).
 */
fun setToolBarForDetail(actionBar: ActionBar?, context: Context, color: Int) {
    if (actionBar == null) return
    actionBar.setBackgroundDrawable(ColorDrawable(color))
    actionBar.setDisplayHomeAsUpEnabled(true)
    actionBar.setDisplayShowTitleEnabled(false)
    setUpIndicator(actionBar, context, color)
}
