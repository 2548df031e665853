/*
 * Holds the widget theme as parsed strings and derives a dark flag and a background color from
 * them.
 */
package com.alremex.appWidgets

import android.graphics.Color

class WidgetsTheme(val themeColor: ThemeColor, val appBar: AppBar) {
    class ThemeColor(val accentColor: String)
    class AppBar(val mode: String)

    val isDark: Boolean
        get() = appBar.mode == "dark"

    /**
     * Color.parseColor throws IllegalArgumentException on an unparseable accent string; with no
     * app type the accent is ignored.
     */
    fun backgroundColor(appType: String?): Int {
        return if(appType != null) Color.parseColor(themeColor.accentColor) else WidgetsConfigProvider.Colors.defaultBrandColor
    }
}
