/*
 * Runs one stock-count bill on a handheld scanner: each scanned or typed barcode adds its quantity
 * (or subtracts, in delete mode) to a per-goods/colour/size row of the bill in the Realm database,
 * and the running total is kept on screen. Book stock for the bill can be downloaded page by page,
 * after which every scanned row carries its booked amount and the scanned-minus-booked difference.
 * Counted rows can be uploaded; once uploaded, scanning is blocked until the rows are cleared.
 * Work that uses the network runs on background threads, each opening and closing its own Realm
 * instance and posting label changes back through runOnUiThread.
 */
package com.pellenix.pda.mindyunscanning.stockcheck

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import com.pellenix.pda.mindyunscanning.APIService
import com.pellenix.pda.mindyunscanning.BascodeParser
import com.pellenix.pda.mindyunscanning.PelleNixGlobal
import com.pellenix.pda.mindyunscanning.NetWorkStatusEnum
import com.pellenix.pda.mindyunscanning.R
import com.pellenix.pda.mindyunscanning.StockCheckBill
import com.pellenix.pda.mindyunscanning.StockCheckBillTypeEnum
import com.pellenix.pda.mindyunscanning.Utils.FileSaveStatusEnum
import com.pellenix.pda.mindyunscanning.Utils.FileUtils
import com.pellenix.pda.mindyunscanning.showToast
import com.pellenix.pda.mindyunscanning.simpleDialog
import com.pellenix.pda.mindyunscanning.model.Bill_StockCheck
import com.pellenix.pda.mindyunscanning.model.Bill_StockCheckSub
import com.pellenix.pda.mindyunscanning.model.Bill_StockCheck_BackSub
import com.pellenix.pda.mindyunscanning.model.deleteStockBakSub
import com.pellenix.pda.mindyunscanning.model.getBillStockCheck
import com.pellenix.pda.mindyunscanning.model.getStockBakSub
import com.pellenix.pda.mindyunscanning.model.getStockSub
import com.pellenix.pda.mindyunscanning.model.getColorByCode
import com.pellenix.pda.mindyunscanning.model.getGoodsByCode
import com.pellenix.pda.mindyunscanning.model.getSizeByCode

import io.realm.Realm
import io.realm.Sort

import java.util.ArrayList
import java.util.Date

import kotlin.concurrent.thread

class StockCheckActivity : AppCompatActivity() {
    private val labTitle get() = findViewById<TextView>(R.id.labTitle)
    private val labTotalQty get() = findViewById<TextView>(R.id.labTotalQty)
    private val labTotalAccQty get() = findViewById<TextView>(R.id.labTotalAccQty)
    private val labGoodsInfo get() = findViewById<TextView>(R.id.labGoodsInfo)
    private val txtBarCode get() = findViewById<EditText>(R.id.txtBarCode)
    private val txtQty get() = findViewById<EditText>(R.id.txtQty)
    private val listGoods get() = findViewById<ListView>(R.id.listGoods)
    private val btnUpload get() = findViewById<Button>(R.id.btnUpload)
    private val toolbarMain get() = findViewById<Toolbar>(R.id.toolbarMain)
    // While true, addBarcode refuses new scans and offers to clear the counted rows instead.
    private var isUpload: Boolean = false
    // May be called from a background thread (uploadBill does so), which is why the button label
    // is changed inside runOnUiThread; the label is what onBtnUploadBill later reads to choose
    // between uploading and clearing.
    fun setUploadStatus(isUpload: Boolean) {
        this.isUpload = isUpload
        runOnUiThread {
            if (isUpload) {
                btnUpload.setText("清空")
            } else {
                btnUpload.setText("上传")
            }
        }
    }

