package com.pellenix.pda.mindyunscanning

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartLoginTest : AppTestBase() {

    @Test
    fun startWithoutLoginOpensLoginAndLogsInWithTheOnlyAccount() {
        val main = startLoggedIn()
        assertEquals("张三", PelleNixGlobal.instance().userName)
        assertEquals(1, PelleNixGlobal.instance().accID)
        assertEquals(NetWorkStatusEnum.NETWORK_MOBILE, PelleNixGlobal.instance().networkStatus)
    }
}
