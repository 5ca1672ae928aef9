// Stand-in for the WeChat app on the Robolectric device; WeChat is a sign-in and billing service and
// is not rebuilt. It installs com.tencent.mm signed with the certificate that the WeChat Open SDK
// itself trusts (read from the SDK at run time), reads the request that the SDK sent to it, and
// answers through the SDK's own channel into the app's wxapi activities, which the device then
// starts. A sign-in is answered with a fresh auth code and the request's state; a payment is
// answered unpaid (cancelled) unless a test sets paymentAnswer.
package wechatapp

import android.content.ContextWrapper
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.util.UUID

object WechatApp {
  private const val PACKAGE = "com.tencent.mm"

  var paymentAnswer = BaseResp.ErrCode.ERR_USER_CANCEL

  private val app get() = RuntimeEnvironment.getApplication()

  fun install() {
    val certificate = ReflectionHelpers.getStaticField<String>(Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE")
    shadowOf(app.packageManager).installPackage(PackageInfo().apply {
      packageName = PACKAGE
      @Suppress("DEPRECATION")
      signatures = arrayOf(Signature(certificate))
      applicationInfo = ApplicationInfo().apply {
        packageName = PACKAGE
        metaData = Bundle().apply {
          putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "$PACKAGE.PayEntry")
          putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT)
        }
      }
    })
  }

  /** Reads the request that the SDK last sent to WeChat, answers it, and returns it. */
  fun answer(): BaseReq {
    val sent = shadowOf(app).nextStartedActivity
    check(sent?.component?.packageName == PACKAGE) { "No request was sent to WeChat" }
    val extras = sent.extras!!
    return when (extras.getInt("_wxapi_command_type")) {
      ConstantsAPI.COMMAND_SENDAUTH -> SendAuth.Req(extras).also { req ->
        deliver(SendAuth.Resp().apply { code = UUID.randomUUID().toString(); state = req.state }, ".wxapi.WXEntryActivity")
      }
      ConstantsAPI.COMMAND_PAY_BY_WX -> PayReq().apply { fromBundle(extras) }.also { req ->
        deliver(PayResp().apply {
          errCode = paymentAnswer
          prepayId = req.prepayId
          if (paymentAnswer == BaseResp.ErrCode.ERR_OK) returnKey = UUID.randomUUID().toString()
        }, ".wxapi.WXPayEntryActivity")
      }
      else -> error("WeChat's stand-in answers sign-in and payment only")
    }
  }

  /** Sends WeChat's answer to the app's entry activity and lets the device start it. */
  fun deliver(resp: BaseResp, entryActivity: String) {
    val bundle = Bundle().apply {
      resp.toBundle(this)
      putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
    }
    val wechat = object : ContextWrapper(app) {
      override fun getPackageName() = PACKAGE
    }
    MMessageActV2.send(wechat, MMessageActV2.Args().apply {
      targetPkgName = app.packageName
      targetClassName = app.packageName + entryActivity
      this.bundle = bundle
    })
    val answer = shadowOf(app).nextStartedActivity
    Robolectric.buildActivity(Class.forName(answer.component!!.className).asSubclass(android.app.Activity::class.java), answer).setup()
  }
}
