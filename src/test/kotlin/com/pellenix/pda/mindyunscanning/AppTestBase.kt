/*
 * Gives each Robolectric test a fresh ErpServer and an app in a known state. startServer writes
 * the server url into the same "PelleNix" preferences and "ServerUrl" key that postRequest reads.
 * It also clears the login token and BascodeParser's cached instance. waitFor is the core of every
 * helper: it polls a condition while idling the main looper, so posted callbacks run.
 * startLoggedIn, enterUser and syncBaseData drive the real screens through it.
 */
package com.pellenix.pda.mindyunscanning

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import erpserver.ErpServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Starts the ERP server stand-in for each test and points the app's server setting at it; the
 * helpers drive the app through its own screens.
 */
abstract class AppTestBase {
    /**
     * Set anew in startServer before each test, so tests can edit server.data freely.
     */
    lateinit var server: ErpServer
    val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = ErpServer().start()
        // commit writes at once, so the setting is in place before the test's first request.
        app.getSharedPreferences("PelleNix", Context.MODE_PRIVATE).edit().putString("ServerUrl", server.url).commit()
        PelleNixGlobal.instance().clearToken()
        // Nulls BascodeParser's instanceSingle field through reflection, so no parser state
        // carries over from an earlier test.
        BascodeParser::class.java.getDeclaredField("instanceSingle").apply { isAccessible = true }.set(null, null)
    }

    /** Lets the app's worker threads finish, so none of them writes into the next test's store. */
    @After
    fun stopServer() {
        // The server stops only after the workers are done.
        waitForWorkers()
        server.stop()
    }

    fun waitForWorkers() = waitFor("app workers") {
        // A thread counts as busy while any frame of its stack is in a com.pellenix class; the
        // test thread itself is excluded.
        Thread.getAllStackTraces().none { (thread, stack) -> thread != Thread.currentThread() && stack.any { it.className.startsWith("com.pellenix") } }
    }

    fun waitFor(what: String, condition: () -> Boolean) {
        // The deadline is 10 seconds, checked every 20 ms; on timeout the assertion names what was
        // awaited.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
            // Idling the main looper runs queued runOnUiThread blocks and response callbacks,
            // which most conditions depend on.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    fun waitForToast(text: String) = waitFor("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    fun <T : Activity> startedActivity(from: Activity, type: Class<T>): T {
        // nextStartedActivity takes the intent off the queue, so each started activity can be
        // claimed only once.
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertTrue("started ${intent.component}", intent.component?.className == type.name)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Forgets the in-memory login state, as a new process would. */
    fun restartProcess() = PelleNixGlobal::class.java.getDeclaredField("instanceSingle").apply { isAccessible = true }.set(null, null)

    /** Starts the launcher; without a stored login it opens the login screen, which logs in with one account. */
    fun startLoggedIn(userCode: String = "1001", password: String = "123"): MainActivity {
        // With no stored login, onCreate starts LoginActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // peek leaves the intent queued for startedActivity, but keeps it for receiveResult below.
        val loginIntent = shadowOf(main).peekNextStartedActivity()
        val login = startedActivity(main, LoginActivity::class.java)
        enterUser(login, userCode)
        login.findViewById<EditText>(R.id.txtPwd).setText(password)
        login.findViewById<Button>(R.id.btnLogin).performClick()
        // Waits until login has both finished and loaded the account config.
        waitFor("login") { login.isFinishing && PelleNixGlobal.instance().sysConfig.initOK }
        // Delivers login's result code to MainActivity.onActivityResult, which refreshes the user
        // label.
        shadowOf(main).receiveResult(loginIntent, shadowOf(login).resultCode, null)
        return main
    }

    fun enterUser(login: LoginActivity, userCode: String) {
        // Reset first so that an older toast does not end the wait early.
        ShadowToast.reset()
        val txtUserCode = login.findViewById<EditText>(R.id.txtUserCode)
        txtUserCode.setText(userCode)
        // Losing focus triggers the user lookup; the wait ends on the user name shown or on any
        // toast, such as an error.
        txtUserCode.onFocusChangeListener.onFocusChange(txtUserCode, false)
        waitFor("user name") { login.findViewById<TextView>(R.id.labUserName).text.isNotEmpty() || ShadowToast.shownToastCount() > 0 }
    }

    fun syncBaseData(main: MainActivity) {
        // Reset first so that a finish toast from an earlier sync does not satisfy the wait.
        ShadowToast.reset()
        main.findViewById<Button>(R.id.btnSyncBaseData).performClick()
        waitForToast("基础资料同步完成")
    }
}
