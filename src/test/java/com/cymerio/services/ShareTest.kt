/*
 * Tests the WeChat share and mini program helpers, both with and without a WeChat package on the
 * Robolectric phone. installWeChat registers a package under WeChat's name with a signature.
 * weChatAnswers builds the intent WeChat would send back to WXEntryActivity for a given
 * transaction and error code. The answer test reads the transaction id from the request the share
 * started and feeds it back, so the share's observer gets one event for its own transaction. api
 * is unregistered after every test.
 */
package com.cymerio.services

import com.cymerio.auth.waitUntil
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Bitmap
import android.os.Bundle
import com.cymerio.qassistant.wxapi.WXEntryActivity
import com.cymerio.share.WxOpener
import com.cymerio.share.WxShareApi
import com.cymerio.share.WxShareEvent
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new test object for each test, so each test gets its own instance.
     */
    private val api = WxShareApi()
    /**
     * The getter builds a fresh 40x40 bitmap on every read, so each share gets its own.
     */
    private val thumb get() = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)

    @After
    fun tearDown() {
        api.unregister()
    }

    /** Puts WeChat on the phone, signed with the certificate the SDK checks it by. */
    private fun installWeChat() {
        val info = PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(WECHAT_CERTIFICATE))
        }
        // Once installed, the package manager reports the package, which the shares below need
        // before they start WeChat.
        shadowOf(app.packageManager).installPackage(info)
    }

    /** WeChat's answer to a request, as it starts the app's entry activity with it. */
    private fun weChatAnswers(transaction: String, errCode: Int): Intent {
        val resp = SendMessageToWX.Resp().also {
            it.transaction = transaction
            it.errCode = errCode
        }
        // The response writes its fields, including transaction and errCode, into the bundle that
        // goes out as extras.
        val bundle = Bundle().also { resp.toBundle(it) }
        val content = "weixin://sendresp"
        val sdkVersion = 0x27000D41
        // content, sdkVersion and the package name appear both as extras and as inputs to the
        // _mmessage_checksum value, so they must change together.
        return Intent(app, WXEntryActivity::class.java)
            .putExtras(bundle)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", sdkVersion)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"))
            .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
    }

    @Test
    fun withoutWeChatEveryShareFailsAtOnce() {
        api.register()
        val mini = WXMiniProgramObject().apply { userName = "gh_mp"; path = "pages/index"; webpageUrl = "https://h5.example" }

        // Without WeChat, each share errors with a RuntimeException on subscription instead of
        // waiting for an answer.
        api.shareMiniProgram(mini, "t", "d", thumb).test().assertError(RuntimeException::class.java)
        api.shareWebpage("https://h5.example/a", "t", "d", thumb).test().assertError(RuntimeException::class.java)
        api.shareImage(app.cacheDir.absolutePath + "/x.jpg").test().assertError(RuntimeException::class.java)
        // Opening a mini program reports false instead of throwing.
        assertFalse(WxOpener().openMiniProgram(app, "wx_manifest_app_id", "gh_mp", "pages/index", 0))
    }

    @Test
    fun weChatsAnswerReachesTheShareThatAskedForIt() {
        installWeChat()
        api.register()
        // Clears earlier recorded starts, so the next one read is the share's request.
        shadowOf(app).clearNextStartedActivities()

        val share = api.shareWebpage("https://h5.example/a", "标题", "描述", thumb).test()
        val request = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", request.component?.packageName)
        // The request carries its transaction id, and a reply must quote it to reach this share.
        val transaction = request.getStringExtra("_wxapi_basereq_transaction")!!
        // Until WeChat answers, the share emits nothing and stays open.
        share.assertNoValues().assertNotTerminated()

        // Replies with ERR_USER_CANCEL for that transaction through the entry activity.
        Robolectric.buildActivity(WXEntryActivity::class.java, weChatAnswers(transaction, com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL)).setup()
        waitUntil(20_000) { share.valueCount() == 1 }
        val event: WxShareEvent = share.values().single()
        assertEquals(transaction, event.transaction)
        // A cancelled share arrives as an event that is not a success, rather than as an error.
        assertFalse(event.isSuccess)
    }

    @Test
    fun miniProgramOpensInWeChat() {
        installWeChat()
        shadowOf(app).clearNextStartedActivities()

        // With WeChat installed, the same call returns true.
        assertTrue(WxOpener().openMiniProgram(app, "wx_manifest_app_id", "gh_mp", "pages/costomer/service/index", 0))
    }

    /**
     * The certificate is kept as a hex string, which is the form the Signature constructor
     * accepts.
     */
    companion object {
        /** WeChat's public signing certificate (the one the WeChat SDK compares with). */
        const val WECHAT_CERTIFICATE =
            "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499"
    }
}
