/*
 * Lets widget code tint, enable or fade an image inside RemoteViews by view id; each call records
 * an action that runs when the view is applied.
 */
package com.alremex.appWidgets.extensions

import android.widget.RemoteViews

// Each calls the view's own remotable method of the same name.
fun RemoteViews.setColorFilter(id: Int, color: Int) = setInt(id, "setColorFilter", color)

fun RemoteViews.setEnabled(id: Int, enabled: Boolean) = setBoolean(id, "setEnabled", enabled)

/**
 * The alpha is on the 0–255 scale, so 128 shows the image at about half opacity.
 */
fun RemoteViews.setImageAlpha(id: Int, alpha: Int) = setInt(id, "setImageAlpha", alpha)
