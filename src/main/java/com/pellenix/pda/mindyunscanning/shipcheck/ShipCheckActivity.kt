/*
 * Runs a shipment-checking screen: it loads a stored ship-check bill and its detail rows from
 * Realm, takes scanned or typed barcodes, and adds or removes shipped quantities per goods, colour
 * and size. Each scan is checked against per-row expected amounts under an over-shipment rule that
 * is chosen by bill kind. Detail rows are downloaded page by page on worker threads behind
 * progress dialogs. The list view is bound to a live Realm query on the activity's own Realm
 * instance, while each write method opens, commits and closes its own instance. An upload flag
 * blocks further scanning until the data is cleared.
 */
package com.pellenix.pda.mindyunscanning.shipcheck

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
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
import com.pellenix.pda.mindyunscanning.ShipCheckAllowMoreEunm
import com.pellenix.pda.mindyunscanning.ShipCheckBill
import com.pellenix.pda.mindyunscanning.ShipCheckBillKindEunm
import com.pellenix.pda.mindyunscanning.Utils.FileSaveStatusEnum
import com.pellenix.pda.mindyunscanning.Utils.FileUtils
import com.pellenix.pda.mindyunscanning.msgDialog
import com.pellenix.pda.mindyunscanning.simpleDialog
import com.pellenix.pda.mindyunscanning.showToast
import com.pellenix.pda.mindyunscanning.model.Bill_ShipCheck_Sub
import com.pellenix.pda.mindyunscanning.model.getBillShipCheck
import com.pellenix.pda.mindyunscanning.model.getShipCheckSub
import com.pellenix.pda.mindyunscanning.model.getGoodsByCode
import com.pellenix.pda.mindyunscanning.model.getSizeByCode
import com.pellenix.pda.mindyunscanning.model.getColorByCode

import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

import java.util.Date
import kotlin.jvm.internal.Ref

import kotlin.concurrent.thread

class ShipCheckActivity : AppCompatActivity() {

    //注意空指针问题
    var realm:Realm = Realm.getDefaultInstance()
    /**
     * Set first thing in onCreate, even when the bill is not found, so every later method can read
     * billCode from it.
     */
    lateinit var currentBill:ShipCheckBill
    private var mReceiver: BroadcastReceiver? = null
    /**
     * When true, addBarcode refuses to record scans and the upload button acts as a clear button.
     */
    private var isUpload:Boolean = false
    var denyLess:Boolean = false
    /**
     * Stays NotAllowMore unless the bill kind matches one of the two cases in onCreate.
     */
    private var allowMore = ShipCheckAllowMoreEunm.NotAllowMore
    /**
     * Replaced on every bindListGoods call; addBarcode asks it for a row position by autoPK.
     */
    private lateinit var adp: ShipCheckGoodsSubAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = ""
        setContentView(R.layout.activity_ship_check)

        // The bill code arrives as an intent extra and is used as the key for both the bill and
        // its detail rows.
        val billCode = intent.getStringExtra("billCode")

