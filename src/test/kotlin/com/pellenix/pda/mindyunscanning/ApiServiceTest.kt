/*
 * Calls APIService directly against the ErpServer that AppTestBase starts for each test.
 * Callback-style calls go through await, and the others block with get(). The tests cover the
 * login chain, token checks, incremental colour sync, paging, and an upload that is read back.
 * login stores the token in PelleNixGlobal because postRequest sends that token as the AccessToken
 * header.
 */
package com.pellenix.pda.mindyunscanning

import com.pellenix.pda.mindyunscanning.model.LoginToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
class ApiServiceTest : AppTestBase() {
    private val api = APIService.instance()

    /**
     * Polls through waitFor until the success callback stores a value; the failure callback
     * rethrows the FuelError instead of storing it.
     */
    private fun <T> await(call: (apiSuccess<T>, apiFailure) -> Unit): T {
        var answer: T? = null
        call({ answer = it }, { throw it })
        waitFor("answer") { answer != null }
        return answer!!
    }

    private fun login(userID: Int, accID: Int, password: String): LoginToken {
        val token = await<BaseResult<LoginToken>> { s, f -> api.loginAccount(userID, accID, password, s, f) }.result
        // Later requests read this token for their AccessToken header, so every call after login
        // is authorised.
        PelleNixGlobal.instance().accessToken = token.accessToken
        return token
    }

    @Test
    fun logInChainChecksThePasswordAndGivesTheAccountsConfig() {
        assertEquals("李四", await<BaseResult<ResultUserInfo>> { s, f -> api.getUserInfo("1002", s, f) }.result.userName)
        // Wrong password "654" must come back as status 1 with the server's message, not as a
        // transport failure.
        val wrong = await<BaseResult<ResultUserAccount>> { s, f -> api.GetUserAccounts(2, "1002", "654", s, f) }
        assertEquals(1, wrong.status)
        assertEquals("密码错误", wrong.msg)
        val accounts = await<BaseResult<ResultUserAccount>> { s, f -> api.GetUserAccounts(2, "1002", "456", s, f) }
        // List equality is order-sensitive, so the server's account order is checked too.
        assertEquals(listOf("总公司", "分公司"), accounts.result.accounts.map { it.toString() })

        val token = login(2, 2, "456")
        assertEquals("分公司", token.accName)
        val config = api.getSysConfig().get().result.sysConfig
        assertEquals(ShipCheckAllowMoreEunm.AllowAll, config.shipCheck_AllowMore_WholeSale)
        assertEquals(ShipCheckAllowMoreEunm.AllowGoodsSku, config.shipCheck_AllowMore_ShipIn)
    }

    @Test
    fun otherPublicCallsReturnTheServersAnswer() {
        assertEquals("127.0.0.1", await<BaseResult<ResultIP>> { s, f -> api.helloPelleNix(s, f) }.result.ip)
        val device = api.checkRegDevice("PDA-X", "DEV-1").get()
        assertEquals("DEV-1", device.result.devID)
        assertFalse(device.result.isReg)

        val token = login(1, 1, "123")
        // A valid token gives true and an unknown one gives false, both as normal results.
        assertEquals(true, api.checkToken(token.accessToken).get().result)
        assertEquals(false, api.checkToken("no-such-token").get().result)
        val property1 = await<BaseResult<out List<Property1>>> { s, f -> api.GetGoodsProperty1(s, f) }
        assertEquals(listOf("春季", "冬季"), property1.result.map { it.name })
        var handled: BaseResult<*>? = null
        // Feeds raw JSON straight to the handler, with no network, to check that it parses into
        // Property1; data class equality compares code and name.
        GoodsPropertyResponseHandler { handled = it }.invoke("""{"status":0,"msg":"Success","result":[{"code":"P01","name":"春季"}]}""")
        assertEquals(listOf(Property1("P01", "春季")), handled!!.result)
    }

    @Test
    fun callsWithoutAValidTokenAreRefused() {
        // startServer cleared the token, so this call has none and gets status 401.
        assertEquals(401, api.syncColorList(null).get().status)
    }

    @Test
    fun baseDataSyncReturnsOnlyRowsNewerThanTheLastSync() {
        login(1, 1, "123")
        // A null time asks for every row: all 3 colours plus the newest change time.
        val all = api.syncColorList(null).get().result
        assertEquals(3, all.colors.size)
        assertEquals("2026-12-02 09:00:00", format(all.lastUpdateTime!!))
        // With a time between the rows' changes, only colour 03, changed after it, comes back.
        val newer = api.syncColorList(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-01 12:00:00")).get().result
        assertEquals(listOf("03"), newer.colors.map { it.colorCode })
    }

    @Test
    fun listCallsArePaged() {
        login(1, 1, "123")
        // Adds ten copies PF10..PF19 to the server's bills.
        repeat(10) { i -> server.data["shipchecks"].asJsonArray.add(server.data["shipchecks"].asJsonArray[0].asJsonObject.deepCopy().apply { addProperty("billcode", "PF1$i") }) }
        val first = await<BaseResult<PagingShipCheckList>> { s, f -> api.getShipCheckBillList(ShipCheckBillKindEunm.WholeSaleShipCheck, 1, s, f) }
        val second = await<BaseResult<PagingShipCheckList>> { s, f -> api.getShipCheckBillList(ShipCheckBillKindEunm.WholeSaleShipCheck, 2, s, f) }
        // Page 1 holds 10 rows and page 2 only the last copy, PF19.
        assertEquals(2, first.result.totalPage)
        assertEquals(10, first.result.data.size)
        assertEquals(listOf("PF19"), second.result.data.map { it.billCode })
    }

    @Test
    fun anUploadChangesWhatLaterReadsReturn() {
        login(1, 1, "123")
        // Sends qty 2 for detail row autoid 1; the server reports it back as that row's
        // shipAmount.
        val sent = api.uploadShipCheckSub(ShipCheckBillKindEunm.WholeSaleShipCheck, "PF0001", listOf(mapOf("autoid" to 1, "qty" to 2)))
        assertTrue(sent.get().result)
        val rows = api.downShipChecksub(ShipCheckBillKindEunm.WholeSaleShipCheck, "PF0001", null, 1).get().result.data
        assertEquals(2, rows.first { it.autoID == 1 }.shipAmount)
    }
}
