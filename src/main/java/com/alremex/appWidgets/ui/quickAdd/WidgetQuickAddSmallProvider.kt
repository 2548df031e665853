/*
 * Draws the small quick-add home-screen widget from the shared widget config and theme. onUpdate
 * calls the base provider and then updateWidget. updateWidget builds one RemoteViews and sets
 * click intents, tints, visibility and enabled state from the config flags. It then pushes that
 * view to every placed instance of this provider.
 */
package com.alremex.appWidgets.ui.quickAdd

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import com.alremex.R
import com.alremex.appWidgets.WidgetsConfigProvider
import com.alremex.appWidgets.WidgetsConfigProvider.Action
import com.alremex.appWidgets.extensions.setColorFilter
import com.alremex.appWidgets.extensions.setEnabled
import com.alremex.appWidgets.extensions.setImageAlpha
import com.alremex.appWidgets.ui.BaseWidgetProvider

class WidgetQuickAddSmallProvider : BaseWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        updateWidget(context)
    }

    companion object {
        const val WIDGET_ACTION_PLUS = "com.alremex.project2.WIDGET_ACTION_PLUS"

        /**
         * All instances get the same views, so they cannot differ from each other. It uses the
         * cached config, so new preference values appear only after appConfig(context, true) has
         * run.
         */
        fun updateWidget(context: Context) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val thisWidget = ComponentName(context, WidgetQuickAddSmallProvider::class.java)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget)
            val views = RemoteViews(context.packageName, R.layout.widget_quick_add_small)
            val config = WidgetsConfigProvider.appConfig(context)
            // A basic member gets a dimmed, disabled icon, and a tap opens the dash. Any other
            // user opens calendar add on a tap.
            val disabled = config.isBasicMember
            val addAction =  if(config.isBasicMember) {
                Action.actionOpenDash
            } else {
                Action.actionAddCalendar
            }
            // The container and the icon carry the same action, so a tap anywhere on the widget
            // does the same thing.
            views.setOnClickPendingIntent(R.id.widget_container, pendingIntent(context, addAction))
            views.setOnClickPendingIntent(R.id.widget_add_icon, pendingIntent(context, addAction))
            views.setColorFilter(R.id.widget_background, WidgetsConfigProvider.backgroundColor(true))
            views.setColorFilter(R.id.widget_add_icon, WidgetsConfigProvider.textColor())
            if(!WidgetsConfigProvider.cbfa()) views.setColorFilter(R.id.widget_logo_icon, WidgetsConfigProvider.textColor())
            // Trainers see the warning text and not the add icon or its container. One isTrainer
            // check drives all three views, so the two states never show together.
            views.setViewVisibility(R.id.widget_trainer_warning, if(config.isTrainer) View.VISIBLE else View.GONE)
            views.setTextColor(R.id.widget_trainer_warning, WidgetsConfigProvider.warningTextColor())
            views.setViewVisibility(R.id.widget_add_icon, if(config.isTrainer) View.GONE else View.VISIBLE)
            views.setViewVisibility(R.id.widget_add_icon_container, if(config.isTrainer) View.GONE else View.VISIBLE)
            views.setEnabled(R.id.widget_add_icon, !disabled)
            // An alpha of 128 out of 255 shows the icon at about half opacity when it is disabled.
            views.setImageAlpha(R.id.widget_add_icon, if(disabled) 128 else 255)
            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetIds, views)
        }
    }
}
