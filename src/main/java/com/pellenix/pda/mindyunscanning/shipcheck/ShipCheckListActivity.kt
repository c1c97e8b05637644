/*
 * Shows the locally stored ship-check bills of one kind, chosen by the "billType" intent extra,
 * and keeps them in step with the server page by page. The adapter is bound straight to the Realm
 * query for that kind, so the list shows what is stored, not what a request returns. reloadData
 * fetches page currentPage, upserts the rows into Realm, refreshes the adapter and advances the
 * counter; pull-down and forced refresh reset the counter to 1 first, while load-more continues
 * from it.
 */
package com.pellenix.pda.mindyunscanning.shipcheck

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.pellenix.pda.mindyunscanning.APIService
import com.pellenix.pda.mindyunscanning.R
import com.pellenix.pda.mindyunscanning.ShipCheckBill
import com.pellenix.pda.mindyunscanning.ShipCheckBillKindEunm
import com.pellenix.pda.mindyunscanning.model.Bill_ShipCheck
import com.pellenix.pda.mindyunscanning.model.deleteShipCheckBill
import com.pellenix.pda.mindyunscanning.model.getShipCheckBillsWithKind
import com.pellenix.pda.mindyunscanning.simpleDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import io.realm.Realm

class ShipCheckListActivity : AppCompatActivity(), OnRefreshListener {
    /**
     * Default Realm opened when the activity is built; it serves the list query and the forced
     * delete, while reloadData opens its own instance for writing.
     */
    var realm: Realm;
    init {
        realm = Realm.getDefaultInstance()
    }

    /**
     * Next page to request, starting at 1; reloadData advances it only after a successful page
     * that is not the last.
     */
    var currentPage: Int = 1
    private var billKind: ShipCheckBillKindEunm = ShipCheckBillKindEunm.WholeSaleShipCheck
    var billList: MutableList<ShipCheckBill> = mutableListOf<ShipCheckBill>()
    private lateinit var adp: ShipCheckListAdapter

    /**
     * Pull-down restarts paging, so page 1 is fetched again and upserted over the stored rows.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPage = 1
        this.reloadData()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ship_check_list)


        var kind = intent.getStringExtra("billType")
        // The extra must be exactly one of the enum constant names; a missing or unknown value
        // makes valueOf throw and the activity fails to start.
        this.billKind = ShipCheckBillKindEunm.valueOf(kind)

        var title = findViewById<TextView>(R.id.labTitle)
        title.text = when (billKind) {
            ShipCheckBillKindEunm.WholeSaleShipCheck -> "批发销货单列表";
            ShipCheckBillKindEunm.ShopInShipCheck -> "商店配货单列表";
            ShipCheckBillKindEunm.MoveStorageShipCheck -> "移仓单列表";
            ShipCheckBillKindEunm.MoveShopShipCheck -> "移店单列表";
        }

        //下拉刷新
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        //启用load more，线上reload数据
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            this.reloadData()
        }


        //直接加载本地数据
        var bills = realm.getShipCheckBillsWithKind(billKind)
        //绑定列表
        adp = ShipCheckListAdapter(bills)

        var listview = findViewById<ListView>(R.id.listBill)
        // Rows come from the Realm query, so data written by reloadData appears after its
        // notifyDataSetChanged call.
        listview.adapter = adp

        listview.setOnItemClickListener(object:AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // A tapped row opens ShipCheckActivity for that bill, identified by its code and
                // the kind's enum name.
                val intent = Intent(this@ShipCheckListActivity, ShipCheckActivity::class.java).apply {
                    var bill = adp.getItem(position)!!
                    putExtra("billCode", bill.billCode);
                    putExtra("billKind", billKind.name);
                }

                startActivity(intent)

            }
        });

        val toolbar = findViewById<Toolbar>(R.id.toolbarMain)
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        ab?.setDisplayShowTitleEnabled(false);


        toolbar.setOnMenuItemClickListener(onMenuItemClick);

        // Server data is fetched on open only when nothing of this kind is stored yet; otherwise
        // the stored rows are shown until the user pulls or loads more.
        if (bills.size == 0){
            this.reloadData()
        }

    }

    /**
     * Acts only on the forced-refresh item, but returns true for every item, so all toolbar menu
     * clicks count as handled.
     */
    private  val onMenuItemClick = Toolbar.OnMenuItemClickListener {
        if (it.itemId == R.id.menuForcedRefresh) {
            val builder = simpleDialog(this@ShipCheckListActivity, "强制刷新","强制刷新将清空现有数据,包括已经采集的数据,是否继续操作?")
            // Confirming deletes every stored bill of this kind and then reloads from page 1;
            // cancelling does nothing.
            builder.setPositiveButton("强制清空", { di, i ->
                realm.deleteShipCheckBill(billKind)
                //清空后从第一页重新加载
                currentPage = 1
                this.reloadData()
            }).setNegativeButton("取消", { di, i -> })
            builder.create().show()
        }
        true
    }

    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = getMenuInflater();
        inflater.inflate(R.menu.bill_list_menu, menu);
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * 加载线上列表
     */
    fun reloadData() {

        //加载第一页时清空列表
        if (this.currentPage == 1) {
            this.billList.clear()
        }

        //请求线上数据
        APIService.instance().getShipCheckBillList(billKind, currentPage, {
            // A non-zero status leaves storage and currentPage untouched and only stops the
            // pull-down and load-more indicators.
            if (it.status == 0) {
                it.result.data.let { lst ->
                    val realm = Realm.getDefaultInstance()
                    try {
                        realm.beginTransaction()
                        val objs = lst.map {
                            var bill = Bill_ShipCheck().apply {
                                this.billCode = it.billCode
                                this.billType = it.billType
                                // The kind is stored as its enum ordinal, so reordering the
                                // ShipCheckBillKindEunm constants would change which kind stored
                                // rows belong to.
                                this.billKind = this@ShipCheckListActivity.billKind.ordinal

                                this.billDate = it.billDate
                                this.outStock = it.outStock;
                                this.description = it.description;

                                this.memo = it.memo;
                                this.lastUpdateTime = it.lastUpdateTime;

                                //应发件数
                                this.shouldAmount = it.shouldAmount

                                //已发件数
                                this.amount = it.amount

                            }
                            bill
                        }
                        // insertOrUpdate replaces rows whose primary key matches, so fetching a
                        // page again overwrites those bills instead of adding copies.
                        realm.insertOrUpdate(objs)

                        realm.commitTransaction()
                    } catch (e: Exception) {
                        // On failure the open transaction is rolled back, so nothing from this
                        // page is written; the exception is not rethrown, so the paging below
                        // still runs.
                        if (realm != null && realm.isInTransaction) {
                            realm.cancelTransaction();
                        }
                    } finally {
                        realm.close()
                    }


                }

                adp.notifyDataSetChanged()

                // With totalPage 3, successive calls fetch pages 1, 2 and 3; after page 3
                // currentPage reaches totalPage, so it stays 3 and load-more is marked as having no
                // more data. A server with no bills reports 0 pages, which ends paging at once.
                if ( currentPage >= it.result.totalPage ){
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                }
                else{
                    currentPage++;
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }

            } else {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()

        }, {
            // On a request failure the pull-down and load-more indicators are stopped, and
            // currentPage is kept.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        })
    }

}