    // UI-thread Realm, used only for the list query and the change listener set up in onCreate;
    // the other methods open their own instances.
    var realm = Realm.getDefaultInstance()!!
    private lateinit var currentBill: StockCheckBill
    private lateinit var adp: GoodsSubAdapter
    // Loads the bill named by the "billCode" extra into currentBill, wires the scanner receiver
    // and the keyboard input to addBarcode, attaches a change listener that keeps the total
    // current, and binds the list with every row shown. The receiver is only created here;
    // onResume registers it.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = ""
        setContentView(R.layout.activity_stock_check)
        val billCode = intent.getStringExtra("billCode")
        val _bill = realm.getBillStockCheck(billCode)
        currentBill = StockCheckBill(billCode)
        if (_bill != null) {
            currentBill.billDate = _bill.billDate
            currentBill.stockCode = _bill.stockCode
            currentBill.stockName = _bill.stockName
            currentBill.checkBillDate = _bill.checkBillDate
            currentBill.goodsCaption = _bill.goodsCaption
            currentBill.lastUpdateTime = _bill.lastUpdateTime
            currentBill.billType = _bill.getBillTypeEnum()
            currentBill.isUpload = _bill.isUpload
            setUploadStatus(currentBill.isUpload)
            // A download timestamp means book stock was fetched, so the booked total is shown only
            // then; otherwise the label says it has not been synced.
            currentBill.isDownBakSub = _bill.downBakSubTime != null
            if (currentBill.isDownBakSub) {
                currentBill.accQty = _bill.accQty
                labTotalAccQty.text = currentBill.accQty.toString()
            } else {
                labTotalAccQty.text = "未同步"
            }
        } else {
            showToast(this, "未找到相应的单据！")
        }
        // The title prefix depends on whether the bill counts a shop or a storage location; both
        // enum values are covered, so the when needs no else.
        labTitle.text = when (currentBill.billType) {
            StockCheckBillTypeEnum.ShopCheck -> "商店:${currentBill.stockName} ${currentBill.billCode}"
            StockCheckBillTypeEnum.StorageCheck -> "仓库:${currentBill.stockName} ${currentBill.billCode}"
        }
        Log.e("SCAN", "Create BroadcastReceiver")
        mReceiver = object : BroadcastReceiver() {
            // Only a result whose SCAN_STATE is "ok" is counted, using the first barcode extra;
            // any other state just plays the error sound.
            override fun onReceive(context: Context, intent: Intent) {
                Log.e("SCAN", "BroadcastReceiver")
                val barcodeStr1 = intent.getStringExtra("SCAN_BARCODE1")
                val barcodeStr2 = intent.getStringExtra("SCAN_BARCODE2")
                val scanStatus = intent.getStringExtra("SCAN_STATE")
                if ("ok" == scanStatus) {
                    Log.e("SCAN", "接收扫描" + barcodeStr1)
                    if (barcodeStr1 != null)
                        addBarcode(barcodeStr1)

                } else {
                    PelleNixGlobal.instance().playScanError()
                }
            }

        }

