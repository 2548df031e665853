/*
 * Prints the state of a freshly added quick-add widget for any config passed as a system property,
 * reusing the addWidget, find, tint and tap helpers from WidgetsTest. It reports visibility,
 * enabled state, alpha, tint colors and the deep link that a tap opens.
 */
package com.alremex.appWidgets

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alremex.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Plays the app and the launcher: stores -Dconfig_json, adds the widget, taps its add icon and prints what it shows. */
@RunWith(RobolectricTestRunner::class)
class QuickAddWidgetExample {
    @Test
    fun run() {
        // Without -Dconfig_json the property is null, so addWidget removes the key and the widget
        // shows the default config.
        val widget = addWidget(System.getProperty("config_json"))
        val icon = widget.find<ImageView>(R.id.widget_add_icon)
        fun shown(id: Int) = if(widget.find<View>(id).visibility == View.VISIBLE) "visible" else "gone"
        // Masks off the alpha byte, so 0xFFE03020 prints as #E03020.
        fun hex(color: Int) = String.format("#%06X", color and 0xFFFFFF)
        // tint casts the view's color filter, so the view needs a color filter set on it.
        fun tint(id: Int) = hex(widget.tint(id))
        println("""
            trainer warning: ${shown(R.id.widget_trainer_warning)}, text ${hex(widget.find<TextView>(R.id.widget_trainer_warning).currentTextColor)}
            add icon: ${shown(R.id.widget_add_icon)}, container ${shown(R.id.widget_add_icon_container)}, enabled ${icon.isEnabled}, alpha ${icon.imageAlpha}
            tints: background ${tint(R.id.widget_background)}, add icon ${tint(R.id.widget_add_icon)}, logo ${tint(R.id.widget_logo_icon)}
            tap opens: ${tap(icon)}""".trimIndent())
    }
}
