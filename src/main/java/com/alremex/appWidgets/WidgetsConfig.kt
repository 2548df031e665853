/*
 * Carries the app type and member flags that decide what the widgets show.
 */
package com.alremex.appWidgets

class WidgetsConfig(val appType: String? = null, val isBasicMember: Boolean = false, val isTrainer: Boolean = false)
