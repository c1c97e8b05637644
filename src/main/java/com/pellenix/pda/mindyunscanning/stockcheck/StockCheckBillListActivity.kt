/*
 * Lists stock-check bills of one type (shop or storage) from the local Realm database, newest
 * first, and fills that database from the server one page at a time. onCreate reads the type from
 * the intent, binds a Realm query to the list adapter, and wires pull-to-refresh and load-more to
 * reloadData. reloadData fetches the page at currentPage, writes the bills into Realm, and moves
 * currentPage forward until the server's last page. A menu action deletes this type's local bills
 * after confirmation and fetches them again.
 */
package com.pellenix.pda.mindyunscanning.stockcheck

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.widget.ListView
import android.widget.TextView

import com.pellenix.pda.mindyunscanning.APIService
import com.pellenix.pda.mindyunscanning.R
import com.pellenix.pda.mindyunscanning.StockCheckBill
import com.pellenix.pda.mindyunscanning.StockCheckBillTypeEnum
import com.pellenix.pda.mindyunscanning.model.Bill_StockCheck
import com.pellenix.pda.mindyunscanning.model.deleteStockCheckBill
import com.pellenix.pda.mindyunscanning.simpleDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import io.realm.Realm
import io.realm.Sort

/**
 * 盘点单列表
 */
class StockCheckBillListActivity : AppCompatActivity(), OnRefreshListener {

    /**
     * Pull-to-refresh restarts paging so the next fetch asks for the first server page again.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPage = 1
        this.reloadData()
    }
    var billList: MutableList<StockCheckBill> = mutableListOf()
    /**
     * Next server page to request; reloadData increments it after each successful page that is not
     * the last.
     */
    var currentPage = 1
    var realm: Realm = Realm.getDefaultInstance()
    private lateinit var adp: BillListAdapter
    var billType: StockCheckBillTypeEnum = StockCheckBillTypeEnum.StorageCheck


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_check_billlist)
        val tp = intent.getStringExtra("billType")
        // valueOf throws if the extra is missing or is not a constant name, so callers must pass
        // the enum name under "billType".
        billType = StockCheckBillTypeEnum.valueOf(tp)
        findViewById<TextView>(R.id.labTitle).text = when(billType){
            StockCheckBillTypeEnum.ShopCheck -> "商店盘点单列表"
            StockCheckBillTypeEnum.StorageCheck -> "仓库盘点单列表"
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)

        // Load-more reuses reloadData, which requests currentPage as already advanced by the
        // previous fetch.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .setOnLoadMoreListener { this.reloadData() }
        // Filtering on the ordinal matches the value reloadData stores in billType, so reordering
        // the enum constants changes which stored bills match.
        var realmData = realm.where(Bill_StockCheck::class.java).equalTo("billType", billType.ordinal)
                .sort("billDate", Sort.DESCENDING).findAll()
        adp = BillListAdapter(realmData)
        findViewById<ListView>(R.id.listBill).adapter = adp
        findViewById<ListView>(R.id.listBill).setOnItemClickListener { _, _, pos, _ ->
            val newAct = Intent(this, StockCheckActivity::class.java)
            newAct.putExtra("billCode", adp.getItem(pos)!!.billCode)
            this.startActivity(newAct)
        }

        setSupportActionBar(findViewById(R.id.toolbarMain))
        supportActionBar?.setDisplayShowTitleEnabled(false)

        findViewById<Toolbar>(R.id.toolbarMain).setOnMenuItemClickListener(onMenuItemClick)
        // Fetches automatically only when no bills of this type are stored yet.
        if (realmData.size == 0) { // 如果从未加载过, 加载一次
            this.reloadData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.bill_list_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    private val onMenuItemClick = Toolbar.OnMenuItemClickListener { item ->
        when (item.itemId) {
            R.id.menuForcedRefresh -> {
                val builder = simpleDialog(this@StockCheckBillListActivity, "强制刷新", "强制刷新将清空现有数据,包括已经采集的数据,是否继续操作?")
                builder.setPositiveButton("强制清空") { di: DialogInterface, i: Int ->
                    run {
                        // Removes the stored bills for this type, then fetches again so the list
                        // is rebuilt from the server.
                        realm.deleteStockCheckBill(billType)
                        currentPage = 1
                        this.reloadData()
                    }
                }
                        .setNegativeButton("取消") { _: DialogInterface, _: Int -> {} }

                builder.create().show()

            }
        }
        // Every menu item click is reported as handled.
        return@OnMenuItemClickListener true
    }
    fun reloadData() {
        if (currentPage == 1) {
            // Starting again from page one discards the bills accumulated in billList.
            billList.clear()
        }

        // Only status 0 is handled as success; any other status just ends the refresh and load-more
        // indicators.
        APIService.instance().getStockCheckList(billType, 1, currentPage, {

            when (it.status) {
                0 -> {
                    // Opens a separate Realm instance for this write and closes it in finally,
                    // leaving the activity's realm field open.
                    val realm = Realm.getDefaultInstance()
                    try {
                        realm.beginTransaction()
                        // Each server row becomes a Bill_StockCheck tagged with this list's
                        // billType ordinal, the value the onCreate query filters on.
                        realm.insertOrUpdate(it.result.data.map { it1 ->
                            val bill = Bill_StockCheck()

                            bill.billCode = it1.billCode
                            bill.checkBillDate = it1.checkBillDate
                            bill.goodsCaption = it1.goodsCaption
                            bill.billType = billType.ordinal
                            bill.billDate = it1.billDate
                            bill.stockName= it1.stockName
                            bill.stockCode = it1.stockCode
                            bill
                        })
                        realm.commitTransaction()
                    } catch (e: Exception) {
                        // On failure the open transaction is rolled back and the error is
                        // otherwise dropped.
                        if (realm.isInTransaction) {
                            realm.cancelTransaction()
                        }
                    } finally {
                        realm.close()
                    }

                    adp.notifyDataSetChanged()
                    // With totalPage 3, the fetches for pages 1 and 2 move currentPage to 2 and
                    // then 3; the fetch for page 3 (or any page when the server reports 0 pages)
                    // turns off load-more instead of advancing.
                    if (currentPage >= it.result.totalPage)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .finishLoadMoreWithNoMoreData()
                    else {
                        currentPage++
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }
                }
                else -> findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }

            // Runs after every response, whatever its status, so the pull-to-refresh indicator
            // always stops.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishRefresh()
        }, {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        })
    }
}
