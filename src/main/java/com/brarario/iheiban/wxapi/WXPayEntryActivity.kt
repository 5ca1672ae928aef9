/*
 * Takes each WeChat pay callback intent, on launch or redelivery, passes it to
 * ExpoWechatModule.handleWechatIntent, then closes immediately.
 */
package com.brarario.iheiban.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import expo.modules.iheibanwechat.ExpoWechatModule

class WXPayEntryActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    ExpoWechatModule.handleWechatIntent(intent)
    finish()
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // Keeps getIntent in step with the newest delivery.
    setIntent(intent)
    ExpoWechatModule.handleWechatIntent(intent)
    finish()
  }
}
