/*
 * Bridges the WeChat SDK to JavaScript: registerApp builds and stores the SDK handle, and the auth
 * and payment functions send requests through it, returning false until registration has
 * succeeded. Replies come back as an Intent that the host must pass to handleWechatIntent. That
 * call finds the live module through a static weak reference and lets the SDK dispatch the reply
 * to eventHandler, which emits an onResponse event to JavaScript.
 */
package expo.modules.iheibanwechat

import android.content.Intent
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.lang.ref.WeakReference

class ExpoWechatModule : Module() {
  /**
   * Null until registerApp runs, and each registerApp call replaces it.
   */
  private var api: IWXAPI? = null

  private val eventHandler = object : IWXAPIEventHandler {
    override fun onResp(resp: BaseResp?) {
      resp ?: return
      // Null strings become "" so that the map never holds null, and "kind" stays "unknown" for
      // other response types.
      val payload = mutableMapOf<String, Any>(
        "kind" to "unknown",
        "errCode" to resp.errCode,
        "errStr" to (resp.errStr ?: ""),
      )

      if (resp is SendAuth.Resp) {
        payload["kind"] = "auth"
        payload["code"] = resp.code ?: ""
        payload["state"] = resp.state ?: ""
      } else if (resp is PayResp) {
        payload["kind"] = "payment"
        payload["returnKey"] = resp.returnKey ?: ""
      }

      sendEvent("onResponse", payload)
    }

    override fun onReq(req: BaseReq?) = Unit
  }

  override fun definition() = ModuleDefinition {
    Name("ExpoWechat")

    Events("onResponse")

    OnCreate {
      // The weak reference keeps the static holder from keeping a destroyed module alive.
      activeModule = WeakReference(this@ExpoWechatModule)
    }

    OnDestroy {
      // The check is needed because a newer instance may already have replaced the reference in
      // its own OnCreate.
      if (activeModule?.get() === this@ExpoWechatModule) {
        activeModule = null
      }
    }

    Function("registerApp") { appId: String ->
      val context = appContext.reactContext?.applicationContext ?: return@Function false
      // A blank id returns false before the existing api is replaced.
      if (appId.isBlank()) return@Function false

      api = WXAPIFactory.createWXAPI(context, appId, true)
      return@Function api?.registerApp(appId) == true
    }

    Function("isWechatInstalled") {
      return@Function api?.isWXAppInstalled ?: false
    }

    Function("sendAuthRequest") { state: String ->
      val sdk = api ?: return@Function false
      val req = SendAuth.Req().apply {
        scope = "snsapi_userinfo"
        this.state = state
      }
      return@Function sdk.sendReq(req)
    }

    Function("sendPaymentRequest") { appId: String,
                                      partnerId: String,
                                      prepayId: String,
                                      nonceStr: String,
                                      timeStamp: Double,
                                      packageValue: String,
                                      sign: String ->
      val sdk = api ?: return@Function false

      val req = PayReq().apply {
        this.appId = appId
        this.partnerId = partnerId
        this.prepayId = prepayId
        this.nonceStr = nonceStr
        // The Double from JavaScript is truncated, so 12.9 becomes "12".
        this.timeStamp = timeStamp.toLong().toString()
        this.packageValue = packageValue
        this.sign = sign
        this.signType = "RSA"
      }

      return@Function sdk.sendReq(req)
    }
  }

  companion object {
    @Volatile
    private var activeModule: WeakReference<ExpoWechatModule>? = null

    @JvmStatic
    fun handleWechatIntent(intent: Intent): Boolean {
      // Returns false when no module is alive or registerApp has not run, so the caller can see
      // that the intent was not handled.
      val module = activeModule?.get() ?: return false
      val sdk = module.api ?: return false
      return sdk.handleIntent(intent, module.eventHandler)
    }
  }
}
