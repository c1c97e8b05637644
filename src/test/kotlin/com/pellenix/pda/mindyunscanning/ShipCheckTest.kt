package com.pellenix.pda.mindyunscanning

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.Toolbar
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.pellenix.pda.mindyunscanning.model.Bill_ShipCheck
import com.pellenix.pda.mindyunscanning.model.Bill_ShipCheck_Sub
import com.pellenix.pda.mindyunscanning.shipcheck.ShipCheckActivity
import com.pellenix.pda.mindyunscanning.shipcheck.ShipCheckListActivity
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class ShipCheckTest : AppTestBase() {

    /**
     * Returns the server's live JSON object, so edits change later replies and later reads see
     * uploads.
     */
    private fun bill(code: String) = server.data["shipchecks"].asJsonArray.map { it.asJsonObject }.first { it["billcode"].asString == code }

    private fun openList(main: MainActivity, entry: Int): ShipCheckListActivity {
        main.findViewById<Button>(entry).performClick()
        val list = startedActivity(main, ShipCheckListActivity::class.java)
        // Waits until the list has at least one row loaded.
        waitFor("bills") { list.findViewById<ListView>(R.id.listBill).adapter.count > 0 }
        return list
    }

    /** Logs in with the given allow-more rules ("0".."3") of account 1, syncs and opens the bill from its list. */
    private fun openBill(code: String, wholesaleRule: String = "0", shipInRule: String = "2"): ShipCheckActivity {
        // Written before login so that the login reads these rules into the account config.
        server.data["accounts"].asJsonArray[0].asJsonObject["sysconfig"].asJsonObject.apply {
            addProperty("sys_cfg_shipcheck_allowmore_wholesale", wholesaleRule)
            addProperty("sys_cfg_shipcheck_allowmore_shipin", shipInRule)
        }
        val main = startLoggedIn()
        syncBaseData(main)
        // Only PF0001 is opened from the wholesale list; any other code goes through the shop-in
        // list, and its first row is clicked.
        val list = openList(main, if (code == "PF0001") R.id.btnWholeSaleShipCheck else R.id.btnShopInShipCheck)
        list.findViewById<ListView>(R.id.listBill).performItemClick(null, 0, 0)
        val activity = startedActivity(list, ShipCheckActivity::class.java)
        // The should-amount label matching the server bill means the detail rows have been loaded.
        waitFor("detail rows") { text(activity, R.id.labShouldAmt) == bill(code)["shouldamount"].asString }
        return activity
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun scan(activity: ShipCheckActivity, barcode: String) {
        val txtBarCode = activity.findViewById<EditText>(R.id.txtBarCode)
        txtBarCode.setText(barcode)
        // The DONE editor action stands in for the Enter key after typing a barcode.
        txtBarCode.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    /**
     * Keys are goods/colour/size codes, e.g. "G001/01/S" to 0; the `!!` requires every row to be
     * linked to all three.
     */
    private fun shipped() = Realm.getDefaultInstance().where(Bill_ShipCheck_Sub::class.java).findAll()
        .associate { "${it.goods!!.goodsCode}/${it.color!!.colorCode}/${it.size!!.sizeCode}" to it.shipAmount }

    private fun finishCheck(activity: ShipCheckActivity) {
        // Reset first so that the wait sees only the dialog this click opens.
        ShadowAlertDialog.reset()
        activity.findViewById<Button>(R.id.btnUpload).performClick()
        waitFor("answer") { ShadowAlertDialog.getLatestAlertDialog() != null }
    }

    private fun latestMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    private fun pressOk() {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The reset happens before the click, so a dialog opened by the click is the next one
        // seen.
        ShadowAlertDialog.reset()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun billListsOfEachKindLoadRefreshAndOpenABill() {
        val ships = server.data["shipchecks"].asJsonArray
        // Adds PF100..PF109, so the wholesale kind has 11 bills: 10 on page 1 and 1 on page 2.
        repeat(10) { i -> ships.add(ships[0].asJsonObject.deepCopy().apply { addProperty("billcode", "PF1%02d".format(i)) }) }
        val main = startLoggedIn()
        listOf(R.id.btnShopInShipCheck to "PH0001 总仓", R.id.btnMoveStorageShipCheck to "YC0001 总仓", R.id.btnMoveShopShipCheck to "YD0001 一号店").forEach { (entry, title) ->
            val listView = openList(main, entry).findViewById<ListView>(R.id.listBill)
            // Each kind's first row title is its bill code followed by the storage or shop name.
            assertEquals(title, listView.adapter.getView(0, null, listView).findViewById<TextView>(R.id.title).text.toString())
        }
        val wholesale = openList(main, R.id.btnWholeSaleShipCheck)
        val listView = wholesale.findViewById<ListView>(R.id.listBill)
        assertEquals(10, listView.adapter.count)
        val row = listView.adapter.getView(0, null, listView)
        // Shows should 3 and shipped 0 for the first wholesale bill.
        assertEquals("应发:3件 已发:0", row.findViewById<TextView>(R.id.desc).text.toString())
        assertEquals("批发销货", row.findViewById<TextView>(R.id.labDate).text.toString())
        wholesale.reloadData()
        // reloadData loads page 2, adding the 11th row.
        waitFor("page 2") { listView.adapter.count == 11 }

        // With one server bill removed, a forced refresh asks for confirmation and reloads from
        // page 1, leaving 10 rows.
        ships.remove(0)
        wholesale.findViewById<Toolbar>(R.id.toolbarMain).menu.performIdentifierAction(R.id.menuForcedRefresh, 0)
        pressOk()
        waitFor("forced refresh") { listView.adapter.count == 10 }

        listView.performItemClick(null, 0, 0)
        val opened: Intent = shadowOf(wholesale).nextStartedActivity
        // After the refresh, row 0 is PF100; the intent carries the bill code and the kind's enum
        // name.
        assertEquals("PF100", opened.getStringExtra("billCode"))
        assertEquals("WholeSaleShipCheck", opened.getStringExtra("billKind"))
    }

    @Test
    fun aCheckedShipmentIsUploadedAndTheBillClosed() {
        // Rule "3" allows anything.
        val activity = openBill("PF0001", wholesaleRule = "3")
        assertEquals("批发核对总仓", text(activity, R.id.labTitle))
        scan(activity, "10001011")
        // A scanner broadcast with state "ok" counts like a typed scan, taking 10001011 from 1 to
        // 2.
        app.sendBroadcast(Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_BARCODE1", "10001011").putExtra("SCAN_STATE", "ok"))
        waitFor("broadcast scan") { text(activity, R.id.labTotalQty) == "2" }
        scan(activity, "10001022")
        assertEquals("3", text(activity, R.id.labTotalQty))

        finishCheck(activity)
        // The first dialog warns that the bill cannot be scanned after finishing.
        assertEquals("核对完成后将不能继续扫描本单据", latestMessage())
        pressOk()
        waitFor("upload") { activity.isFinishing }
        val subs = bill("PF0001")["subs"].asJsonArray.map { it.asJsonObject }
        // The server now holds the scanned counts 2 and 1 on its two detail rows.
        assertEquals(listOf(2, 1), subs.map { it["shipAmount"].asInt })
        assertTrue(Realm.getDefaultInstance().where(Bill_ShipCheck_Sub::class.java).equalTo("isUploaded", false).findAll().isEmpty())

        // Reopening with the same intent shows the button as "清空", and a scan first raises the
        // already-uploaded dialog.
        val reopened = Robolectric.buildActivity(ShipCheckActivity::class.java, activity.intent).setup().get()
        assertEquals("清空", reopened.findViewById<Button>(R.id.btnUpload).text.toString())
        scan(reopened, "10001011")
        assertEquals("采集数据已上传", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        // Lets threads started by that scan finish before OK is pressed.
        waitForWorkers()
        pressOk()
        scan(reopened, "10001011")
        // After OK, a new scan starts counting from zero, giving 1.
        assertEquals("1", text(reopened, R.id.labTotalQty))
    }

    @Test
    fun aBillOfMoreThanAHundredLinesIsUploadedWhole() {
        val goods = server.data["goods"].asJsonArray
        val subs = bill("PF0001")["subs"].asJsonArray
        // Adds goods H0..H99 with detail rows autoid 10..109, each with should 1 and shipped 1.
        repeat(100) { i ->
            goods.add(goods[0].asJsonObject.deepCopy().apply { addProperty("goodscode", "H$i") })
            subs.add(subs[0].asJsonObject.deepCopy().apply { addProperty("autoid", 10 + i); addProperty("goodscode", "H$i"); addProperty("shouldamount", 1); addProperty("shipAmount", 1) })
        }
        // 103 is the original 3 plus the 100 added lines.
        bill("PF0001").addProperty("shouldamount", 103)
        val activity = openBill("PF0001")
        // These scans match the original lines exactly, so a single OK uploads all 102 rows with
        // no differences question.
        repeat(2) { scan(activity, "10001011") }
        scan(activity, "10001022")
        finishCheck(activity)
        pressOk()
        waitFor("upload") { activity.isFinishing }
        assertTrue(Realm.getDefaultInstance().where(Bill_ShipCheck_Sub::class.java).equalTo("isUploaded", false).findAll().isEmpty())
        assertEquals(2, subs[0].asJsonObject["shipAmount"].asInt)
    }

    @Test
    fun notAllowMoreRejectsGoingOverAndUnlistedGoods() {
        val activity = openBill("PF0001", wholesaleRule = "0")
        scan(activity, "10001022")
        // G001/02/M already has 1 of its 1, so under rule "0" the second scan is refused and shown
        // in the error colour.
        scan(activity, "10001022")
        assertEquals("不允许多发", text(activity, R.id.labGoodsInfo))
        assertEquals(activity.resources.getColor(R.color.color_PelleNix_Error), activity.findViewById<TextView>(R.id.labGoodsInfo).currentTextColor)
        // This goods code is not on the bill, so rule "0" refuses it as well.
        scan(activity, "10002012")
        assertEquals("扫描商品不在发货列表中", text(activity, R.id.labGoodsInfo))
        assertEquals(mapOf("G001/01/S" to 0, "G001/02/M" to 1), shipped())
    }

    @Test
    fun allowGoodsSkuTakesMoreOfListedItemsOnly() {
        val activity = openBill("PH0001", shipInRule = "1")
        // Rule "1" lets a listed line go over, here to 3.
        repeat(3) { scan(activity, "10002012") }
        // This barcode is not a listed line, so rule "1" refuses it.
        scan(activity, "10002013")
        assertEquals("扫描商品不在发货列表中", text(activity, R.id.labGoodsInfo))
        assertEquals(mapOf("G002/01/M" to 3, "G003/02/S" to 0), shipped())
    }

    @Test
    fun allowGoodsTakesOtherColoursAndSizesOfListedGoods() {
        val activity = openBill("PH0001", shipInRule = "2")
        // Rule "2" accepts a new colour and size of listed goods G002, adding row G002/03/L with
        // 1.
        scan(activity, "10002033")
        // G001 is not on bill PH0001, so even rule "2" refuses it.
        scan(activity, "10001011")
        assertEquals("扫描商品不在发货列表中", text(activity, R.id.labGoodsInfo))
        assertEquals(mapOf("G002/01/M" to 0, "G003/02/S" to 0, "G002/03/L" to 1), shipped())
    }

    @Test
    fun allowAllTakesAnyGoodsAndTheExportListsEachScannedBarcode() {
        val activity = openBill("PF0001", wholesaleRule = "3")
        // Rule "3" accepts G003, which is not on PF0001, and shows its colour and size names.
        scan(activity, "10003021")
        assertEquals("G003 颜色:蓝色 尺码:小码", text(activity, R.id.labGoodsInfo))
        assertEquals(1, shipped()["G003/02/S"])
        repeat(2) { scan(activity, "10001011") }
        activity.findViewById<Toolbar>(R.id.toolbarMain).menu.performIdentifierAction(R.id.menuSaveAs, 0)
        assertEquals("条码文件导出成功", ShadowToast.getTextOfLatestToast())
        // Lines are sorted because the export's row order is not fixed; each is barcode,count.
        assertEquals(listOf("10001011,2", "10003021,1"), File(app.getExternalFilesDir(null), "PF0001.txt").readLines().sorted())
    }

    @Test
    fun deleteModeSubtractsOnceAndStopsAtZero() {
        val activity = openBill("PF0001")
        // The quantity field is empty here, yet the test expects the two scans after it to leave a
        // count that delete mode then clears.
        activity.findViewById<EditText>(R.id.txtQty).setText("")
        repeat(2) { scan(activity, "10001011") }
        activity.findViewById<EditText>(R.id.txtQty).setText("5")
        // Delete mode with quantity 5 subtracts once: 2 − 5 would be −3, but the count stops at 0.
        activity.findViewById<Button>(R.id.btnDeleteBar).performClick()
        scan(activity, "10001011")
        assertEquals("5", text(activity, R.id.txtQty))
        assertEquals(0, shipped()["G001/01/S"])
        assertEquals("0", text(activity, R.id.labTotalQty))
    }

    @Test
    fun aBillChangedOnTheServerIsNotUploaded() {
        val activity = openBill("PF0001")
        scan(activity, "10001011")
        // The server bill changes after it was downloaded, so finishing warns about another device
        // and closes the screen without uploading.
        bill("PF0001").addProperty("updatetime", "2026-12-18 08:00:00")
        finishCheck(activity)
        assertTrue(latestMessage().startsWith("多设备作业提示"))
        pressOk()
        assertTrue(activity.isFinishing)
        assertEquals(0, bill("PF0001")["subs"].asJsonArray[0].asJsonObject["shipAmount"].asInt)
    }

    @Test
    fun differencesAreAskedAboutBeforeTheUpload() {
        val activity = openBill("PF0001")
        scan(activity, "10001011")
        finishCheck(activity)
        // Scanning 1 of 3 raises the differences question first; the second OK confirms the
        // upload, which sends 1.
        assertEquals(activity.getString(R.string.message_invoutbill_allow_diffrent), latestMessage())
        pressOk()
        waitFor("confirm") { ShadowAlertDialog.getLatestAlertDialog() != null }
        pressOk()
        waitFor("upload") { activity.isFinishing }
        assertEquals(1, bill("PF0001")["subs"].asJsonArray[0].asJsonObject["shipAmount"].asInt)
    }

    @Test
    fun aRefusedUploadKeepsTheBillOpen() {
        val activity = openBill("PF0001")
        repeat(2) { scan(activity, "10001011") }
        scan(activity, "10001022")
        // Status 2 on the server makes it refuse the upload; the screen stays open with its button
        // unchanged.
        bill("PF0001").addProperty("status", 2)
        finishCheck(activity)
        // Reset so that only a toast from this upload ends the wait.
        ShadowToast.reset()
        pressOk()
        waitForToast("单据已审核，不允许修改")
        assertFalse(activity.isFinishing)
        assertEquals("核对完成", activity.findViewById<Button>(R.id.btnUpload).text.toString())
    }

    @Test
    fun refreshAndForceClearReadTheServerAgain() {
        val activity = openBill("PF0001")
        scan(activity, "10001011")
        bill("PF0001").addProperty("memo", "加急")
        // Refresh re-reads the bill header, so the new memo reaches currentBill.
        activity.findViewById<Button>(R.id.btnRefresh).performClick()
        waitFor("bill refresh") { activity.currentBill.memo == "加急" }

        // Delete plus OK clears local counts and downloads the rows again, leaving all of them at
        // 0.
        activity.findViewById<Toolbar>(R.id.toolbarMain).menu.performIdentifierAction(R.id.menuDelete, 0)
        pressOk()
        waitFor("download again") { shipped() == mapOf("G001/01/S" to 0, "G001/02/M" to 0) }

        // Earlier downloads finish first, so the next one is the only one running.
        waitForWorkers()
        server.data["shipchecks"].asJsonArray.remove(0)
        activity.findViewById<Toolbar>(R.id.toolbarMain).menu.performIdentifierAction(R.id.menuDelete, 0)
        pressOk()
        // The bill no longer exists on the server, so the download fails and the local bill's
        // downSubTime is left null.
        waitFor("failed download") { Realm.getDefaultInstance().where(Bill_ShipCheck::class.java).findFirst()!!.downSubTime == null }
    }
}
