/*
 * Checks that RNEventSender.sendEventToJS delivers an event to React Native's JS emitter, using
 * ReactHost to fake the app. Each ReactHost flag breaks one link of the chain from host to
 * instance manager, current context and active instance, so one test can walk every case. A ready
 * context emits. A missing context starts creation and emits from the instance listener. A
 * creation already under way is not restarted. An inactive instance emits nothing, and a missing
 * manager must not throw.
 */
package com.alremex

import android.app.Application
import android.os.Looper
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactNativeHost
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.Mockito.*
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Plays React Native's part: an application whose host hands out mocked instance manager, context and emitter. */
class ReactHost(withManager: Boolean = true, withContext: Boolean = true, activeInstance: Boolean = true) {
    val emitter: RCTDeviceEventEmitter = mock(RCTDeviceEventEmitter::class.java)
    val context: ReactContext = mock(ReactContext::class.java)
    val manager: ReactInstanceManager = mock(ReactInstanceManager::class.java)
    private val host: ReactNativeHost = mock(ReactNativeHost::class.java)
    val application: Application = object : Application(), ReactApplication {
        override val reactNativeHost = host
    }

    /**
     * Unstubbed Mockito calls return null, so a false withManager or withContext leaves that link
     * of the chain null.
     */
    init {
        if(withManager) `when`(host.reactInstanceManager).thenReturn(manager)
        if(withContext) `when`(manager.currentReactContext).thenReturn(context)
        `when`(context.hasActiveReactInstance()).thenReturn(activeInstance)
        // The context is stubbed even when the manager does not return it, so a test can pass it
        // to the listener by hand.
        `when`(context.getJSModule(RCTDeviceEventEmitter::class.java)).thenReturn(emitter)
    }

    /**
     * verify requires that exactly one listener was added to the manager; the listener is returned
     * so a test can fire onReactContextInitialized itself.
     */
    fun listener(): ReactInstanceEventListener {
        val captor = ArgumentCaptor.forClass(ReactInstanceEventListener::class.java)
        verify(manager).addReactInstanceEventListener(captor.capture())
        return captor.value
    }
}

@RunWith(RobolectricTestRunner::class)
class RNEventSenderTest {
    private val data = JavaOnlyMap.of("steps", 1200)

    /**
     * The never-emit check runs before the main looper is idled, which proves the emit is posted
     * to the main thread and not made inline.
     */
    private fun send(host: ReactHost) {
        RNEventSender.sendEventToJS("stepsChanged", host.application, data)
        verify(host.emitter, never()).emit(anyString(), any())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun sendsEventThroughTheCurrentContextOrOnceOneIsCreated() {
        val active = ReactHost()
        send(active)
        verify(active.emitter).emit("stepsChanged", data)

        val waiting = ReactHost(withContext = false)
        send(waiting)
        verify(waiting.manager).createReactContextInBackground()
        // Simulates context creation finishing; the emit must come from this callback.
        waiting.listener().onReactContextInitialized(waiting.context)
        verify(waiting.emitter).emit("stepsChanged", data)

        val starting = ReactHost(withContext = false)
        // With creation already started, the sender is expected only to wait for the context.
        `when`(starting.manager.hasStartedCreatingInitialContext()).thenReturn(true)
        send(starting)
        verify(starting.manager, never()).createReactContextInBackground()
        // Fails unless the sender still registered a listener to wait on.
        starting.listener()

        val inactive = ReactHost(activeInstance = false)
        send(inactive)
        verify(inactive.emitter, never()).emit(anyString(), any())

        // With no instance manager nothing is verified; the case passes as long as the call does
        // not throw.
        send(ReactHost(withManager = false))
    }
}
