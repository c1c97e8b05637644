/*
 * Provides the launcher screen. onCreate records the network type in PelleNixGlobal, then restores
 * a stored login or opens LoginActivity for a result. onActivityResult refreshes the user label
 * whatever the result. onEntry dispatches each button by view id to either a base-data sync or a
 * bill list activity, which gets the bill type as an enum name string. Logout clears the token and
 * sends the user back through the same login request.
 */
package com.pellenix.pda.mindyunscanning

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import com.pellenix.pda.mindyunscanning.shipcheck.ShipCheckListActivity
import com.pellenix.pda.mindyunscanning.stockcheck.StockCheckBillListActivity
import kotlin.concurrent.thread

/**
 * 启动界面：恢复登录或打开登录界面，并提供同步、盘点、出货核对和注销入口
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // activeNetworkInfo is null when there is no network, which the first branch covers.
        val network = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        PelleNixGlobal.instance().networkStatus = when {
            network == null || !network.isConnected -> NetWorkStatusEnum.NETWORK_NONE
            // Only Wi-Fi is told apart; any other connected type counts as mobile.
            network.type == ConnectivityManager.TYPE_WIFI -> NetWorkStatusEnum.NETWORK_WIFI
            else -> NetWorkStatusEnum.NETWORK_MOBILE
        }
        PelleNixGlobal.instance().loadToken()
        if (PelleNixGlobal.instance().isLoadToken) {
            // The account's Realm is opened here only on the stored-login path, with the account
            // id from the loaded token.
            PelleNixGlobal.instance().initRealm(applicationContext, PelleNixGlobal.instance().accID)
            showUser()
        } else {
            startActivityForResult(Intent(this, LoginActivity::class.java), REQUEST_LOGIN)
        }
    }

    /**
     * Runs for every request and result code, cancel included, so the label always shows whatever
     * PelleNixGlobal holds now.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        showUser()
    }

    private fun showUser() {
        findViewById<TextView>(R.id.labUserName).text =
            "${PelleNixGlobal.instance().userName} ${PelleNixGlobal.instance().accName}"
    }

    fun onEntry(view: View) {
        // An id not listed here is ignored.
        when (view.id) {
            R.id.btnSyncBaseData -> syncBaseData()
            R.id.btnStorageCheck -> openList(StockCheckBillListActivity::class.java, StockCheckBillTypeEnum.StorageCheck.name)
            R.id.btnShopCheck -> openList(StockCheckBillListActivity::class.java, StockCheckBillTypeEnum.ShopCheck.name)
            R.id.btnWholeSaleShipCheck -> openList(ShipCheckListActivity::class.java, ShipCheckBillKindEunm.WholeSaleShipCheck.name)
            R.id.btnShopInShipCheck -> openList(ShipCheckListActivity::class.java, ShipCheckBillKindEunm.ShopInShipCheck.name)
            R.id.btnMoveStorageShipCheck -> openList(ShipCheckListActivity::class.java, ShipCheckBillKindEunm.MoveStorageShipCheck.name)
            R.id.btnMoveShopShipCheck -> openList(ShipCheckListActivity::class.java, ShipCheckBillKindEunm.MoveShopShipCheck.name)
            R.id.btnLogout -> {
                // The token is cleared before login opens, so a cancelled login leaves no stored
                // user.
                PelleNixGlobal.instance().clearToken()
                startActivityForResult(Intent(this, LoginActivity::class.java), REQUEST_LOGIN)
            }
        }
    }

    private fun openList(activity: Class<*>, billType: String) {
        // billType is the enum constant's name, e.g. "ShopCheck", not its ordinal.
        startActivity(Intent(this, activity).putExtra("billType", billType))
    }

    //基础资料按顺序同步：商品要用到已同步的颜色和尺码
    private fun syncBaseData() {
        val dialog = ProgressDialog.show(this, "正在同步基础资料...", "同步中...")
        // All six steps run one after another on this worker thread; the dialog and toast are
        // touched only through runOnUiThread.
        thread {
            syncSize()
            syncColor()
            // Called from the worker thread with page counts, e.g. "商品同步 已完成3 共10".
            syncGoods { currentPage, totalPage ->
                runOnUiThread { dialog.setMessage("商品同步 已完成$currentPage 共$totalPage") }
            }
            syncBarcodeSet()
            syncShopList()
            syncStorageList()
            // The finish toast shows once the last step returns; this code has no separate failure
            // branch.
            runOnUiThread {
                dialog.dismiss()
                showToast(this, "基础资料同步完成")
            }
        }
    }

    companion object {
        /**
         * Used both for the first login and for the login after logout.
         */
        const val REQUEST_LOGIN = 1
    }
}
