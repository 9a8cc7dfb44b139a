/*
 * Drives the account, address and certification screens under Robolectric against the shared
 * server, using helpers from com.cymerio.auth to launch screens, click, type and read dialogs.
 * setUp resets the server, calls freshScreens, signs in and keeps the uid. tearDown closes
 * screens, clears the token in both the login service and LoginUtil, and sets RPSDK back to not
 * passed. Each test acts on a screen, waits on the profile, addresses or session the server stored
 * through AccountEndpoints and AuthEndpoints, and then checks what the screen shows.
 */
package com.cymerio.user

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.security.rp.RPSDK
import com.cymerio.address.ui.dialog.RegionDialogFragment
import com.cymerio.address.ui.list.AddressListActivity
import com.cymerio.auth.click
import com.cymerio.auth.clickRow
import com.cymerio.auth.dialogOf
import com.cymerio.auth.launch
import com.cymerio.auth.lastToast
import com.cymerio.auth.nextStarted
import com.cymerio.auth.closeScreens
import com.cymerio.auth.freshScreens
import com.cymerio.auth.root
import com.cymerio.auth.routeIntent
import com.cymerio.auth.signIn
import com.cymerio.auth.startedOf
import com.cymerio.auth.text
import com.cymerio.auth.type
import com.cymerio.auth.waitUntil
import com.cymerio.auth.ui.LoginPlatformActivity
import com.cymerio.certify.ui.CertifyActionActivity
import com.cymerio.certify.ui.CertifyStatusActivity
import com.cymerio.component.address.model.UserAddress
import com.cymerio.component.auth.LoginUtil
import com.cymerio.qassistant.R
import com.cymerio.server.AccountEndpoints
import com.cymerio.server.AuthEndpoints
import com.cymerio.server.StandInServer
import com.cymerio.widget.datepicker.DatePickerDialogFragment
import com.google.gson.JsonObject
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.cymerio.address.ui.dialog.AddressDialogFragment as AddressDialog

