/*
 * Gives the app's home-screen widget providers one shared way to build a tap action. The action is
 * an immutable PendingIntent that starts whichever activity views the deep-link URI. Subclasses
 * attach it to views, and the tests read it back by clicking.
 */
package com.alremex.appWidgets.ui

import android.app.PendingIntent
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri

abstract class BaseWidgetProvider : AppWidgetProvider() {

    companion object {
        // Opens the app's deep link for the action, e.g. "alremex://widget.calendar.add".
        fun pendingIntent(context: Context, action: String): PendingIntent {
            // NEW_TASK is needed because the activity is started from outside any activity task.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(action)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Every call uses request code 0, but the intents differ by their data URI, so each
            // action string gets its own PendingIntent.
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        }
    }
}
