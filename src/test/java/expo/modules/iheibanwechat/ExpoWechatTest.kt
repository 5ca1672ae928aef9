/*
 * Robolectric tests of the ExpoWechat module, called through the React host with WechatApp playing
 * WeChat. They cover the registration and install checks, and sign-in and payment round trips
 * whose answers come back through WXEntryActivity and WXPayEntryActivity as onResponse events.
 * They also check that only a live module with a registered API forwards answers.
 */
package expo.modules.iheibanwechat

import com.brarario.iheiban.StartApp
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelpay.PayReq
import expo.modules.ExpoReactHost
import expo.modules.ExpoReactHostFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import wechatapp.WechatApp

@RunWith(RobolectricTestRunner::class)
class ExpoWechatTest {
  private val host = StartApp.host
  /**
   * Every onResponse body emitted since this instance was built. events.single() checks that a
   * flow produced exactly one.
   */
  private val events = mutableListOf<Map<String, Any?>?>()

  private fun ExpoReactHost.wechat(function: String, vararg args: Any?) = call("ExpoWechat", function, *args)

  /**
   * Fails the test on any event name other than onResponse.
   */
  private fun ExpoReactHost.listen() = apply { addListener { _, event, body -> assertEquals("onResponse", event); events += body } }

  private fun ExpoReactHost.register() = apply { assertEquals(true, wechat("registerApp", "wx0123456789abcdef")) }

  /**
   * Listening starts at construction, so no event of a test is missed.
   */
  init {
    host.listen()
  }

  /**
   * The timeStamp is a Double, as JS sends numbers, and is expected in the request as
   * "1234567890".
   */
  private fun pay() = host.wechat("sendPaymentRequest", "wx0123456789abcdef", "partner", "prepay", "nonce", 1234567890.9, "Sign=WXPay", "signed")

  @Test
  fun registersOnlyWithAnIdAndWechatInstalled() {
    // A blank id fails, and a proper id still fails until WeChat is installed.
    assertEquals(false, host.wechat("registerApp", " "))
    assertEquals(false, host.wechat("registerApp", "wx0123456789abcdef"))
    assertEquals(false, host.wechat("isWechatInstalled"))
    WechatApp.install()
    host.register()
    assertEquals(true, host.wechat("isWechatInstalled"))
  }

  @Test
  fun signInRoundTripThroughWXEntryActivity() {
    WechatApp.install()
    host.register()
    assertEquals(true, host.wechat("sendAuthRequest", "state-1"))
    val req = WechatApp.answer() as SendAuth.Req
    assertEquals(listOf("snsapi_userinfo", "state-1"), listOf(req.scope, req.state))
    assertEquals(setOf("kind", "errCode", "errStr", "code", "state"), events.single()!!.keys)
    assertEquals(listOf("auth", 0, "", "state-1"), listOf("kind", "errCode", "errStr", "state").map { events.single()!![it] })
    assertTrue((events.single()!!["code"] as String).isNotEmpty())

    // Error answers keep code and state as empty strings rather than leaving them out.
    WechatApp.deliver(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }, ".wxapi.WXEntryActivity")
    assertEquals(mapOf("kind" to "auth", "errCode" to -2, "errStr" to "", "code" to "", "state" to ""), events.last())
    WechatApp.deliver(SendMessageToWX.Resp().apply { errStr = "sent" }, ".wxapi.WXEntryActivity")
    // A response that is neither auth nor payment reports kind unknown, with only errCode and
    // errStr.
    assertEquals(mapOf("kind" to "unknown", "errCode" to 0, "errStr" to "sent"), events.last())
  }

  @Test
  fun paymentRoundTripThroughWXPayEntryActivity() {
    WechatApp.install()
    host.register()
    assertEquals(true, pay())
    val req = WechatApp.answer() as PayReq
    assertEquals(
      listOf("wx0123456789abcdef", "partner", "prepay", "nonce", "1234567890", "Sign=WXPay", "signed", "RSA"),
      listOf(req.appId, req.partnerId, req.prepayId, req.nonceStr, req.timeStamp, req.packageValue, req.sign, req.signType),
    )
    // WechatApp's default payment answer is a cancel (-2), which gives an empty returnKey.
    assertEquals(mapOf("kind" to "payment", "errCode" to -2, "errStr" to "", "returnKey" to ""), events.single())
    try {
      WechatApp.paymentAnswer = BaseResp.ErrCode.ERR_OK
      pay()
      WechatApp.answer()
      assertEquals(0, events.last()!!["errCode"])
      assertTrue((events.last()!!["returnKey"] as String).isNotEmpty())
    } finally {
      WechatApp.paymentAnswer = BaseResp.ErrCode.ERR_USER_CANCEL
    }
  }

  @Test
  fun onlyTheLiveModuleWithAnApiHandlesAnswers() {
    WechatApp.install()
    // Without registerApp the sends return false, and a delivered answer emits no event.
    assertEquals(false, host.wechat("sendAuthRequest", "state-1"))
    assertEquals(false, pay())
    WechatApp.deliver(SendAuth.Resp(), ".wxapi.WXEntryActivity")

    // A second host on the same application. Destroying the first leaves only newer to handle
    // answers, and it reports into the same events list.
    val newer = (ExpoReactHostFactory.getDefaultReactHost(RuntimeEnvironment.getApplication(), listOf()) as ExpoReactHost).apply { start() }.listen().register()
    host.destroy()
    assertEquals(true, newer.wechat("sendAuthRequest", "state-2"))
    WechatApp.answer()
    assertEquals(listOf("state-2"), events.map { it!!["state"] })
    newer.wechat("sendAuthRequest", "state-3")
    newer.destroy()
    WechatApp.answer()
    // state-3 was sent, but its answer arrives after destroy and adds no event.
    assertEquals(1, events.size)
  }
}