@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {

    private val server = StandInServer.shared()
    private var uid = 0L

    @Before
    fun setUp() {
        server.reset()
        freshScreens()
        // Every test runs as this freshly signed-in user; profile() and addresses() read server
        // state under this uid.
        uid = signIn(server, "13900000001")
    }

    @After
    fun tearDown() {
        // The token is cleared in the login service and in LoginUtil separately, so no session
        // carries into the next test.
        closeScreens()
        com.alibaba.android.arouter.launcher.ARouter.getInstance()
            .navigation(com.cymerio.component.auth.ILoginService::class.java).clearToken("")
        LoginUtil.setToken("")
        // Puts certification back to not passed, since certificationIsSubmittedCheckedAndShown
        // sets it to pass.
        RPSDK.setResult(RPSDK.AUDIT.AUDIT_NOT, "not passed")
    }

    /**
     * Reads the profile the server stored, so waits on it confirm a save reached the server, not
     * just the screen.
     */
    private fun profile() = AccountEndpoints.state(server).profile(uid)

    /**
     * Opens the edit dialog by clicking the given row and types into signature_et; nick and
     * signature use the same field id. Returns the dialog root so the caller can check or press
     * save.
     */
    private fun editText(screen: Activity, row: Int, text: String): View {
        screen.window.decorView.click(row)
        val dialog = ShadowDialog.getLatestDialog().root()
        dialog.type(R.id.signature_et, text)
        return dialog
    }

    @Test
    fun profileLoadsAndNickSignatureGenderAndBirthdayAreSaved() {
        val screen = launch<AccountActivity>(routeIntent("/account/info"))
        waitUntil { screen.text(R.id.id_value_tv).isNotEmpty() }
        assertEquals("用户$uid", screen.text(R.id.nick_value_tv))
        // The mobile is masked: the first three and last four digits stay and the middle four
        // become asterisks.
        assertEquals("139****0001", screen.text(R.id.mobileTv))

        // An empty nick leaves save disabled; that dialog is dismissed so the next latest dialog
        // is the fresh one.
        assertFalse(editText(screen, R.id.nick_value_tv, "").findViewById<View>(R.id.save_btn).isEnabled)
        ShadowDialog.getLatestDialog().dismiss()
        editText(screen, R.id.nick_value_tv, "小王").click(R.id.save_btn)
        waitUntil { profile()["nick"] == "小王" }
        assertEquals("小王", screen.text(R.id.nick_value_tv))

        // A signature of 141 characters is long enough to disable save.
        assertFalse(editText(screen, R.id.signature_value_tv, "长".repeat(141)).findViewById<View>(R.id.save_btn).isEnabled)
        ShadowDialog.getLatestDialog().dismiss()
        editText(screen, R.id.signature_value_tv, "卖好货").click(R.id.save_btn)
        waitUntil { profile()["profile"] == "卖好货" }
        assertEquals("卖好货", screen.text(R.id.signature_value_tv))

        // Female is stored as the string 2 in sex.
        screen.findViewById<RadioButton>(R.id.rb_gender_female).performClick()
        waitUntil { profile()["sex"] == "2" }

        screen.window.decorView.click(R.id.birth_value_tv)
        var picker = screen.dialogOf(DatePickerDialogFragment::class.java)!!.dialog as DatePickerDialog
        // DatePicker months start at 0, so month 4 with day 20 is saved with month 05.
        picker.datePicker.updateDate(1990, 4, 20)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { profile()["birthday"] == "1990-05-20" }
        assertEquals("1990-05-20", screen.text(R.id.birth_value_tv))
        // After the dialog is dismissed and reopened, the picker starts at month 4, day 20, so it
        // opens on the saved birthday.
        picker.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        screen.window.decorView.click(R.id.birth_value_tv)
        picker = screen.dialogOf(DatePickerDialogFragment::class.java)!!.dialog as DatePickerDialog
        assertEquals(4, picker.datePicker.month)
        assertEquals(20, picker.datePicker.dayOfMonth)
    }

    @Test
    fun aPickedPictureIsUploadedAndBecomesTheAvatar() {
        val screen = launch<AccountActivity>(routeIntent("/account/info"))
        waitUntil { screen.text(R.id.id_value_tv).isNotEmpty() }
        screen.window.decorView.click(R.id.avatar_img)
        val pickerIntent = startedOf(com.luck.picture.lib.PictureSelectorActivity::class.java)!!
        // 2000 bytes following i % 97 make a pattern that the download below must match byte for
        // byte.
        val content = ByteArray(2_000) { (it % 97).toByte() }
        val picture = java.io.File(screen.cacheDir, "avatar.png").apply { writeBytes(content) }
        val media = com.luck.picture.lib.entity.LocalMedia().apply { path = picture.absolutePath }
        val data = android.content.Intent().putParcelableArrayListExtra("extra_result_media", arrayListOf(media))
        // Answers the picture selector as if one file were picked, with its path in
        // extra_result_media.
        shadowOf(screen).receiveResult(pickerIntent, Activity.RESULT_OK, data)
        // Allows up to 30 seconds for the upload and the profile update.
        waitUntil(30_000) { !profile()["avatar"].isNullOrEmpty() }
        val url = profile()["avatar"]!!
        // Downloads the avatar URL and compares it to the written file, so the exact bytes were
        // stored.
        val stored = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!.bytes()
        assertTrue(stored.contentEquals(content))
    }

    @Test
    fun aMobileBoundFromTheAccountScreenIsShownOnReturn() {
        // Removes this uid from the server's private phoneByUid map by reflection, so the account
        // starts with no bound mobile.
        val phones = AuthEndpoints.State::class.java.getDeclaredField("phoneByUid").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (phones.get(AuthEndpoints.state(server)) as MutableMap<Long, String>).remove(uid)
        val screen = launch<AccountActivity>(routeIntent("/account/info"))
        waitUntil { screen.text(R.id.id_value_tv).isNotEmpty() }
        screen.window.decorView.click(R.id.mobileTv)
        // With no mobile bound, tapping the mobile row starts LoginActivity.
        val bind = startedOf(com.cymerio.auth.ui.LoginActivity::class.java)!!
        val client = OkHttpClient()
        // Sends a GET with the session token and closes the response; the bind is made directly
        // against the server.
        fun get(path: String) = client.newCall(Request.Builder().url("${server.url()}/api/$path")
            .header("X-Auth-Token", LoginUtil.getToken()).build()).execute().close()
        get("udb/bindphonecode?mobile_phone=13900000009")
        get("udb/bindphone?mobile_phone=13900000009&sms_code=${AuthEndpoints.state(server).smsCode("13900000009")}")
        // A RESULT_OK return makes the screen reload and show the newly bound number masked.
        shadowOf(screen).receiveResult(bind, Activity.RESULT_OK, null)
        waitUntil { screen.text(R.id.mobileTv) == "139****0009" }
    }

    @Test
    fun pickersOpenWhenTheScreenIsRecreatedCloseInsteadOfCrashing() {
        val account = org.robolectric.Robolectric.buildActivity(AccountActivity::class.java, routeIntent("/account/info")).setup()
        waitUntil { account.get().text(R.id.id_value_tv).isNotEmpty() }
        account.get().window.decorView.click(R.id.birth_value_tv)
        // Opening a picker then recreating the activity must leave no picker dialog behind.
        assertNotNull(account.get().dialogOf(DatePickerDialogFragment::class.java))
        account.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, account.get().dialogOf(DatePickerDialogFragment::class.java))
        account.pause().stop().destroy()

        val addresses = org.robolectric.Robolectric.buildActivity(AddressListActivity::class.java, routeIntent("/address/list")).setup()
        waitUntil { server.lastCall("udb/getaddress") != null }
        addresses.get().window.decorView.click(R.id.add_address_btn)
        addresses.get().dialogOf(AddressDialog::class.java)!!.root.click(R.id.addressTv)
        assertNotNull(addresses.get().dialogOf(RegionDialogFragment::class.java))
        addresses.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // Both the address form and the region picker opened from it are gone after recreation.
        assertEquals(null, addresses.get().dialogOf(AddressDialog::class.java))
        assertEquals(null, addresses.get().dialogOf(RegionDialogFragment::class.java))
        addresses.pause().stop().destroy()
    }

    @Test
    fun signingOutFromTheAccountScreenEndsTheSession() {
        val token = LoginUtil.getToken()
        val screen = launch<AccountActivity>(routeIntent("/account/info"))
        screen.window.decorView.click(R.id.signOutBtn)
        ShadowDialog.getLatestDialog().root().click(R.id.positive_btn)
        // Signing out ends the session on the server: the old token no longer maps to a uid.
        waitUntil { AuthEndpoints.state(server).uidOf(token) == null }
        assertEquals("", LoginUtil.getToken())
        assertNotNull(startedOf(LoginPlatformActivity::class.java))
        assertTrue(screen.isFinishing)
    }

    private fun addresses() = AccountEndpoints.state(server).addresses(uid)

    /**
     * Clicks each given row of region_rv in order, one per region level.
     */
    private fun pickRegion(screen: AddressListActivity, vararg rows: Int) {
        val picker = screen.dialogOf(RegionDialogFragment::class.java)!!
        val list = picker.root.findViewById<RecyclerView>(R.id.region_rv)
        for (row in rows) list.clickRow(row)
    }

    @Test
    fun addressesAreAddedEditedAndDeleted() {
        val screen = launch<AddressListActivity>(routeIntent("/address/list"))
        val list = screen.findViewById<RecyclerView>(R.id.address_rv)
        waitUntil { server.lastCall("udb/getaddress") != null }
        // The empty view shows while the server has no address for this user.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.emptyView).visibility)

        screen.window.decorView.click(R.id.add_address_btn)
        var form = screen.dialogOf(AddressDialog::class.java)!!.root
        form.type(R.id.contact_name_tv, "张三")
        form.type(R.id.contact_phone_tv, "13700000000")
        form.type(R.id.details_address_et, "科技园1号")
        // All text fields are filled but save stays disabled until a region is picked.
        assertFalse(form.findViewById<View>(R.id.save_btn).isEnabled)
        form.click(R.id.addressTv)
        // Rows 1, 1 and 2 select a province, a city and a district, giving 广东省深圳市南山区.
        pickRegion(screen, 1, 1, 2)
        assertEquals("广东省深圳市南山区", form.findViewById<TextView>(R.id.addressTv).text.toString())
        form.click(R.id.save_btn)
        waitUntil { list.adapter!!.itemCount == 1 }
        val saved = addresses().single()
        assertEquals("张三", saved.get("name").asString)
        // The only address is stored as default and its addr carries 440305.
        assertTrue(saved.get("isdefault").asBoolean)
        assertTrue(saved.get("addr").asString.contains("440305"))
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(row.findViewById<TextView>(R.id.addressTv).text.contains("南山区科技园1号"))
        // The default checkbox of the default row is disabled.
        assertFalse(row.findViewById<CheckBox>(R.id.default_chk).isEnabled)

        list.clickRow(0, R.id.edit_btn)
        form = screen.dialogOf(AddressDialog::class.java)!!.root
        assertEquals("张三", form.findViewById<TextView>(R.id.contact_name_tv).text.toString())
        form.type(R.id.details_address_et, "科技园2号")
        form.click(R.id.save_btn)
        // Editing keeps the single address and changes its detail on the server.
        waitUntil { addresses().single().get("addr").asString.contains("科技园2号") }

        list.clickRow(0, R.id.del_btn)
        ShadowDialog.getLatestDialog().root().click(R.id.negative_btn)
        // Deletion must empty both the server list and the screen's adapter.
        waitUntil { addresses().isEmpty() && list.adapter!!.itemCount == 0 }
    }

    @Test
    fun choosingAnAddressWithoutAPreviousOneTakesTheFirst() {
        // Posts two non-default addresses directly to the server, in order, before the list opens.
        for (name in listOf("李四", "王五")) {
            val address = JsonObject().apply {
                addProperty("id", 0)
                addProperty("name", name)
                addProperty("phone", "13700000001")
                addProperty("addr", "{\"province\":{\"code\":\"110000\",\"name\":\"北京市\"},\"city\":{\"code\":\"110100\",\"name\":\"北京市\"}," +
                    "\"area\":{\"code\":\"110101\",\"name\":\"东城区\"},\"detail\":\"${name}家\"}")
                addProperty("type", 0)
                addProperty("zipcode", "")
                addProperty("isdefault", false)
            }
            OkHttpClient().newCall(Request.Builder().url("${server.url()}/api/udb/addaddress")
                .header("X-Auth-Token", LoginUtil.getToken())
                .post(RequestBody.create(MediaType.parse("application/json"), address.toString())).build()).execute().close()
        }
        // In select mode with no address passed in, the list finishes by itself with RESULT_OK and
        // returns the first address, the one posted first.
        val screen = launch<AddressListActivity>(routeIntent("/address/list") { withBoolean("key_select", true) })
        waitUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val chosen = shadowOf(screen).resultIntent.getParcelableExtra<UserAddress>("key_data")!!
        assertEquals("李四", chosen.contactName)
    }

    @Test
    fun certificationIsSubmittedCheckedAndShown() {
        val status = launch<CertifyStatusActivity>(routeIntent("/certify/status"))
        waitUntil { status.text(R.id.statusTv).isNotEmpty() }
        assertEquals("未认证", status.text(R.id.statusTv))
        status.window.decorView.click(R.id.certifyLayout)
        val actionIntent = startedOf(CertifyActionActivity::class.java)!!
        val action = launch<CertifyActionActivity>(actionIntent)

        action.window.decorView.type(R.id.nameEt, "王小明")
        action.window.decorView.type(R.id.idEt, "110105194912310021")
        action.window.decorView.click(R.id.certifyBtn)
        // The first submission is rejected with a toast and the screen stays open.
        waitUntil { lastToast() != null }
        assertEquals("姓名或身份证号码不正确", lastToast())
        assertFalse(action.isFinishing)

        // With RPSDK set to pass and the ID corrected, the action screen finishes with RESULT_OK.
        RPSDK.setResult(RPSDK.AUDIT.AUDIT_PASS, "passed")
        action.window.decorView.type(R.id.idEt, "11010519491231002X")
        action.window.decorView.click(R.id.certifyBtn)
        waitUntil { action.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(action).resultCode)

        // Returning RESULT_OK to the status screen makes it reload and show 认证通过.
        shadowOf(status).receiveResult(actionIntent, Activity.RESULT_OK, null)
        waitUntil { status.text(R.id.statusTv) == "认证通过" }
        // The certified name is masked, keeping the first character and starring the rest.
        assertEquals("王**", status.text(R.id.nameTv))
    }
}
