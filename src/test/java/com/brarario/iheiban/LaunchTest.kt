/*
 * Robolectric checks of the app's start-up. The application's create must set the stable release
 * level, load React Native and notify Expo's lifecycle dispatcher. Launching the launcher activity
 * must register the splash screen before the React delegate exists, and must wrap a Fabric-enabled
 * default delegate for component "main" that starts both modules. A second test checks that the
 * back button behaves differently depending on the SDK level.
 */
package com.brarario.iheiban

import android.content.res.Configuration
import android.os.Build
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHost
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
  @Test
  fun launcherStartsTheAppWithItsModules() {
    // Robolectric creates and creates-calls the manifest's application before each test, so its
    // onCreate has already run here.
    val app = RuntimeEnvironment.getApplication() as MainApplication
    assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)
    assertSame(app, ReactNativeApplicationEntryPoint.loadedBy)
    assertSame(app, ApplicationLifecycleDispatcher.createdApplication)

    val activity = StartApp.launch()
    // Non-null only if registration happened while the activity's React delegate was still null,
    // that is, before ReactActivity.onCreate made it.
    assertSame(activity, SplashScreenManager.registeredBeforeCreate)
    val wrapper = activity.reactActivityDelegate as ReactActivityDelegateWrapper
    val delegate = wrapper.delegate as DefaultReactActivityDelegate
    assertEquals("main", delegate.mainComponentName)
    assertTrue(delegate.fabricEnabled)
    assertEquals(setOf("ExpoWechat", "IheibanImageLabel"), (app.reactHost as ExpoReactHost).moduleNames)

    val config = Configuration(app.resources.configuration)
    app.onConfigurationChanged(config)
    // The same instance must arrive, so the application passes the configuration object on rather
    // than building its own.
    assertSame(config, ApplicationLifecycleDispatcher.lastConfiguration)
  }

  @Test
  fun backMovesTheTaskToTheBackOnApi30AndBelowOnly() {
    val sdk = Build.VERSION.SDK_INT
    try {
      // SDK_INT is set to 30 through reflection, and the finally block restores it so that the
      // second launch and later tests see the real level.
      ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
      val old = StartApp.launch()
      old.onBackPressed()
      // On API 30 and below, back moves the task to the back and keeps the activity alive instead
      // of finishing it.
      assertTrue(shadowOf(old).isTaskMovedToBack)
      assertFalse(old.isFinishing)
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    }
    val current = StartApp.launch()
    current.onBackPressed()
    assertFalse(shadowOf(current).isTaskMovedToBack)
    // Above API 30, the default back behaviour finishes the activity.
    assertTrue(current.isFinishing)
  }
}
