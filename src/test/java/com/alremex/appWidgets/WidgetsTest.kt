/*
 * Drives the quick-add widget and WidgetsConfigProvider as the app and a launcher would. The
 * config JSON is written to shared preferences and the provider is told to reload. Robolectric's
 * AppWidgetManager shadow then creates a WidgetQuickAddSmallProvider widget and returns its
 * inflated view. The top-level helpers read back view state, tint colors and deep links, and
 * QuickAddWidgetExample reuses them too.
 */
package com.alremex.appWidgets

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alremex.R
import com.alremex.appWidgets.ui.quickAdd.WidgetQuickAddSmallProvider
import com.google.gson.JsonSyntaxException
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * It is read on every use, so each test gets the current Robolectric application.
 */
val context: Application get() = RuntimeEnvironment.getApplication()

/** Stores the config as the app does; null leaves the key absent. */
fun store(json: String?) {
    // commit writes the value at once, before the provider reloads it.
    val prefs = context.getSharedPreferences("group.com.alremex.project2", Context.MODE_PRIVATE).edit()
    (if(json == null) prefs.remove("config_json") else prefs.putString("config_json", json)).commit()
}

/** Stores the config, reloads it and adds a widget as a launcher does. */
fun addWidget(json: String?): View {
    store(json)
    // reload = true is needed, because without it appConfig keeps returning the config it loaded
    // before (see configReadsStoredJson).
    WidgetsConfigProvider.appConfig(context, reload = true)
    val manager = shadowOf(AppWidgetManager.getInstance(context))
    return manager.getViewFor(manager.createWidget(WidgetQuickAddSmallProvider::class.java, R.layout.widget_quick_add_small))
}

/**
 * The !! turns a missing id into a NullPointerException at the lookup itself.
 */
inline fun <reified T : View> View.find(id: Int): T = findViewById<T>(id)!!

/**
 * This works only when the image was tinted with setColorFilter(int), which installs a
 * PorterDuffColorFilter; any other filter makes the cast throw.
 */
fun View.tint(id: Int) = (find<ImageView>(id).colorFilter as PorterDuffColorFilter).color

/** The deep link that a tap on the view opens. */
fun tap(view: View): String? {
    view.performClick()
    // nextStartedActivity returns the oldest activity started that has not yet been read, so each
    // tap reads its own intent.
    return shadowOf(context).nextStartedActivity.dataString
}

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    @Test
    fun widgetShowsConfigAndTheme() {
        // A trainer sees the warning, and both the add icon and its container are hidden.
        var widget = addWidget("""{"isTrainer":true}""")
        assertEquals(View.VISIBLE, widget.find<View>(R.id.widget_trainer_warning).visibility)
        assertEquals(View.GONE, widget.find<View>(R.id.widget_add_icon).visibility)
        assertEquals(View.GONE, widget.find<View>(R.id.widget_add_icon_container).visibility)

        // A basic member gets a disabled icon at half alpha, 128 of 255, and a tap on it opens the
        // dashboard link instead.
        widget = addWidget("""{"isBasicMember":true}""")
        var icon = widget.find<ImageView>(R.id.widget_add_icon)
        assertEquals(View.GONE, widget.find<View>(R.id.widget_trainer_warning).visibility)
        assertFalse(icon.isEnabled)
        assertEquals(128, icon.imageAlpha)
        assertEquals("alremex://widget.dash.open", tap(icon))
        assertEquals(Color.WHITE, widget.tint(R.id.widget_logo_icon))
        assertEquals(Color.WHITE, widget.find<TextView>(R.id.widget_trainer_warning).currentTextColor)

        // With an app type the icon is enabled at full alpha, and a tap on the whole widget opens
        // the calendar add link.
        widget = addWidget("""{"appType":"gym"}""")
        icon = widget.find(R.id.widget_add_icon)
        assertTrue(icon.isEnabled)
        assertEquals(255, icon.imageAlpha)
        assertEquals("alremex://widget.calendar.add", tap(widget))
        assertEquals(Color.parseColor("#E03020"), widget.tint(R.id.widget_background))

        // Reloading the config alone does not redraw the widget. The update broadcast with the
        // widget ids makes the provider redraw, and idling the looper delivers it. The view from
        // the earlier addWidget is checked, so the redraw must reach views that are already shown.
        store("""{"isTrainer":true}""")
        WidgetsConfigProvider.appConfig(context, reload = true)
        val ids = AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, WidgetQuickAddSmallProvider::class.java))
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.packageName).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, widget.find<View>(R.id.widget_add_icon).visibility)
    }

    @Test
    fun configReadsStoredJson() {
        store(null)
        // With the key absent, the loaded config keeps WidgetsConfig's defaults.
        val defaults = WidgetsConfigProvider.appConfig(context, reload = true)
        assertNull(defaults.appType)
        assertFalse(defaults.isBasicMember || defaults.isTrainer)

        store("""{"isBasicMember":true}""")
        // Without reload the config from the earlier load is still returned, so the new flag is
        // not seen yet.
        assertFalse(WidgetsConfigProvider.appConfig(context).isBasicMember)
        assertTrue(WidgetsConfigProvider.appConfig(context, reload = true).isBasicMember)
        // Malformed JSON makes parseConfig throw instead of returning the defaults.
        assertThrows(JsonSyntaxException::class.java) { WidgetsConfigProvider.parseConfig("{isTrainer:") }
    }

    @Test
    fun darkThemeColors() {
        // An empty object gives no app type, and the expected colors are the fixed ones asserted
        // below.
        store("{}")
        WidgetsConfigProvider.appConfig(context, reload = true)
        assertEquals(Color.parseColor("#121212"), WidgetsConfigProvider.backgroundColor())
        assertEquals(Color.parseColor("#4DB4EA"), WidgetsConfigProvider.backgroundColor(true))
        assertEquals(Color.WHITE, WidgetsConfigProvider.textColor())
        assertEquals(Color.WHITE, WidgetsConfigProvider.warningTextColor())
    }
}
