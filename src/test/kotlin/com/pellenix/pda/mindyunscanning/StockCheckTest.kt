/*
 * Drives the stock-check bill lists and the bill screen under Robolectric, from a logged-in,
 * synced MainActivity through StockCheckBillListActivity into StockCheckActivity. Scans go in as
 * Done on the barcode field or as a scanner broadcast. Results are then read from the screen
 * labels and from the Bill_StockCheckSub rows in Realm, keyed by goods, colour and size code.
 * Server-backed steps such as paging, upload, book-stock download and forced refresh are awaited
 * with waitFor. Tests edit server.data in place beforehand to shape what the server returns.
 */
package com.pellenix.pda.mindyunscanning

import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.Toolbar
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.pellenix.pda.mindyunscanning.model.Bill_StockCheck
import com.pellenix.pda.mindyunscanning.model.Bill_StockCheckSub
import com.pellenix.pda.mindyunscanning.stockcheck.StockCheckActivity
import com.pellenix.pda.mindyunscanning.stockcheck.StockCheckBillListActivity
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StockCheckTest : AppTestBase() {

    /**
     * Bills load after the list opens, so it waits until the adapter holds at least one row before
     * returning.
     */
    private fun openList(main: MainActivity, entry: Int): StockCheckBillListActivity {
        main.findViewById<Button>(entry).performClick()
        val list = startedActivity(main, StockCheckBillListActivity::class.java)
        waitFor("bills") { list.findViewById<ListView>(R.id.listBill).adapter.count > 0 }
        return list
    }

    /**
     * Builds the row view straight from the adapter, so it works for rows that are not on screen.
     */
    private fun rowText(list: ListView, position: Int, id: Int) =
        list.adapter.getView(position, null, list).findViewById<TextView>(id).text.toString()

    /**
     * The code only chooses the list: PD0001 opens the storage list and any other value the shop
     * list. Either way the first row is opened, whatever bill that is.
     */
    private fun openBill(code: String = "PD0001"): StockCheckActivity {
        val main = startLoggedIn()
        syncBaseData(main)
        val list = openList(main, if (code == "PD0001") R.id.btnStorageCheck else R.id.btnShopCheck)
        list.findViewById<ListView>(R.id.listBill).performItemClick(null, 0, 0)
        return startedActivity(list, StockCheckActivity::class.java)
    }

    /**
     * Pressing Done on the barcode field is the same path a keyboard scan takes.
     */
    private fun scan(activity: StockCheckActivity, barcode: String) {
        val txtBarCode = activity.findViewById<EditText>(R.id.txtBarCode)
        txtBarCode.setText(barcode)
        txtBarCode.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    private fun text(activity: StockCheckActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Keys look like "G001/01/S". Rows whose goods, colour or size is null would throw here, and a
     * duplicate key keeps only the last row.
     */
    private fun rows() = Realm.getDefaultInstance().where(Bill_StockCheckSub::class.java).findAll()
        .associate { "${it.goods!!.goodsCode}/${it.color!!.colorCode}/${it.size!!.sizeCode}" to it }

    private fun menu(activity: android.app.Activity, item: Int) =
        activity.findViewById<Toolbar>(R.id.toolbarMain).menu.performIdentifierAction(item, 0)

    /**
     * Clicks the positive button of the most recent dialog, e.g. the forced-refresh or clear
     * confirmation.
     */
    private fun confirm() = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun billListsLoadPageByPageRefreshAndOpenABill() {
        val stockChecks = server.data["stockchecks"].asJsonArray
        // Adds ten copies of the first bill coded PD100 to PD109 ("PD1%02d" with i = 0 gives
        // "PD100"). With PD0001 that makes 11 storage bills, so the first page shows 10 and the
        // next page adds 1.
        repeat(10) { i -> stockChecks.add(stockChecks[0].asJsonObject.deepCopy().apply { addProperty("billcode", "PD1%02d".format(i)) }) }
        val main = startLoggedIn()
        val shops = openList(main, R.id.btnShopCheck)
        val shopList = shops.findViewById<ListView>(R.id.listBill)
        // A shop row shows bill code, shop code and name, then range, deadline and scanned count.
        assertEquals("PD0002 S01 一号店", rowText(shopList, 0, R.id.title))
        assertEquals("范围:外套", rowText(shopList, 0, R.id.desc))
        assertEquals("截止日期:2026-12-21", rowText(shopList, 0, R.id.labDate))
        assertEquals("已扫描:0", rowText(shopList, 0, R.id.labStatus))

        val storages = openList(main, R.id.btnStorageCheck)
        val listView = storages.findViewById<ListView>(R.id.listBill)
        assertEquals(10, listView.adapter.count)
        // Asks for the next page, which brings the count from 10 to 11.
        storages.reloadData()
        waitFor("page 2") { listView.adapter.count == 11 }

        // Dropping PD0001 on the server and forcing a refresh after the confirmation leaves 10
        // rows, with PD100 now first.
        stockChecks.remove(0)
        menu(storages, R.id.menuForcedRefresh)
        confirm()
        waitFor("forced refresh") { listView.adapter.count == 10 }

        listView.performItemClick(null, 0, 0)
        val bill = startedActivity(storages, StockCheckActivity::class.java)
        assertEquals("仓库:总仓 PD100", text(bill, R.id.labTitle))
    }

    @Test
    fun scannedCountsAreUploadedAndThenScanningWaitsForAClear() {
        val bill = openBill()
        scan(bill, "10001011")
        // A scanner broadcast with state ok counts like a typed scan, so the same code scanned
        // twice gives a total of 2.
        app.sendBroadcast(Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_BARCODE1", "10001011").putExtra("SCAN_STATE", "ok"))
        waitFor("broadcast scan") { text(bill, R.id.labTotalQty) == "2" }
        assertEquals("G001 颜色:红色 尺码:小码", text(bill, R.id.labGoodsInfo))
        assertEquals(2, rows().getValue("G001/01/S").amount)

        bill.findViewById<Button>(R.id.btnUpload).performClick()
        waitFor("upload") { bill.findViewById<Button>(R.id.btnUpload).text == "清空" }
        // After the upload, the server's first book-stock row of the bill must hold the counted 2
        // as checkamount.
        val book = server.data["stockchecks"].asJsonArray[0].asJsonObject["baksub"].asJsonArray[0].asJsonObject
        assertEquals(2, book["checkamount"].asInt)
        assertTrue(rows().getValue("G001/01/S").isUploaded)

        // A fresh activity from the same intent still shows 清空 (clear), so the uploaded state
        // comes from stored rows, not from the old screen.
        val reopened = Robolectric.buildActivity(StockCheckActivity::class.java, bill.intent).setup().get()
        assertEquals("清空", reopened.findViewById<Button>(R.id.btnUpload).text.toString())
        // Scanning after an upload opens a dialog titled 采集数据已上传 (collected data already
        // uploaded). Confirming it clears the rows and turns the button back to 上传 (upload).
        scan(bill, "10001011")
        assertEquals("采集数据已上传", ShadowAlertDialog.getLatestAlertDialog().let { org.robolectric.Shadows.shadowOf(it).title.toString() })
        confirm()
        waitFor("cleared") { rows().isEmpty() && bill.findViewById<Button>(R.id.btnUpload).text == "上传" }
        scan(bill, "10001011")
        // After the clear, counting starts again from 1.
        assertEquals(1, rows().getValue("G001/01/S").amount)
    }

    @Test
    fun unparseableCodesShowTheParsersErrorInRed() {
        val main = startLoggedIn()
        // Before any sync the parser has no base data and answers 301.
        assertEquals(301, BascodeParser.instance().singleBarCodeParsing("10001011", 1).errNumber)
        syncBaseData(main)
        val parser = BascodeParser.instance()
        // Expected codes: a truncated code gives 402, unknown goods 201, and bad colour and size
        // parts 202 and 203. A leading "XX" still resolves to G001.
        assertEquals(402, parser.singleBarCodeParsing("100010", 1).errNumber)
        assertEquals(201, parser.singleBarCodeParsing("99999011", 1).errNumber)
        assertEquals(202, parser.singleBarCodeParsing("10001991", 1).errNumber)
        assertEquals(203, parser.singleBarCodeParsing("10001019", 1).errNumber)
        assertEquals("G001", parser.singleBarCodeParsing("XX10001011", 1).goodsCode)

        val list = openList(main, R.id.btnStorageCheck)
        list.findViewById<ListView>(R.id.listBill).performItemClick(null, 0, 0)
        val bill = startedActivity(list, StockCheckActivity::class.java)
        scan(bill, "10001991")
        // The colour failure is shown as the parser's message (colour information failed to parse)
        // in the error colour. The barcode field is emptied and no row is stored.
        assertEquals("颜色信息解析失败", text(bill, R.id.labGoodsInfo))
        assertEquals(bill.resources.getColor(R.color.color_PelleNix_Error), bill.findViewById<TextView>(R.id.labGoodsInfo).currentTextColor)
        assertEquals("", text(bill, R.id.txtBarCode))
        assertTrue(rows().isEmpty())
    }

    @Test
    fun deleteModeSubtractsOnceAndStopsAtZero() {
        val bill = openBill()
        // With the quantity field empty each scan still counts once, so two scans give 2.
        bill.findViewById<EditText>(R.id.txtQty).setText("")
        repeat(2) { scan(bill, "10001011") }
        bill.findViewById<EditText>(R.id.txtQty).setText("5")
        // Delete mode shows the quantity negated, 5 becoming "-5", and lasts for one scan. That
        // scan would give 2 - 5 = -3, but the total stops at 0, the row is removed, and the field
        // reverts to "5".
        bill.findViewById<Button>(R.id.btnDeleteBar).performClick()
        assertEquals("-5", text(bill, R.id.txtQty))
        scan(bill, "10001011")
        assertEquals("5", text(bill, R.id.txtQty))
        assertEquals("0", text(bill, R.id.labTotalQty))
        assertTrue(rows().isEmpty())
    }

    @Test
    fun bookStockGivesDifferencesAndMarksOutOfRangeRows() {
        val bill = openBill()
        scan(bill, "10001011")
        scan(bill, "10003021")
        // Before book stock is downloaded the total shows 未同步 (not synced).
        assertEquals("未同步", text(bill, R.id.labTotalAccQty))
        bill.findViewById<Button>(R.id.btnSyncBakSub).performClick()
        waitFor("book stock") { text(bill, R.id.labTotalAccQty) == "10" }
        val counted = rows().getValue("G001/01/S")
        // G001/01/S was counted once against a book stock of 5, so the difference is 1 - 5 = -4.
        // It is in range (flag 0), while G003/02/S is flagged 1.
        assertEquals(listOf(5, -4, 0), listOf(counted.accAmount, counted.diffAmount, counted.isOutRangeGoods))
        assertEquals(1, rows().getValue("G003/02/S").isOutRangeGoods)

        repeat(3) { scan(bill, "10001022") }
        // Three scans against a book stock of 3 give difference 0.
        assertEquals(listOf(3, 0), rows().getValue("G001/02/M").let { listOf(it.accAmount, it.diffAmount) })
        val list = bill.findViewById<ListView>(R.id.listGoods)
        assertEquals(3, list.adapter.count)
        // Hiding matching rows drops G001/02/M with difference 0, so 3 becomes 2, and the second
        // toggle shows all 3 again.
        menu(bill, R.id.menuHideCheckOK)
        assertEquals(2, bill.findViewById<ListView>(R.id.listGoods).adapter.count)
        menu(bill, R.id.menuHideCheckOK)
        assertEquals(3, bill.findViewById<ListView>(R.id.listGoods).adapter.count)

        // With the bill gone from the server, the download fails and the bill's downBakSubTime is
        // expected to be null.
        server.data["stockchecks"].asJsonArray.remove(0)
        bill.findViewById<Button>(R.id.btnSyncBakSub).performClick()
        waitFor("failed download") { Realm.getDefaultInstance().where(Bill_StockCheck::class.java).equalTo("billCode", "PD0001").findFirst()!!.downBakSubTime == null }
    }

    @Test
    fun exportWritesEachCountedBarcodeAndAmount() {
        val bill = openBill()
        repeat(2) { scan(bill, "10001011") }
        scan(bill, "XX10001022")
        menu(bill, R.id.menuSaveAs)
        assertEquals("条码文件导出成功", ShadowToast.getTextOfLatestToast())
        // The export writes PD0001.txt under the app's external files dir, one "barcode,amount"
        // line per code as scanned. Lines are sorted because their order is not fixed by the test.
        val lines = File(app.getExternalFilesDir(null), "PD0001.txt").readLines().sorted()
        assertEquals(listOf("10001011,2", "XX10001022,1"), lines)
    }
}
