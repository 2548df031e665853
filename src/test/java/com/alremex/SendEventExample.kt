/*
 * A runnable demonstration rather than an assertion test. It builds three ReactHost setups, sends
 * an event through each and prints which events and payloads the emitter mock recorded. The third
 * setup only prints the outcome and is never asserted.
 */
package com.alremex

import android.os.Looper
import com.facebook.react.bridge.JavaOnlyMap
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mockingDetails
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Sends events as the app's native code does, with React Native's part played by ReactHost, and prints what reached JavaScript. */
@RunWith(RobolectricTestRunner::class)
class SendEventExample {
    /**
     * Lists every recorded emitter call as its event name and payload, or prints "nothing" when
     * there was none.
     */
    private fun emitted(host: ReactHost) =
            mockingDetails(host.emitter).invocations.joinToString { "${it.arguments[0]} ${it.arguments[1]}" }.ifEmpty { "nothing" }

    private fun send(eventName: String, host: ReactHost) {
        RNEventSender.sendEventToJS(eventName, host.application, JavaOnlyMap.of("steps", 1200, "goal", 10000))
        // Idling runs the posted emit so that it shows up before the result is printed.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun run() {
        val active = ReactHost()
        send("stepsChanged", active)
        println("with a context, emitted: ${emitted(active)}")

        val waiting = ReactHost(withContext = false)
        send("workoutSaved", waiting)
        // Reads the recorded calls on the manager mock to show whether background context creation
        // began.
        val started = mockingDetails(waiting.manager).invocations.any { it.method.name == "createReactContextInBackground" }
        println("with no context yet, creation started: $started, emitted: ${emitted(waiting)}")
        // Firing the captured listener stands in for React Native finishing the context.
        waiting.listener().onReactContextInitialized(waiting.context)
        println("once the context is created, emitted: ${emitted(waiting)}")

        val none = ReactHost(withManager = false)
        send("stepsChanged", none)
        println("with no instance manager, emitted: ${emitted(none)}")
    }
}