        // Copies the stored bill into currentBill, so later code can read its fields without
        // holding a Realm object.
        var bill = realm.getBillShipCheck(billCode)
        currentBill = ShipCheckBill(billCode)
        if(bill != null){
            currentBill.billDate =  bill.billDate
            currentBill.outStock =  bill.outStock
            currentBill.description = bill.description
            currentBill.memo = bill.memo
            currentBill.billType =  bill.billType
            currentBill.shouldAmount = bill.shouldAmount
            currentBill.shipAmount = bill.amount
            currentBill.lastUpdateTime = bill.lastUpdateTime
            currentBill.billKind = bill.billKindEnum
            currentBill.sendCompleted = bill.sendComplete
            currentBill.isDownBakSub = bill.downSubTime != null

            setUploadStatus(currentBill.sendCompleted)


            // Passing the stored download time lets the sub task fetch only changes since then; a
            // null time asks for everything.
            syncShipCheckSub(false, bill.downSubTime)

            val txtShouldAmt = findViewById<TextView>(R.id.labShouldAmt)
            // This placeholder is overwritten by totalQty later in onCreate whenever the bill
            // exists.
            txtShouldAmt.text = "未同步"

            // The bill kind selects which pair of system settings controls short and over
            // shipment, and sets the title prefix.
            when(currentBill.billKind){
                ShipCheckBillKindEunm.WholeSaleShipCheck -> {
                    denyLess = PelleNixGlobal.instance().sysConfig.shipCheck_DenyLess_WholeSale
                    allowMore = PelleNixGlobal.instance().sysConfig.shipCheck_AllowMore_WholeSale

                    val txtTitle = findViewById<TextView>(R.id.labTitle)
                    txtTitle.text = "批发核对" + currentBill.outStock
                }
                ShipCheckBillKindEunm.ShopInShipCheck -> {
                    denyLess = PelleNixGlobal.instance().sysConfig.shipCheck_DenyLess_ShipIn
                    allowMore = PelleNixGlobal.instance().sysConfig.shipCheck_AllowMore_ShipIn

                    val txtTitle = findViewById<TextView>(R.id.labTitle)
                    txtTitle.text = "配货核对" + currentBill.outStock
                }
                else -> {}
            }
        }else{
            showToast(this,"未找到相应的单据！")
        }



        Log.e("SCAN","Create BroadcastReceiver")
        // Scanner results come in as broadcasts, and this receiver is registered only between
        // onResume and onPause.
        mReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.e("SCAN","BroadcastReceiver")
                var barcode1 = intent.getStringExtra("SCAN_BARCODE1")
                intent.getStringExtra("SCAN_BARCODE2")
                val scanStatus = intent.getStringExtra("SCAN_STATE")

