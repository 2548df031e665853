/*
 * Sends a named event with a map payload from native code to the React Native JavaScript side.
 * sendEventToJS posts its work to the main thread and looks up the React instance manager through
 * the application. If a React context exists, it emits the event right away through sendEvent. If
 * not, it registers a listener that fires once and starts context creation if needed, so the event
 * goes out when the context is initialized. sendEvent drops the event when the context has no
 * active React instance.
 */
package com.alremex

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

object RNEventSender {
    private const val TAG = "RNEventSender"

    /**
     * The application must implement ReactApplication, or the cast inside the posted block throws
     * on the main thread. The default payload is a new empty map for each call.
     */
    fun sendEventToJS(eventName: String, application: Application, data: WritableMap = Arguments.createMap()){
        // The work runs on the main looper, so the caller may be on any thread, and the event is
        // sent after this method has returned.
        Handler(Looper.getMainLooper()).post {
            val instanceManager = (application as ReactApplication).reactNativeHost.reactInstanceManager
            if (instanceManager != null) {
                val reactContext = instanceManager.currentReactContext
                if(reactContext != null) {
                    sendEvent(reactContext, eventName, data)
                } else {
                    // No context yet, so the event is delivered once one is created. The listener
                    // removes itself then, so a later reload doesn't send the event again.
                    instanceManager.addReactInstanceEventListener(object : ReactInstanceEventListener {
                        override fun onReactContextInitialized(context: ReactContext) {
                            instanceManager.removeReactInstanceEventListener(this)
                            sendEvent(context, eventName, data)
                        }
                    })
                    // Without this, a process where no context is being created would leave the
                    // listener waiting forever. The check avoids starting a second creation when
                    // one is already under way.
                    if(!instanceManager.hasStartedCreatingInitialContext()) {
                        // Create a react context for our activity
                        instanceManager.createReactContextInBackground()
                    }
                }
            } else {
                Log.d(TAG, "run: no instanceManager")
            }
        }
    }

    private fun sendEvent(context: ReactContext, eventName: String, data: WritableMap){
        // If the instance has been torn down, the event is dropped, not queued.
        if(context.hasActiveReactInstance()) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                    .emit(eventName, data)
        }
    }
}
