// Stand-ins for React Native's DefaultNewArchitectureEntryPoint and DefaultReactActivityDelegate.
package com.facebook.react.defaults

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.common.ReleaseLevel

/**
 * Holds new-architecture settings and a delegate that only stores fabricEnabled, whereas React
 * Native's delegate uses it to choose the renderer.
 */
object DefaultNewArchitectureEntryPoint {
  var releaseLevel: ReleaseLevel? = null

  val fabricEnabled: Boolean = true
}

open class DefaultReactActivityDelegate(
  activity: ReactActivity,
  mainComponentName: String,
  val fabricEnabled: Boolean,
) : ReactActivityDelegate(activity, mainComponentName)