                // A state other than "ok" means the scan failed, so only the error sound plays and
                // nothing is recorded.
                if ("ok" == scanStatus) {
                    Log.e("SCAN","接收扫描$barcode1")
                    if (barcode1 != null){
                        addBarcode(barcode1)
                    }
                }else{
                    PelleNixGlobal.instance().playScanError()
                }
            }
        }

        val txtBarCode = findViewById<EditText>(R.id.txtBarCode)
        // Both the soft keyboard Done action and a hardware Enter key submit the typed code;
        // returning true consumes every editor action.
        txtBarCode.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Log.e("SCAN","软键盘:"+txtBarCode.text)
                addBarcode(txtBarCode.text.toString())
            } else if (event != null) {
                //按下某键盘键
                if (event.keyCode == KeyEvent.KEYCODE_ENTER && event.action== KeyEvent.ACTION_DOWN) {
                    Log.e("SCAN","回车键"+txtBarCode.text)
                    addBarcode(txtBarCode.text.toString())
                }
            }
            true
        }

        setSupportActionBar(findViewById(R.id.toolbarMain))
        findViewById<Toolbar>(R.id.toolbarMain).setOnMenuItemClickListener(onMenuItemClick)

        // Totals are worked out from the stored rows before the list is bound, so the labels match
        // the data on screen.
        totalQty()
        bindListGoods(true)
    }

    /**
     * The button text set here is the same text onBtnUploadBill compares against, so the two
     * strings must stay identical.
     */
    fun setUploadStatus(isUploaded:Boolean){
        isUpload = isUploaded
        // Wrapped in runOnUiThread because this is also reached from the clear path and may be
        // called from task code.
        runOnUiThread {
            if(isUploaded){
                val  button =  findViewById<Button>(R.id.btnUpload)
                button.setText("清空");
            }else{
                val  button =  findViewById<Button>(R.id.btnUpload)
                button.setText("核对完成");
            }
        }
    }


    /**
     * Does nothing but show a toast when offline; otherwise the download task runs on a new thread
     * that holds the progress dialog.
     */
    fun syncShipCheckBill(billCode:String){
        if(PelleNixGlobal.instance().networkStatus == NetWorkStatusEnum.NETWORK_NONE){
            showToast(this,"没有网络！不能进行数据同步！")
            return
        }

        var dialog = ProgressDialog.show(this,
                "正在下载单据内容 ...",  "单据下载中...")

        thread(block = SyncShipCheckBillAction(this, dialog))
    }


    /**
     * needDeleteSubs is true only from the menu's force-clear path; onCreate and refresh pass
     * false.
     */
    fun syncShipCheckSub(needDeleteSubs:Boolean,lastDownTime:Date?){
        if(PelleNixGlobal.instance().networkStatus == NetWorkStatusEnum.NETWORK_NONE){
            showToast(this,"没有网络！不能进行数据同步！")

            return
        }

        var dialog = ProgressDialog.show(this,
                "正在下载商品明细...",  "商品下载中...")

        thread(block =
                SyncShipCheckSubAction(this, needDeleteSubs, lastDownTime, Ref.BooleanRef(), dialog))
    }

    /*
    上传单据
     */
    private fun  saveShipCheckSub(){
        // The upload work runs on a background thread so the UI stays responsive during the
        // network call.
        thread(block = SaveShipCheckSubAction(this))
    }


    fun confirmSaveShipCheckSub(){
        // Posts the confirmation task to the UI thread, since it shows a dialog.
        runOnUiThread(ConfirmSaveShipCheckSubRunnable(this))
    }


    override fun onBackPressed() {

        // Totals are written back to the stored bill before leaving, so the bill list sees
        // up-to-date amounts.
        totalQty()
        super.onBackPressed()
    }

    /**
     * Sums shipAmount and shouldAmount over every detail row of the bill, then stores both sums in
     * the Realm bill and in currentBill. Example: rows shipping 3 and 2 against 5 and 4 expected
     * give 5 shipped and 9 expected.
     */
    private fun totalQty(){
        val realm = Realm.getDefaultInstance()
        var bill = realm.getBillShipCheck(currentBill.billCode)
        // A missing bill means there is nothing to update, so the instance is closed before the
        // early return.
        if(bill == null){
            realm.close()
            return
        }
        try {

            val billSubs = realm.where(Bill_ShipCheck_Sub::class.java)
                    .equalTo("billCode", currentBill.billCode)
                    .findAll()

            var shipQty = 0
            // The size check is needed because reduce throws on an empty collection; with no rows
            // both totals stay 0.
            if(billSubs.size > 0){
                shipQty = billSubs.map { it.shipAmount }.reduce{acc, i ->  acc  + i}
            }

            var shouldQty = 0
            if(billSubs.size > 0){
                shouldQty = billSubs.map { it.shouldAmount }.reduce{acc, i ->  acc  + i }
            }


            realm.beginTransaction()
            bill.amount = shipQty
            bill.shouldAmount = shouldQty
            currentBill.shipAmount = shipQty
            currentBill.shouldAmount = shouldQty
            realm.insertOrUpdate(bill)
            realm.commitTransaction()

            // Labels are set through runOnUiThread because this method may run from a worker
            // context.
            runOnUiThread {
                val textTotalQty = findViewById<TextView>(R.id.labTotalQty)
                textTotalQty.text = shipQty.toString()

                val textshouldAmount = findViewById<TextView>(R.id.labShouldAmt)
                textshouldAmount.text = shouldQty.toString()
            }

        }catch (ex: Exception){
            if (realm.isInTransaction)
                realm.cancelTransaction()

        }finally {
            realm.close()
        }

    }

    /*
        根据扫描的条码，增加商品
     */
    fun addBarcode(barcode: String){
        // Empty input from the keyboard or the scanner is ignored.
        if (barcode.length == 0)
            return

        // After an upload, scanning is blocked; the dialog offers to clear all rows before
        // scanning again.
        if (isUpload) {
            val builder = simpleDialog(this,
                    "采集数据已上传", "已经上传，如果需要继续采集请先清空后再扫描！")

            builder.setPositiveButton("清空",{dialog: DialogInterface, which: Int ->
                clearShipCheckSub()
            })
                    .setNegativeButton("取消", AddBarcodeNoOpListener)
            builder.create().show()
        }else{
            val editQty = findViewById<EditText>(R.id.txtQty)
            // The quantity box gives the step per scan; a negative value removes quantity instead
            // of adding it.
            var iQty = editQty.text.toString().toIntOrNull() ?: 1

            if (iQty == 0) iQty = 1 //这里默认是1，有按钮可以去掉多输入数量

            // The parser splits the barcode into goods, colour and size codes and carries the
            // quantity; a non-zero errNumber means the code was not understood.
            val barCodeInfo = BascodeParser.instance().singleBarCodeParsing(barcode, iQty)

            if (barCodeInfo.errNumber == 0) {//条码解析正确
                val realm = Realm.getDefaultInstance()
                try {

                    // The transaction opens before the lookup, so reading the existing row and
                    // writing its new amount happen as one unit; a rejected scan cancels it.
                    realm.beginTransaction()

                    //应发数
                    var shouldAmount  = 0
                    // An existing row for this goods, colour and size supplies the expected and
                    // already shipped amounts; when there is none, both start at 0.
                    var shipCheckSub = realm.getShipCheckSub(currentBill.billCode,
                            barCodeInfo.goodsCode, barCodeInfo.colorCode, barCodeInfo.sizeCode)

                    if(shipCheckSub != null){
                        shouldAmount = shipCheckSub.shouldAmount
                    }

                    //本次更新后，实发货数量
                    var shipAmount  = 0
                    if(shipCheckSub != null){
                        shipAmount = shipCheckSub.shipAmount
                    }
                    // The amount after this scan. Example: 4 already shipped plus a scan of 2
                    // gives 6.
                    shipAmount += barCodeInfo.qty

                    //多发少发校验
                    var canSave = false
                    // The default message stands when no branch allows the save, meaning the item
                    // has no expected quantity on this bill.
                    var errMsg = "扫描商品不在发货列表中"
                    when(allowMore){
                        // Expected 5 with 4 shipped and a scan of 2 gives 6, over 5, so it is
                        // rejected; a scan of 1 gives 5 and is saved. An item with no expected
                        // amount is always rejected here.
                        ShipCheckAllowMoreEunm.NotAllowMore ->{//不允许多发
                            if(shouldAmount != 0){//存在
                                if (shipAmount > shouldAmount){//多发了
                                    errMsg = "不允许多发"
                                    canSave = false
                                }else{
                                    errMsg = ""
                                    canSave = true
                                }

                            }
                        }
                        // Any amount is accepted for a goods, colour and size that has an expected
                        // quantity; unknown combinations are rejected.
                        ShipCheckAllowMoreEunm.AllowGoodsSku ->{ //仅仅允许按发货明细中的款号颜色尺码进行多发
                            if(shouldAmount != 0){//存在

                                errMsg = ""
                                canSave = true

                            }
                        }
                        // Accepts any amount for a listed combination. For an unlisted colour or
                        // size it accepts when any row of the bill has the same goods code.
                        ShipCheckAllowMoreEunm.AllowGoods ->{//仅仅允许按应发明细中的按款号进行多发
                            if(shouldAmount != 0){//存在

                                errMsg = ""
                                canSave = true

                            }else{
                                val shouldShipItems =  realm.where(Bill_ShipCheck_Sub::class.java)
                                        .equalTo("billCode",currentBill.billCode)
                                        .equalTo("goods.goodsCode", barCodeInfo.goodsCode)
                                        .findFirst()

                                    if(shouldShipItems != null){//查询到款号，则可以多发
                                        errMsg = ""
                                        canSave = true
                                    }

                            }
                        }
                        ShipCheckAllowMoreEunm.AllowAll ->{//允许多发
                            print("AllowAll")

                            errMsg = ""
                            canSave = true

                        }
                        else -> {

                            errMsg = ""
                            canSave = true
                        }
                    }


                    //可以保存
                    if (canSave){
                        // A scan for a combination with no stored row creates one; autoSubID -1
                        // marks a row created locally rather than downloaded.
                        if (shipCheckSub == null ) {
                            shipCheckSub = Bill_ShipCheck_Sub()
                            shipCheckSub.autoSubID = -1
                            shipCheckSub.billCode = currentBill.billCode
                            shipCheckSub.goods = realm.getGoodsByCode(barCodeInfo.goodsCode)
                            shipCheckSub.size = realm.getSizeByCode(barCodeInfo.sizeCode)
                            shipCheckSub.color = realm.getColorByCode(barCodeInfo.colorCode)

                            // computePK runs only after the identifying fields are filled in; the
                            // list selection below looks the row up by its autoPK.
                            shipCheckSub.computePK()
                        }

                        shipCheckSub.barcode = barCodeInfo.barcode
                        shipCheckSub.shipAmount =  shipAmount

                        //修改本单发货数量合计算
                        if(shipCheckSub.shipAmount < 0){
                            currentBill.shipAmount += (barCodeInfo.qty - shipCheckSub.shipAmount)
                            shipCheckSub.shipAmount = 0
                        }else {
                            currentBill.shipAmount += barCodeInfo.qty
                        }

                        // diffAmount is expected minus shipped; bindListGoods uses a value of 0 to
                        // hide rows that are fully checked.
                        shipCheckSub.diffAmount = shipCheckSub.shouldAmount - shipCheckSub.shipAmount

                        realm.insertOrUpdate(shipCheckSub)
                        realm.commitTransaction()

                        //设置显示选择行
                        val list = findViewById<ListView>(R.id.listGoods)
                        // Scrolls the list to the row just changed, found through the adapter by
                        // its autoPK.
                        list.setSelection(adp.getPos(shipCheckSub.autoPK))

                        setGoodsInfoText(barCodeInfo.goodsCode + " 颜色:"+ barCodeInfo.colorName + " 尺码:" + barCodeInfo.sizeName ,false)

                    }else{//未保存
                        PelleNixGlobal.instance().playScanError()

                        // A rejected scan rolls back the transaction that was opened for the
                        // lookup, plays the error sound and shows the reason in red.
                        realm.cancelTransaction()

                        setGoodsInfoText(errMsg,true)

                    }

                }catch (ex: Exception){
                    if (realm.isInTransaction)
                        realm.cancelTransaction()

                }finally {
                    realm.close()
                }


                // A negative quantity applies to one scan only: -2 turns back into 2, so later
                // scans add again.
                if(iQty < 0) {
                    val editQty = findViewById<EditText>(R.id.txtQty)
                    editQty.setText((iQty * -1).toString())
                }

                runOnUiThread {
                    val textTotalQty = findViewById<TextView>(R.id.labTotalQty)
                    textTotalQty.text = currentBill.shipAmount.toString()
                }

            } else {
                PelleNixGlobal.instance().playScanError()

                // The input box is cleared on a parse error so the next scan starts fresh.
                val editBarCode = findViewById<EditText>(R.id.txtBarCode)
                editBarCode.setText("")
                setGoodsInfoText(barCodeInfo.errDescription, true)
            }
        }

    }


    /*
            设置扫描操作提示信息
     */
    private fun setGoodsInfoText(message:String,isError:Boolean){
        // Error messages use the error colour and normal goods info uses the dark primary colour,
        // so the user can tell them apart.
        val goodsInfo = findViewById<TextView>(R.id.labGoodsInfo)
        goodsInfo.text = message
        if(isError){
            findViewById<TextView>(R.id.labGoodsInfo)
                    .setTextColor(getResources().getColor(R.color.color_PelleNix_Error))
        }else{
            findViewById<TextView>(R.id.labGoodsInfo)
                    .setTextColor(getResources().getColor(R.color.color_PelleNix_DarkPrimary))
        }

    }



    fun onBtnRefresh(view: View){

        // Starts both the bill download and a full detail download; each one shows its own
        // progress dialog and runs on its own thread.
        syncShipCheckBill(currentBill.billCode)

        syncShipCheckSub(false,null)
    }


    /*
        点击上传按钮，上传客户端扫描的信息
     */
    fun onBtnUploadBill(view: View){
        if(PelleNixGlobal.instance().networkStatus == NetWorkStatusEnum.NETWORK_NONE){
            showToast(this,"没有网络！不能进行数据上传！")
            return
        }

        // The action is chosen by the button's current text, which setUploadStatus keeps in step
        // with isUpload.
        val btnString = (view as Button).text
        if(btnString == "核对完成"){

            saveShipCheckSub()

        }else{//清空操作

            val builder = simpleDialog(this,
                    "确认清空扫描数据", "清空数据后将无法恢复")

            builder.setPositiveButton("清空",{dialog: DialogInterface, which: Int ->
                clearShipCheckSub()
            })
                    .setNegativeButton("取消", UploadBillNoOpListener)

            builder.create().show()
        }
    }


    /**
     * Deletes every detail row of the bill and resets its sent flag in one transaction, then
     * re-enables scanning. Both the rows and the expected quantities are removed, not just the
     * scanned counts.
     */
    private fun clearShipCheckSub(){
        val realm = Realm.getDefaultInstance()
        try {
            realm.beginTransaction()
            val billSubs = realm.where(Bill_ShipCheck_Sub::class.java)
                            .equalTo("billCode",currentBill.billCode)
                            .findAll()

            billSubs.deleteAllFromRealm()

            var bill = realm.getBillShipCheck(currentBill.billCode )
            if(bill != null){
                bill.sendComplete = false
            }

            currentBill.shouldAmount = 0
            currentBill.shipAmount = 0
            runOnUiThread{
                val textTotalQty = findViewById<TextView>(R.id.labTotalQty)
                textTotalQty.text = 0.toString()
            }

            realm.commitTransaction()

            // Runs only after the commit succeeds, so scanning is not unlocked when the delete
            // fails.
            setUploadStatus(false)

        }catch (ex: Exception){
            if (realm.isInTransaction)
                realm.cancelTransaction()

        }finally {
            realm.close()
        }
    }


    /*
        保存单据
     */
    fun saveBill(){
        // The progress dialog is passed into the task, which runs on a worker thread.
        var dialog = ProgressDialog.show(this,
                "正在上传...",  "正在准确上传...")

        thread(block = SaveBillTask(this, dialog))
    }


    /*
        输入正数，按键变成负数
     */
    fun onBtnDeleteBar(view: View){
        val editQty = findViewById<EditText>(R.id.txtQty)
        val iQty = editQty.text.toString().toIntOrNull() ?: 1
        editQty.setText((iQty * -1).toString())
    }

    /*
        注册扫描广播接收器
     */
    private fun myRegisterReceiver() {
        Log.e("SCAN","registerReceiver")
        // Only logged; registration still goes ahead with whatever mReceiver holds.
        if (mReceiver == null)
            Log.e("SCAN","mReceiver Is Null")

        // Listens only for the scanner's result broadcast action.
        val filter = IntentFilter("nlscan.action.SCANNER_RESULT")
        registerReceiver(mReceiver, filter)
    }

    private fun myUnRegisterReceiver() {
        Log.e("SCAN","unRegisterReceiver")
        // Unregistering a receiver that is not registered throws, so the exception is swallowed to
        // keep onPause from crashing.
        try {
            unregisterReceiver(mReceiver)
        } catch (ignored: Exception) {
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



    /**
     * Runs on a worker thread. Pages start at 1 and setting pageIndex to -1 stops the loop; with
     * totalPage 3 it fetches pages 1, 2 and 3, then stops. Every page is written in its own
     * transaction, and process reports progress, with true on the error paths.
     */
    fun downloadShipCheckSub(  billCode:String,lastDownTime:Date?,process:(msg:String, finished:Boolean)->Unit){

        var pageIndex = 1
        var isError = false
        while(pageIndex > 0){

            val api = APIService.instance()
            val result =  api.downShipChecksub(currentBill.billKind,
                                                billCode,
                                                lastDownTime,
                                                pageIndex)

            // A non-zero status, an empty page or a transport failure all end the loop; only a
            // full page advances it.
            result.fold(success = { json ->
                if(json.status == 0){

                    if (json.result.data.size > 0){

                        val realm = Realm.getDefaultInstance()
                        try {
                            realm.beginTransaction()

                            var newItems = ArrayList<Bill_ShipCheck_Sub>()
                            for(datum in json.result.data){

                                var checkItem = realm.getShipCheckSub(billCode,
                                                            datum.goodsCode, datum.class1Code, datum.class2Code)

                                // Only combinations missing locally are inserted, so rows that
                                // already hold scanned amounts are never overwritten by a
                                // download.
                                if(checkItem == null){

                                    var model = Bill_ShipCheck_Sub()
                                    model.billCode = billCode
                                    model.goods = realm.getGoodsByCode(datum.goodsCode)
                                    model.color = realm.getColorByCode(datum.class1Code)
                                    model.size = realm.getSizeByCode(datum.class2Code)
                                    model.shipAmount = datum.shipAmount

                                    model.computePK()

                                    model.autoSubID = datum.autoID
                                    model.shouldAmount = datum.shouldAmount
                                    model.diffAmount = model.shouldAmount - model.shipAmount

                                    newItems.add(model)
                                }
                            }

                            if(pageIndex == -1){
                                realm.cancelTransaction()
                            }else{

                                // Progress shows the server's current page out of its total page
                                // count.
                                process("已完成" + "${json.result.currentPage}" + " 共" + "${json.result.totalPage}", false)

                                realm.copyToRealmOrUpdate(newItems)

                                if(pageIndex >= json.result.totalPage)
                                {
                                    pageIndex = -1
                                }else{
                                    pageIndex += 1
                                }
                                realm.commitTransaction()
                            }

                            Log.e("downloadShipCheckSub","下载盘点资料同步完成")

                        }catch (ex: Exception){
                            // A failed page is rolled back and reported, and no later pages are
                            // fetched.
                            if (realm.isInTransaction)
                                realm.cancelTransaction()

                            process(ex.localizedMessage,true)
                            isError = true
                            pageIndex = -1

                            Log.e("downloadShipCheckSub","${ex.localizedMessage}")

                        }finally {
                            realm.close()
                        }

                    }else{
                        process("下载完成",false)

                        pageIndex = -1
                    }
                }else{

                    process(json.msg,true)
                    isError = true
                    pageIndex = -1
                }
            }, failure = { error ->

                process(error.localizedMessage,true)
                isError = true
                runOnUiThread{

                    showToast(this,"同步错误！请重试！")
                }

                pageIndex = -1

                Log.e("downloadShipCheckSub","${error.localizedMessage}")
            })
        }

        // After the loop the ship-check bill's download time is stamped, and downBakSub marked,
        // when the record is found; a failed download clears them, so the next one fetches all rows.
        val realm2 = Realm.getDefaultInstance()
        try {

            var bill = realm2.getBillShipCheck(currentBill.billCode)
            if(bill != null){
                realm2.beginTransaction()
                bill.downSubTime = if (isError) null else Date()
                realm2.commitTransaction()

                currentBill.isDownBakSub = !isError
            }

        }catch (ex: Exception){
            if (realm2.isInTransaction)
                realm2.cancelTransaction()

        }finally {
            realm2.close()
        }
    }


    /*
        菜单相关操作
     */
    private  val onMenuItemClick = object : Toolbar.OnMenuItemClickListener {
        // Every click is reported as handled, including ids not listed here.
        override fun onMenuItemClick(item: MenuItem): Boolean {
            when (item.itemId){
                R.id.menuDelete -> onMenuDelete(item)
                R.id.menuHideShipOK -> onMenuHideCheckOK(item)
                R.id.menuSaveAs -> onMenuSaveAs(item)
                R.id.menuShowShipCheckSetting -> onMenuShowShipCheckSetting(item)
            }
            return true
        }
    }


    /*
        清空扫描数据
     */
    private fun onMenuDelete(menuItem: MenuItem){
        // Confirming runs a detail download with needDeleteSubs true, which replaces the local
        // scanning data for the bill.
        val builder = simpleDialog(this,
                "条码扫描数据强制清空", "是否清空没有上传的条码扫描数据？")

        builder.setPositiveButton("清空",{dialog: DialogInterface, which: Int ->
            syncShipCheckSub(true,null)
        })
                .setNegativeButton("取消", MenuDeleteNoOpListener)

        builder.create().show()
    }


    /*
        菜单：显示核对设置
     */
    private fun onMenuShowShipCheckSetting(menuItem: MenuItem){
        // Builds a two-line summary: whether short shipment is allowed, then the over-shipment
        // rule.
        var  strAllow:String = ""
        when(allowMore){
            ShipCheckAllowMoreEunm.NotAllowMore -> strAllow = "禁止多发"
            ShipCheckAllowMoreEunm.AllowGoodsSku -> strAllow = "仅允许按应发明细中的款号颜色尺码进行多发"
            ShipCheckAllowMoreEunm.AllowGoods -> strAllow = "仅允许按应发明细中的按款号进行多发"
            ShipCheckAllowMoreEunm.AllowAll -> strAllow = "允许多发任意商品"
        }

        val strSetting = (if(denyLess) "不允许" else "允许") + "少发" +  "\r\n" + strAllow

        msgDialog(this,"核对规则",strSetting).show()
    }


    /*
        菜单 ：隐藏核对完成
     */
    private fun onMenuHideCheckOK(menuItem: MenuItem){
        // The current checked state is passed before it is toggled. If the item starts unchecked,
        // the first tap hides zero-difference rows and the next tap shows all rows again.
        bindListGoods(menuItem.isChecked)
        menuItem.isChecked = !menuItem.isChecked
    }


    /*
        导出条码
     */
    private fun onMenuSaveAs(menuItem: MenuItem){
        // The file export reports a status; anything other than Success counts as a failure.
        val fileState =  FileUtils.saveBarCodeToFile(currentBill.billCode)

        if(fileState == FileSaveStatusEnum.Success){
            showToast(this,"条码文件导出成功")
        }else{
            showToast(this,"条码文件导出失败！请重试！")
        }
    }

    /*
        根据条件加载按款号、颜色、尺码统计的数据
     */
    private fun bindListGoods(showCheckOK:Boolean){
        // Both queries use the activity's open Realm and return live results, so scans written
        // elsewhere show up in the list without rebinding.
        var subSet : RealmResults<Bill_ShipCheck_Sub>
        if (showCheckOK){
            subSet = realm.where(Bill_ShipCheck_Sub::class.java)
                    .equalTo("billCode",currentBill.billCode)
                    .sort("autoPK", Sort.ASCENDING)
                    .findAll()
        } else {
            // Rows with diffAmount 0, where shipped equals expected, are left out.
            subSet = realm.where(Bill_ShipCheck_Sub::class.java)
                    .equalTo("billCode",currentBill.billCode)
                    .notEqualTo("diffAmount",0)
                    .sort("autoPK", Sort.ASCENDING)
                    .findAll()
        }

        // A new adapter replaces adp each time, and addBarcode relies on it to find row positions.
        adp = ShipCheckGoodsSubAdapter(subSet)
        findViewById<ListView>(R.id.listGoods).adapter = adp

    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Fills the toolbar with the delete, hide, export and settings items that onMenuItemClick
        // handles.
        menuInflater.inflate(R.menu.shipcheck_bill_menu,menu)
        return true
    }




}
