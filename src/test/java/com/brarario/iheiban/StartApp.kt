/*
 * Launches the app from its launcher intent, prints the application, activity, main component and
 * created modules, then runs optional scenarios chosen by system properties: labelling an image
 * file, and a WeChat sign-in and payment round trip against WechatApp. The companion's launch and
 * host are shared by the other tests. Each call gives them a freshly set-up MainActivity, or the
 * React host that its application owns.
 */
package com.brarario.iheiban

import android.app.Activity
import android.net.Uri
import expo.modules.ExpoReactHost
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.iheibanimagelabel.PngMetadata
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import wechatapp.WechatApp
import java.io.File

/** Starts the app on the Robolectric device from its launcher intent: `mvn -q test -Dtest=StartApp`. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
  @Test
  fun start() {
    val activity = launch()
    val host = activity.application.let { (it as MainApplication).reactHost as ExpoReactHost }
    println("application: ${activity.application.javaClass.name}")
    println("running: ${activity.javaClass.name}, component ${(activity.reactActivityDelegate as ReactActivityDelegateWrapper).delegate.mainComponentName}")
    println("modules created: ${host.moduleNames.joinToString()}")
    // -Dimage names the file to label. Provenance, mode (standard by default) and visible (true
    // only for the exact string "true") are also read from properties, and -Dout names where the
    // result is copied.
    System.getProperty("image")?.let { path ->
      // The image is copied into the app's cache, as the app does with a downloaded image.
      val source = File(path).copyTo(File(activity.cacheDir, File(path).name), true)
      // The module's thrown error stands for a rejected promise; runCatching prints it as a
      // rejection instead of failing the run.
      runCatching {
        host.call("IheibanImageLabel", "createLabeledCopy", Uri.fromFile(source).toString(), System.getProperty("provenance"), System.getProperty("mode", "standard"), System.getProperty("visible") == "true") as String
      }.onSuccess { uri ->
        val output = File(Uri.parse(uri).path!!)
        println("createLabeledCopy: $uri")
        // Prints the AIGC JSON read back from the written PNG, or null if it has no such chunk.
        println("metadata: ${output.inputStream().use { PngMetadata.readAigc(it) }}")
        output.copyTo(File(System.getProperty("out")), true)
      }.onFailure { println("createLabeledCopy rejected: ${it.message}") }
    }
    // -Dwechat gives the app id used both to register and as the payment's appId.
    System.getProperty("wechat")?.let { appId ->
      // WeChat's stand-in answers each request through the app's wxapi activities.
      host.addListener { module, event, body -> println("$module $event: $body") }
      WechatApp.install()
      println("registerApp: ${host.call("ExpoWechat", "registerApp", appId)}")
      println("isWechatInstalled: ${host.call("ExpoWechat", "isWechatInstalled")}")
      println("sendAuthRequest: ${host.call("ExpoWechat", "sendAuthRequest", "start")}")
      // Each send must be followed by answer(), which takes the activity that the SDK started
      // toward WeChat and fails if none was started.
      WechatApp.answer()
      // Seconds as a Double, the type in which JS numbers arrive. ExpoWechatTest shows the
      // fraction dropped, so 1234567890.9 is sent as "1234567890".
      val timeStamp = System.currentTimeMillis() / 1000.0
      println("sendPaymentRequest: ${host.call("ExpoWechat", "sendPaymentRequest", appId, "partner", "prepay", "nonce", timeStamp, "Sign=WXPay", "sign")}")
      WechatApp.answer()
    }
  }

  companion object {
    /**
     * Resolves the activity from the manifest's launcher intent rather than naming MainActivity.
     * setup() runs create, start and resume, and the cast fails if the launcher is another class.
     */
    fun launch(): MainActivity {
      val app = RuntimeEnvironment.getApplication()
      val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
      @Suppress("UNCHECKED_CAST")
      val type = Class.forName(intent.component!!.className) as Class<out Activity>
      return Robolectric.buildActivity(type, intent).setup().get() as MainActivity
    }

    /**
     * Each read launches another activity, whose create starts the application's host, and then
     * returns that host.
     */
    val host: ExpoReactHost get() = (launch().application as MainApplication).reactHost as ExpoReactHost
  }
}
