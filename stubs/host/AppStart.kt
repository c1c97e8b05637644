/*
 * Stand-in for the device that hosts the app: under Robolectric it starts the launcher activity
 * against the ERP server stand-in given by -DserverUrl, logs in through the login screen as the
 * seed's user 1001 and prints what the launcher shows. Run by build-tools/start.sh, not by the
 * test suite.
 */
package com.pellenix.pda.mindyunscanning

import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        RuntimeEnvironment.getApplication().getSharedPreferences("PelleNix", Context.MODE_PRIVATE).edit()
            .putString("ServerUrl", System.getProperty("serverUrl", "http://127.0.0.1:8080/")).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val loginIntent = shadowOf(main).nextStartedActivity
        val login = Robolectric.buildActivity(LoginActivity::class.java, loginIntent).setup().get()
        val userCode = login.findViewById<EditText>(R.id.txtUserCode)
        userCode.setText("1001")
        userCode.onFocusChangeListener.onFocusChange(userCode, false)
        idleUntil { login.findViewById<TextView>(R.id.labUserName).text.isNotEmpty() }
        login.findViewById<EditText>(R.id.txtPwd).setText("123")
        login.onLogin(login.findViewById(R.id.btnLogin))
        idleUntil { login.isFinishing && PelleNixGlobal.instance().sysConfig.initOK }
        shadowOf(main).receiveResult(loginIntent, shadowOf(login).resultCode, null)
        val screen = main.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        println("== ${main.title} ==")
        (0 until screen.childCount).forEach { println((screen.getChildAt(it) as TextView).text) }
    }

    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