        // Both the IME Done action and a hardware Enter key-down submit the typed text; returning
        // true consumes every editor action so the field keeps focus.
        txtBarCode.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Log.e("SCAN", "软键盘:" + v.text)
                addBarcode(v.text.toString())
            } else if (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                Log.e("SCAN", "回车键" + v.text.toString())
                addBarcode(v.text.toString())

            }
            return@setOnEditorActionListener true
        }
        setSupportActionBar(toolbarMain)
        toolbarMain.setOnMenuItemClickListener(onMenuItemClick)
        // Any insert, change or delete of this bill's rows, including those made on other threads,
        // reruns totalQty so the total label follows the database.
        this.realm.where(Bill_StockCheckSub::class.java)
                .equalTo("billCode", currentBill.billCode)
                .findAll().addChangeListener { result, changeSet ->
                    totalQty()
                }
        totalQty()
        bindListGoods(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.stock_check_menu, menu)
        return true
    }

    // Routes toolbar items to their handlers; always returns true, so every item tap counts as
    // handled.
    private val onMenuItemClick = Toolbar.OnMenuItemClickListener { item ->
        when (item.itemId) {
            R.id.menuDelete -> {
                onMenuDelete(item)
            }
            R.id.menuHideCheckOK -> {
                onMenuHideCheckOK(item)
            }
            R.id.menuSaveAs -> {
                onMenuSaveAs(item)
            }
        }
        return@OnMenuItemClickListener true
    }

    // Asks before deleting all counted rows of the bill, uploaded or not.
    private fun onMenuDelete(menuItem: MenuItem) {
        val dialog = simpleDialog(this, "条码扫描数据强制清空", "是否清空没有上传的条码扫描数据？")
        dialog.setPositiveButton("清空") { _, _ ->
            clearStockSub()
        }.setNegativeButton("取消") { _, _ ->

        }
        dialog.create().show()

    }

    // Exports the bill's barcodes to a file and reports success or failure by toast.
    private fun onMenuSaveAs(menuItem: MenuItem) {
        if (FileUtils.saveBarCodeToFile(currentBill.billCode) == FileSaveStatusEnum.Success) {
            showToast(this, "条码文件导出成功")
        } else {
            showToast(this, "条码文件导出失败！请重试！")
        }


    }


    // The item's current checked state picks the list filter, then the state is flipped, so
    // successive taps alternate between showing all rows and hiding rows with no difference.
    private fun onMenuHideCheckOK(menuItem: MenuItem) {
        bindListGoods(menuItem.isChecked)
        menuItem.isChecked = !menuItem.isChecked
    }

    // With needShowCheckOK false, rows whose diffAmount is 0 (count equals book) are left out.
    // Both queries sort by autoPK, the order addBarcode relies on when it asks the adapter for a
    // row's position.
    private fun bindListGoods(needShowCheckOK: Boolean) {
        var query = if (needShowCheckOK) {
            this.realm.where(Bill_StockCheckSub::class.java)
                    .equalTo("billCode", currentBill.billCode)
                    .sort("autoPK", Sort.ASCENDING)
                    .findAll()
        } else {
            this.realm.where(Bill_StockCheckSub::class.java)
                    .equalTo("billCode", currentBill.billCode)
                    .notEqualTo("diffAmount", 0)
                    .sort("autoPK", Sort.ASCENDING)
                    .findAll()
        }
        adp = GoodsSubAdapter(query)
        listGoods.adapter = adp
    }

    // Needs a network connection for both paths; the button label decides whether it uploads or,
    // after an upload, asks to clear the data.
    fun onBtnUploadBill(view: View) {
        if (PelleNixGlobal.instance().networkStatus == NetWorkStatusEnum.NETWORK_NONE) {
            showToast(this, "没有网络！不能进行数据上传！")
            return
        }
        if ((view as Button).text == "上传") {
            uploadBill()
        } else {

            val dialog = simpleDialog(this, "确认清空扫描数据", "清空数据后将无法恢复")
            dialog.setPositiveButton("清空") { _, _ ->
                clearStockSub()
            }.setNegativeButton("取消") { _, _ ->

            }
            dialog.create().show()
        }
    }


    // Deletes every row of the bill, resets the bill's uploaded flag and zeroes the total in one
    // transaction; any exception rolls the whole transaction back. The button goes back to its
    // upload label only after the commit succeeds.
    private fun clearStockSub() {
        val nativeRealm = Realm.getDefaultInstance()
        try {

            nativeRealm.beginTransaction()
            nativeRealm.where(Bill_StockCheckSub::class.java)
                    .equalTo(Bill_StockCheckSub::billCode.name, currentBill.billCode)
                    .findAll().deleteAllFromRealm()

            nativeRealm.getBillStockCheck(currentBill.billCode)?.let {
                it.isUpload = false
            }
            currentBill.totalQty = 0
            runOnUiThread {
                labTotalQty.text = "0"
            }
            nativeRealm.commitTransaction()
            setUploadStatus(false)
        } catch (e: Exception) {
            if (nativeRealm.isInTransaction) {
                nativeRealm.cancelTransaction()
            }

        } finally {
            nativeRealm.close()
        }
    }

    // On a worker thread, sends only rows of this bill that are not yet uploaded and have a
    // non-zero amount, one map per row with goods, colour and size codes and the quantity. A
    // status of 0 marks those rows uploaded; then the bill is flagged uploaded and the button
    // switches to its clear label.
    fun uploadBill() {
        var dialog = ProgressDialog.show(this, "正在上传...", "正在准确上传...")
        thread {
            var isError = false

            var realm = Realm.getDefaultInstance()
            val goodsRealmResults = realm.where(Bill_StockCheckSub::class.java)
                    .equalTo(Bill_StockCheckSub::billCode.name, currentBill.billCode)
                    .equalTo(Bill_StockCheckSub::isUploaded.name, false)
                    .notEqualTo(Bill_StockCheckSub::amount.name, 0)
                    .findAll()
            // Row fields are read here into plain maps, while the transaction-free worker Realm is
            // still open, so the request body no longer depends on Realm objects.
            var params = goodsRealmResults.asSequence().map {
                mapOf("goodscode" to it.goods?.goodsCode, "class1" to it.color?.colorCode, "class2" to it.size?.sizeCode, "qty" to it.amount)
            }.toList()
            runOnUiThread {
                dialog.setMessage("正在上传扫描记录...")
            }
            APIService.instance().uploadStockSub(currentBill.billType, currentBill.billCode, params).fold({ d ->
                println(d.msg)
                // A non-zero status is treated as a rejection: its message is shown and isError
                // stops the bill from being marked uploaded.
                if (d.status == 0) {
                    realm.beginTransaction()
                    goodsRealmResults.forEach {
                        it.isUploaded = true
                    }
                    realm.commitTransaction()
                } else {
                    isError = true
                    runOnUiThread {
                        showToast(this@StockCheckActivity, d.msg)
                    }

                }
            }, { err ->
                runOnUiThread {
                    showToast(this@StockCheckActivity, "上传错误！请重试！")
                }
                isError = true
                Log.e("UploadBill", err.localizedMessage)
            })
            // isError is set by whichever branch of fold ran, so this step is reached only after a
            // successful response with status 0.
            if (!isError) {
                realm.beginTransaction()
                realm.getBillStockCheck(currentBill.billCode)?.let {
                    it.isUpload = true
                }
                realm.commitTransaction()
                setUploadStatus(true)
            }
            runOnUiThread {
                dialog.cancel()
                dialog.dismiss()
            }
        }
    }


    // Replaces the bill's book stock with a fresh download and then recomputes every counted row
    // against it. For example, a row scanned 5 times with 3 on the books gets accAmount 3 and
    // diffAmount 2; a row absent from the book data gets outRangeGoods 1.
    fun syncBakSub(view: View) {
        if (PelleNixGlobal.instance().networkStatus == NetWorkStatusEnum.NETWORK_NONE) {
            showToast(this, "没有网络！不能进行数据同步！")
            return
        }
        var dialog = ProgressDialog.show(this, "正在下载盘点商品...", "商品下载中...")
        // Written by the progress callback on every call; because downloadBaksub stops right after
        // reporting an error, the last call decides whether the rows are recomputed.
        var isError = false
        thread {
            // Old book rows are removed first so amounts from an earlier download cannot linger
            // alongside the new pages.
            deleteStockBakSub(currentBill.billCode)
            downloadBaksub(currentBill.billCode,
                    { msg, error ->
                        isError = error
                        runOnUiThread {
                            dialog.setMessage(msg)
                        }
                    })
            if (!isError) {
                var nativeRealm = Realm.getDefaultInstance()
                try {
                    nativeRealm.beginTransaction()
                    var bill = nativeRealm.getBillStockCheck(currentBill.billCode)
                    bill?.let {
                        it.downBakSubTime = Date()
                        nativeRealm.copyToRealmOrUpdate(it)
                        currentBill.isDownBakSub = true
                    }
                    val subitems = nativeRealm.where(Bill_StockCheckSub::class.java)
                            .equalTo(Bill_StockCheckSub::billCode.name, currentBill.billCode)
                            .findAll()
                    // isChkFromBakSub records that the row was compared with downloaded book stock,
                    // as addBarcode does for rows created after a download.
                    subitems.forEach {
                        it.isChkFromBakSub = true
                        val bakSub = nativeRealm.getStockBakSub(currentBill.billCode, it.goods!!.goodsCode, it.color!!.colorCode, it.size!!.sizeCode)
                        if (bakSub != null) {
                            it.accAmount = bakSub.amount
                            it.isOutRangeGoods = 0
                        } else {
                            it.accAmount = 0
                            it.isOutRangeGoods = 1
                        }
                        // Rows not found in the book data have no booked amount, so their
                        // difference is the counted amount.
                        it.diffAmount = it.amount - it.accAmount

                    }
                    val result = nativeRealm.where(Bill_StockCheck_BackSub::class.java)
                            .equalTo("billCode", currentBill.billCode)
                            .findAll()
                    // The booked total is the sum of all downloaded book amounts; it is stored
                    // both on the in-memory bill and on the database bill within the same
                    // transaction as the row updates.
                    val totalQty = result.asSequence().map {
                        it.amount
                    }.fold(0) { sum, element -> sum + element }
                    currentBill.accQty = totalQty
                    nativeRealm.getBillStockCheck(currentBill.billCode)!!.accQty = totalQty
                    nativeRealm.commitTransaction()
                } catch (e: Exception) {

                    if (nativeRealm.isInTransaction) {
                        nativeRealm.cancelTransaction()
                    }

                } finally {
                    nativeRealm.close()
                }
            }
            runOnUiThread {
                labTotalAccQty.text = currentBill.accQty.toString()
                dialog.cancel()
            }
        }
    }

    // Sums the amounts of all rows of the bill and stores the sum as the bill's checkQty and as
    // currentBill.totalQty, then shows it. If the bill is not in the database nothing is written
    // or shown.
    private fun totalQty() {
        var _currentBill: Bill_StockCheck? = null
        var totalQty = 0
        var nativeRealm = Realm.getDefaultInstance()
        _currentBill = nativeRealm.getBillStockCheck(currentBill.billCode)
        _currentBill?.let {
            try {
                val stockSubList = nativeRealm.where(Bill_StockCheckSub::class.java)
                        .equalTo("billCode", currentBill.billCode)
                        .findAll()
                // reduce needs at least one element, so with no rows the total stays 0 instead of
                // being computed.
                if (stockSubList.size > 0)
                    totalQty = stockSubList.asSequence().map {
                        it.amount
                    }.reduce { sum, element -> sum + element }
                nativeRealm.beginTransaction()
                it.checkQty = totalQty
                currentBill.totalQty = totalQty
                nativeRealm.insertOrUpdate(it)
                nativeRealm.commitTransaction()
                runOnUiThread {
                    labTotalQty.text = totalQty.toString()
                }

            } catch (e: Exception) {

                if (nativeRealm.isInTransaction) {
                    nativeRealm.cancelTransaction()
                }

            } finally {
                nativeRealm.close()
            }
        }
        if (_currentBill == null) nativeRealm.close()
    }

    // Adds the quantity field's value (1 when it is 0) to the row for the barcode's goods, colour
    // and size, creating the row on first scan. A negative quantity subtracts; amounts are clamped
    // at 0 and rows that reach 0 are removed.
    fun addBarcode(barcode: String) {
        if (barcode.isEmpty()) {
            return
        }
        // After an upload, counting more would mix new scans with data already sent, so the scan
        // is dropped and clearing is offered.
        if (this.isUpload) {
            val dialog = simpleDialog(this, "采集数据已上传", "已经上传，如果需要继续采集请先清空后再扫描！")
            dialog.setPositiveButton("清空") { _, _ ->
                clearStockSub()
            }.setNegativeButton("取消") { _, _ ->

            }
            dialog.create().show()
            return
        }
        var qty = txtQty.text.toString().toIntOrNull() ?: 1
        if (qty == 0) qty = 1

        val barCodeObj = BascodeParser.instance().singleBarCodeParsing(barcode, qty)
        if (barCodeObj.errNumber == 0) {
            val nativeRealm = Realm.getDefaultInstance()
            try {

                nativeRealm.beginTransaction()
                // Rows are matched by bill, goods, colour and size, so two barcodes resolving to
                // the same three codes add to one row.
                var stockSub = nativeRealm.getStockSub(currentBill.billCode, barCodeObj.goodsCode, barCodeObj.colorCode, barCodeObj.sizeCode)
                if (stockSub == null) {
                    stockSub = Bill_StockCheckSub()
                    stockSub.billCode = currentBill.billCode
                    stockSub.goods = nativeRealm.getGoodsByCode(barCodeObj.goodsCode)
                    stockSub.size = nativeRealm.getSizeByCode(barCodeObj.sizeCode)
                    stockSub.color = nativeRealm.getColorByCode(barCodeObj.colorCode)
                    stockSub.barcode = barCodeObj.barcode
                    // Called once goods, colour and size are set, before the row is written.
                    stockSub.computePK()
                    // A row created after the book download gets its booked amount straight away,
                    // so its difference is right without another sync.
                    if (currentBill.isDownBakSub) {
                        stockSub.isChkFromBakSub = true
                        val bakSub = nativeRealm.getStockBakSub(currentBill.billCode, barCodeObj.goodsCode, barCodeObj.colorCode, barCodeObj.sizeCode)
                        if (bakSub != null) {
                            stockSub.accAmount = bakSub.amount
                            stockSub.isOutRangeGoods = 0
                        } else {
                            stockSub.isOutRangeGoods = 1
                        }
                    } else {
                        stockSub.isChkFromBakSub = false
                    }
                }
                stockSub.amount = stockSub.amount + barCodeObj.qty
                // Clamping keeps the total consistent: with amount 2 and qty -5, amount becomes
                // -3, the total changes by -5 - (-3) = -2, and the amount is set to 0, so only the
                // 2 counted items are removed from the total.
                if (stockSub.amount < 0) {
                    currentBill.totalQty = currentBill.totalQty + (barCodeObj.qty - stockSub.amount)
                    stockSub.amount = 0
                } else
                    currentBill.totalQty = currentBill.totalQty + barCodeObj.qty
                stockSub.diffAmount = stockSub.amount - stockSub.accAmount
                // Read before a row that reaches 0 is deleted, as a deleted row can't be read.
                val autoPK = stockSub.autoPK
                if (stockSub.amount > 0) {
                    nativeRealm.insertOrUpdate(stockSub)
                } else {
                    stockSub.deleteFromRealm()
                }
                nativeRealm.commitTransaction()
                // Scrolls the list to the row just changed, looked up by its autoPK in the adapter
                // built by bindListGoods.
                listGoods.setSelection(adp.getPos(autoPK))
                setGoodsInfoText("${barCodeObj.goodsCode} 颜色:${barCodeObj.colorName} 尺码:${barCodeObj.sizeName}", false)
            } catch (e: Exception) {

                if (nativeRealm.isInTransaction) {
                    nativeRealm.cancelTransaction()
                }

            } finally {
                nativeRealm.close()
            }
            // A negative quantity is turned back to positive after one scan, so delete mode lasts
            // a single barcode; -3 becomes 3.
            if (qty < 0)
                txtQty.setText((qty.times(-1)).toString())
            runOnUiThread {
                labTotalQty.text = currentBill.totalQty.toString()

            }
        } else {
            // On a parse failure the input is cleared and the parser's error text is shown in the
            // error colour.
            PelleNixGlobal.instance().playScanError()
            txtBarCode.setText("")
            setGoodsInfoText(barCodeObj.errDescription, true)
        }
    }

    private fun setGoodsInfoText(msg: String, isError: Boolean) {
        labGoodsInfo.text = msg
        if (isError)
            labGoodsInfo.setTextColor(resources.getColor(R.color.color_PelleNix_Error))
        else
            labGoodsInfo.setTextColor(resources.getColor(R.color.color_PelleNix_DarkPrimary))
    }

    // Flips the sign of the quantity field, switching the next scan between adding and
    // subtracting; 2 becomes -2 and back.
    fun onBtnDeleteBar(view: View) {
        var qty = txtQty.text.toString().toIntOrNull() ?: 1
        txtQty.setText((qty.times(-1)).toString())
    }

    // Created in onCreate and registered only between onResume and onPause.
    private var mReceiver: BroadcastReceiver? = null


    private fun myRegisterReceiver() {
        Log.e("SCAN", "registerReceiver")
        if (mReceiver == null)
            Log.e("SCAN", "mReceiver Is Null")
        // Listens only for the scanner's result broadcast action.
        val mResultIntentFilter = IntentFilter("nlscan.action.SCANNER_RESULT")
        registerReceiver(mReceiver, mResultIntentFilter)
    }

    // unregisterReceiver throws IllegalArgumentException when the receiver is not registered; the
    // catch ignores that.
    private fun myUnRegisterReceiver() {
        Log.e("SCAN", "unRegisterReceiver")
        try {
            unregisterReceiver(mReceiver)
        } catch (e: Exception) {

        }
    }

    override fun onResume() {
        super.onResume()
        myRegisterReceiver()
    }

    override fun onPause() {
        super.onPause()
        myUnRegisterReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    // Fetches book stock page by page from page 1, each non-empty page saved in its own
    // transaction, and reports progress or errors through process(message, isError). The loop
    // stops after the last page, on an empty page, on a non-zero status or on any failure. With
    // totalPage 3, pages 1, 2 and 3 are saved and page 3 sets the sentinel.
    fun downloadBaksub(billCode: String, process: (String, Boolean) -> Unit) {

        // a page number of -1 ends the download loop
        var currentPage = 1
        var isError = false
        while (currentPage > 0) {
            APIService.instance().downStockCheckBaksub(currentBill.billType, billCode, currentPage).fold({ d ->
                if (d.status == 0) {
                    if (d.result.data.size > 0) {
                        val nativeRealm = Realm.getDefaultInstance()
                        try {

                            nativeRealm.beginTransaction()
                            val list = ArrayList<Bill_StockCheck_BackSub>();
                            d.result.data.forEach {
                                // Downloaded rows get the bill code before computePK, so each
                                // stored row is tied to this bill.
                                it.billCode = billCode
                                it.computePK()
                                list.add(it)
                            }
                            if (currentPage == -1) {
                                nativeRealm.cancelTransaction()
                            } else {
                                process("已完成${d.result.currentPage} 共${d.result.totalPage}", false)
                                nativeRealm.copyToRealmOrUpdate(list)
                                // Comparing with the server's totalPage ends the loop after the
                                // last page without requesting an empty page beyond it.
                                if (currentPage >= d.result.totalPage)
                                    currentPage = -1
                                else
                                    currentPage++
                                nativeRealm.commitTransaction()
                            }
                            Log.e("downStockCheckBaksub", "下载盘点资料同步完成")
                        } catch (e: Exception) {
                            // A failure while saving a page ends the whole download; pages already
                            // committed stay in the database.
                            currentPage = -1

                            if (nativeRealm.isInTransaction) {
                                nativeRealm.cancelTransaction()
                            }
                            process(e.localizedMessage, true)
                            isError = true
                            Log.e("downStockCheckBaksub", e.localizedMessage)
                        } finally {
                            nativeRealm.close()
                        }

                    } else {
                        process("下载完成", false)
                        currentPage = -1
                    }

                } else {
                    process(d.msg, true)
                    isError = true
                    currentPage = -1
                }
            }, { err ->
                process(err.localizedMessage, true)
                isError = true
                runOnUiThread {
                    showToast(this, "同步错误！请重试！")
                }
                currentPage = -1;
                Log.e("downStockCheckBaksub", err.localizedMessage)
            })
        }
        // The bill is stamped with the download time and currentBill is marked as having book
        // stock; a failed download, whose book rows are gone, clears both instead.
        val nativeRealm = Realm.getDefaultInstance()
        try {
            val bill = nativeRealm.getBillStockCheck(currentBill.billCode);
            if (bill != null) {
                nativeRealm.beginTransaction()
                bill.downBakSubTime = if (isError) null else Date()
                nativeRealm.commitTransaction()
                currentBill.isDownBakSub = !isError;
            }
        } catch (e: Exception) {
            if (nativeRealm.isInTransaction) {
                nativeRealm.cancelTransaction()
            }


        } finally {
            nativeRealm.close()
        }

    }
}
