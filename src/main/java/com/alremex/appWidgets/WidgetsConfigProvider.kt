/*
 * Holds the widget colors, the deep-link action URIs, and cached config and theme objects that
 * widget providers read when they build their views. appConfig reads a JSON string from shared
 * preferences and parses it with Gson into WidgetsConfig. It keeps the result in a process-wide
 * field until a reload is requested. appTheme parses a built-in JSON theme on its first call. The
 * color helpers pick light or dark values from the cached theme. The branded background also reads
 * the cached config, so appConfig must run before backgroundColor(true), or the app type passed is
 * null.
 */
package com.alremex.appWidgets

import android.content.Context
import android.graphics.Color
import com.google.gson.GsonBuilder

object WidgetsConfigProvider {
    /**
     * These are ARGB ints, parsed once when Colors is first accessed.
     */
    object Colors {
        val defaultBrandColor = Color.parseColor("#4DB4EA")
        val whiteColor = Color.parseColor("#FFFFFF")
        val warningDarkColor = Color.parseColor("#FFFFFF")
        val darkBackgroundColor = Color.parseColor("#121212")
        val lightTextColor = Color.parseColor("#303133")
        val lightSecondaryTextColor = Color.parseColor("#797C80")
    }

    /**
     * Deep-link URIs for widget click intents; the quick-add widget chooses between the dash URI
     * and the calendar-add URI.
     */
    object Action {
        const val actionOpenDash = "alremex://widget.dash.open"
        const val actionOpenNutrition = "alremex://widget.nutrition.open"
        const val actionOpenCalories = "alremex://widget.caloric_burn.open"
        const val actionOpenSteps = "alremex://widget.steps.open"
        const val actionOpenMessenger = "alremex://widget.messenger.open"
        const val actionOpenAppt = "alremex://widget.appointment.open"
        const val actionAddCalendar = "alremex://widget.calendar.add"
        const val actionAddWorkout = "alremex://widget.workout.add"
        const val actionAddMeal = "alremex://widget.meal.open"
        const val actionAddCardio = "alremex://widget.cardio.add"
        const val actionAddBodyStat = "alremex://widget.body_stats.add"
        const val actionAddAppt = "alremex://widget.appointment.add"
        const val actionAddClient = "alremex://widget.clients.add"
    }

    /**
     * Lazily filled caches that live as long as the process; only appConfig with reload set
     * replaces config.
     */
    private var config: WidgetsConfig? = null
    private var theme: WidgetsTheme? = null

    /**
     * Returns the cached config unless reload is true or nothing is cached yet. A missing
     * preference key yields "{}", which Gson parses into a WidgetsConfig with no fields set from
     * JSON.
     */
    fun appConfig(context: Context, reload: Boolean = false): WidgetsConfig {
        if(reload || config == null) {
            val prefs = context.getSharedPreferences("group.com.alremex.project2", Context.MODE_PRIVATE)
            val newConfig = prefs.getString("config_json", "{}")
            // The elvis fallback covers the nullable platform type that getString returns.
            config = parseConfig(newConfig ?: "{}")
        }
        return config!!
    }

    /**
     * Builds a new Gson on each call; malformed JSON makes fromJson throw.
     */
    fun parseConfig(configJson: String): WidgetsConfig {
        return GsonBuilder().create()
                .fromJson(
                        configJson,
                        WidgetsConfig::class.java)
    }

    /**
     * Parses the embedded theme JSON only on the first call. Nothing resets theme, so the same
     * object is returned for the rest of the process.
     */
    fun appTheme(): WidgetsTheme {
        if(theme == null) {
            // Built-in default theme
            val json = "{\"colorPalette\":{\"red\":\"#FF5366\",\"blue\":\"#0078AA\",\"green\":\"#97CA55\",\"yellow\":\"#FFB400\",\"black\":\"#000000\",\"darkGrey\":\"#606366\",\"lightGray\":\"#DAE0E5\"},\"themeColor\":{\"accentColor\":\"#E03020\",\"accentColorDisabled\":\"#AAAEB3\",\"inactiveColor\":\"#AAAEB3\",\"linkColor\":\"#0078AA\"},\"login\":{\"mode\":\"dark\",\"button\":{\"backgroundColor\":\"rgba(255, 255, 255, 1)\",\"backgroundColorDisabled\":\"rgba(255, 255, 255, 0.3)\",\"textColor\":\"#E03020\"}},\"loginSequence\":{\"mode\":\"light\",\"progressBar\":{\"barColor\":\"#E03020\"},\"animationColor\":\"#E03020\",\"backgroundColor\":\"#FFFFFF\",\"overlayColor\":\"#000000\"},\"filterBadge\":{\"backgroundColor\":\"#ff9900\",\"disabledBackgroundColor\":\"#f9c270\"},\"notificationBadge\":{\"backgroundColor\":\"#ff9900\",\"disabledBackgroundColor\":\"#f9c270\"},\"appBar\":{\"mode\":\"dark\"}}"
            theme = GsonBuilder().create()
                    .fromJson(
                            json,
                            WidgetsTheme::class.java)
        }
        return theme!!
    }

    /**
     * The quick-add widget uses this result to decide whether to tint its logo icon.
     */
    fun cbfa(): Boolean {
        val flavor = "CBFA_NORMAL"
        return flavor == "CBFA_ENTERPRISE" || flavor == "CBFA_STUDIO"
    }

    /**
     * A light theme always gives white. A dark theme gives the theme's color for the cached app
     * type when branded is true, and otherwise the fixed dark background. For example, a dark
     * theme with branded false gives #121212.
     */
    fun backgroundColor(branded: Boolean = false): Int {
        val theme = appTheme()
        return if(theme.isDark) {
            if(branded) theme.backgroundColor(config?.appType)
            else Colors.darkBackgroundColor
        } else Colors.whiteColor
    }

    fun textColor(): Int {
        return if(appTheme().isDark) Colors.whiteColor else Colors.lightTextColor
    }

    /**
     * The dark theme uses the warning color from Colors, and the light theme uses the secondary
     * grey text color.
     */
    fun warningTextColor(): Int {
        return if(appTheme().isDark) Colors.warningDarkColor else Colors.lightSecondaryTextColor
    }
}
