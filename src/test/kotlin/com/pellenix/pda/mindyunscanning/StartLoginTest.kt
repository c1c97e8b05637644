/*
 * Drives the launcher, login, sync and app-update screens under Robolectric and checks views,
 * toasts, dialogs, the Realm store and the PelleNixGlobal singleton. Each test either starts
 * MainActivity and follows the activity it launched into LoginActivity, or begins from
 * startLoggedIn. Server answers come from server.data, which tests edit in place before the step
 * whose answer should change. Checks that follow a server round trip are awaited with waitFor or
 * waitForToast, while refusals made before any request read the latest toast at once.
 * restartProcess between two MainActivity starts shows what the login leaves in storage.
 */
package com.pellenix.pda.mindyunscanning

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.pellenix.pda.mindyunscanning.model.Bas_Goods
import com.pellenix.pda.mindyunscanning.model.Bas_Shop
import com.pellenix.pda.mindyunscanning.model.Bas_Storage
import com.pellenix.pda.mindyunscanning.model.getColorByCode
import com.google.gson.JsonParser
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartLoginTest : AppTestBase() {

    /**
     * The main screen's label joins user name and account name, so a logged-in user on the
     * head-office account reads "<name> 总公司".
     */
    private fun label(main: MainActivity) = main.findViewById<TextView>(R.id.labUserName).text.toString()

    @Test
    fun startOpensLoginAndARestartRestoresTheStoredLogin() {
        val main = startLoggedIn()
        assertEquals("张三 总公司", label(main))
        assertEquals(NetWorkStatusEnum.NETWORK_MOBILE, PelleNixGlobal.instance().networkStatus)

        // With the login still stored, a fresh MainActivity after the restart must launch nothing,
        // so a null next activity shows it skipped the login screen.
        restartProcess()
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(shadowOf(again).nextStartedActivity)
        assertEquals("张三 总公司", label(again))
    }

    @Test
    fun aUserWithTwoAccountsPicksOneOfThem() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val login = startedActivity(main, LoginActivity::class.java)
        enterUser(login, "1002")
        assertEquals("李四", login.findViewById<TextView>(R.id.labUserName).text.toString())
        login.findViewById<EditText>(R.id.txtPwd).setText("456")
        // Holds the second user's account array so it can be changed while the picker dialog is
        // already open, between the click and the pick.
        val accounts = server.data["users"].asJsonArray[1].asJsonObject["accounts"].asJsonArray
        login.findViewById<Button>(R.id.btnLogin).performClick()
        waitFor("account picker") { ShadowAlertDialog.getLatestAlertDialog() != null }
        // Removing the second entry makes picking item 1 a refused account: the toast says login
        // to this account is not allowed, and LoginActivity must stay open.
        accounts.remove(1)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        waitForToast("无权登录此帐套")
        assertTrue(!login.isFinishing)
        // Putting account 2 back lets the same pick succeed, which the asserts check as accID 2
        // with the branch-office name.
        accounts.add(2)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        // Login counts as done only when the activity is finishing and the global config reports
        // initialised.
        waitFor("login") { login.isFinishing && PelleNixGlobal.instance().sysConfig.initOK }
        assertEquals(2, PelleNixGlobal.instance().accID)
        assertEquals("分公司", PelleNixGlobal.instance().accName)
    }

    @Test
    fun emptyFieldsUnknownUsersAndWrongPasswordsAreRefused() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val login = startedActivity(main, LoginActivity::class.java)
        val btnLogin = login.findViewById<Button>(R.id.btnLogin)
        // The empty user code is refused before any request, so the toast can be read at once
        // without waiting.
        btnLogin.performClick()
        assertEquals("用户登录代码不能为空！", ShadowToast.getTextOfLatestToast())
        enterUser(login, "9999")
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast())
        enterUser(login, "1001")
        btnLogin.performClick()
        assertEquals("用户密码代码不能为空！", ShadowToast.getTextOfLatestToast())
        login.findViewById<EditText>(R.id.txtPwd).setText("321")
        btnLogin.performClick()
        // The wrong password is only known after the server answers, hence waitForToast here
        // unlike the checks above.
        waitForToast("密码错误")
        assertTrue(!login.isFinishing)
    }

    @Test
    fun logOutForgetsTheLoginAndOpensTheLoginScreen() {
        val main = startLoggedIn()
        main.findViewById<Button>(R.id.btnLogout).performClick()
        startedActivity(main, LoginActivity::class.java)
        // Logging out leaves an empty access token in the global state.
        assertEquals("", PelleNixGlobal.instance().accessToken)

        // After the restart the login screen opens again, so the logout also cleared what a
        // restart would restore.
        restartProcess()
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        startedActivity(again, LoginActivity::class.java)
    }

    @Test
    fun syncStoresBaseDataAndLaterAsksOnlyForNewerRows() {
        val main = startLoggedIn()
        syncBaseData(main)
        val realm = Realm.getDefaultInstance()
        // Expected counts: 3 goods, 2 shops and 1 storage.
        assertEquals(3L, realm.where(Bas_Goods::class.java).count())
        assertEquals(2L, realm.where(Bas_Shop::class.java).count())
        assertEquals(1L, realm.where(Bas_Storage::class.java).count())
        // Once base data is synced, the parser resolves this code to goods G001, red, small size.
        val parsed = BascodeParser.instance().singleBarCodeParsing("10001011", 1)
        assertEquals(listOf("G001", "红色", "小码"), listOf(parsed.goodsCode, parsed.colorName, parsed.sizeName))

        val colors = server.data["colors"].asJsonArray
        // Renaming colour 01 does not change its updatetime, while the new colour 04 has a later
        // one. So after the second sync 01 keeps its stored name and only 04 arrives, which shows
        // the sync asks only for rows newer than those it holds.
        colors[0].asJsonObject.addProperty("name", "大红")
        colors.add(JsonParser.parseString("""{"code":"04","name":"白色","barcode":"04","updatetime":"2026-12-03 09:00:00"}"""))
        syncBaseData(main)
        assertEquals("红色", realm.getColorByCode("01")!!.colorName)
        assertEquals("白色", realm.getColorByCode("04")!!.colorName)
    }

    @Test
    fun syncEndsWhenAGoodsPageCannotBeStoredOrTheServerIsUnreachable() {
        val main = startLoggedIn()
        // A goods row whose sizes field is "S|"; the test expects G004 not to be stored after the
        // sync.
        server.data["goods"].asJsonArray.add(JsonParser.parseString("""{"goodscode":"G004","goodsname":"帽子","barcode":"10004","colors":"01","sizes":"S|","updatetime":"2026-12-03 09:00:00"}"""))
        syncBaseData(main)
        assertNull(Realm.getDefaultInstance().where(Bas_Goods::class.java).equalTo("goodsCode", "G004").findFirst())
        // Points the stored server address at loopback port 1, where nothing is expected to
        // answer. The next sync must still return rather than hang.
        app.getSharedPreferences("PelleNix", Context.MODE_PRIVATE).edit().putString("ServerUrl", "http://127.0.0.1:1/").commit()
        syncBaseData(main)
    }

    @Test
    fun appUpdateDownloadsANewerVersionAndOpensTheInstaller() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val login = startedActivity(main, LoginActivity::class.java)
        login.findViewById<Button>(R.id.btnAppUpdate).performClick()
        var install: Intent? = null
        // Polls until LoginActivity has started an activity, keeping that intent for the asserts
        // below.
        waitFor("installer") { install = shadowOf(login).nextStartedActivity; install != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The installer's data path must name a downloaded file with the same content as the
        // update package the server serves.
        assertEquals(File("stubs/server/update.apk").readText(), File(install!!.data!!.path!!).readText())

        // With the server reporting version 1.0.0, the update check must find nothing newer and
        // say the app is current.
        server.data["app"].asJsonObject.addProperty("version", "1.0.0")
        login.findViewById<Button>(R.id.btnAppUpdate).performClick()
        waitForToast("当前已是最新版本")
    }
}
